/*
 * Bean holding a ring group's candidate extensions (allExtensions), the chosen ones (extensions)
 * and an optional owner extension. The owner is null when the no-argument constructor is used.
 * Getters return the stored lists themselves, and setters replace the list references.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.lext.Extension;

import java.util.ArrayList;
import java.util.List;

public class ExtensionList {

	private List<LightExtension> allExtensions = new ArrayList<LightExtension>();

	private List<LightExtension> extensions = new ArrayList<LightExtension>();

	/**
	 * ExtensionListLoader keeps the owner in the candidate list even when the owner is not active.
	 */
	private final Extension owner;

	public ExtensionList() {
		this.owner = null;
	}

	public ExtensionList(Extension owner) {
		this.owner = owner;
	}

	public Extension getOwner() {
		return this.owner;
	}

	public final List<LightExtension> getAllExtensions() {
		return this.allExtensions;
	}

	public final List<LightExtension> getExtensions() {
		return this.extensions;
	}

	public final void setAllExtensions(List<LightExtension> allExtensions) {
		this.allExtensions = allExtensions;
	}

	public final void setExtensions(List<LightExtension> extensions) {
		this.extensions = extensions;
	}
}
