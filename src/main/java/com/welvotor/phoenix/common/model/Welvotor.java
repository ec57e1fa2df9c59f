/*
 * Mutable holder for the call bridge list, the local and remote extension lists, the current
 * extension, and a fully-loaded flag for DelayedLoadable. The lists start empty. Setters replace
 * the list references, and getters return those same lists, so callers that add to them change
 * this object's state.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.callbridge.CallBridge;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.rext.RemoteExtension;

import java.util.ArrayList;
import java.util.List;

public class Welvotor implements DelayedLoadable {

	private List<CallBridge> callBridgeList = new ArrayList<CallBridge>();

	private Extension currentExtension;

	private List<Extension> extensions = new ArrayList<Extension>();

	/**
	 * Starts false and changes only through setFullyLoaded.
	 */
	private boolean fullyLoaded = false;

	private List<RemoteExtension> remoteExtensions = new ArrayList<RemoteExtension>();

	public List<CallBridge> getCallBridgeList() {
		return callBridgeList;
	}

	public Extension getCurrentExtension() {
		return currentExtension;
	}

	public List<Extension> getExtensions() {
		return extensions;
	}

	public List<RemoteExtension> getRemoteExtensions() {
		return remoteExtensions;
	}

	public boolean isFullyLoaded() {
		return fullyLoaded;
	}

	public void setCallBridgeList(List<CallBridge> callBridgeList) {
		this.callBridgeList = callBridgeList;
	}

	public void setCurrentExtension(Extension currentExtension) {
		this.currentExtension = currentExtension;
	}

	public void setExtensions(List<Extension> extensions) {
		this.extensions = extensions;
	}

	public void setFullyLoaded(boolean fullyLoaded) {
		this.fullyLoaded = fullyLoaded;
	}

	public void setRemoteExtensions(List<RemoteExtension> remoteExtensions) {
		this.remoteExtensions = remoteExtensions;
	}

}
