/*
 * Holds an LaKey together with the resource string stored for one line-appearance slot. Equality
 * needs both parts to match, while hashCode uses only the string, which stays consistent because
 * equal objects share the string. Display text is found by looking the string up in
 * LineAppearanceDataFactory's current instance. LA_NONE and LA_KEY_RESERVED are shared constants
 * whose string is the enum name.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.voipnumbers.VoIPNumber;

import org.springframework.richclient.util.Assert;

public class LineAppearanceResource implements DisplayValueProvider {
	private final LaKey laKey;
	private final String resource;
	private final boolean hasInstances;
	static final LineAppearanceResource LA_NONE = new LineAppearanceResource(
			LaKey.LA_NONE, LaKey.LA_NONE.name());
	static final LineAppearanceResource LA_KEY_RESERVED = new LineAppearanceResource(
			LaKey.LA_KEY_RESERVED, LaKey.LA_KEY_RESERVED.name());

	LineAppearanceResource(final LaKey laKey, final String resource) {
		super();
		Assert.notNull(laKey);
		Assert.notNull(resource);
		this.laKey = laKey;
		this.resource = resource;
		// Worked out once here: true for any resource containing "INSTANCE" anywhere, not only a
		// trailing INSTANCE00.
		hasInstances = resource.contains("INSTANCE");
	}

	public boolean hasKey(final LaKey laKey) {
		return this.laKey.equals(laKey);
	}

	boolean hasResource() {
		return laKey.hasResource();
	}

	boolean hasInstances() {
		return hasInstances;
	}

	String getResource() {
		return resource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof LineAppearanceResource) {
			final LineAppearanceResource that = (LineAppearanceResource) obj;
			return laKey.equals(that.laKey) && resource.equals(that.resource);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return resource;
	}

	@Override
	public String getDisplayValue() {
		final LineAppearanceDataFactory factory = LineAppearanceDataFactory
				.getInstance();
		// The lookup uses the map that LineAppearanceResourceLoader published. A string with no
		// entry there gives null display text.
		final Object resource = factory.getResource(getResource());
		if (null == resource) {
			return null;
		} else if (resource instanceof DisplayValueProvider) {
			return ((DisplayValueProvider) resource).getDisplayValue();
		} else if (resource instanceof VoIPNumber) {
			return ((VoIPNumber) resource).getDigits();
		} else if (resource == LaKey.LA_KEY_GROUPPAGE) {
			return "LA_KEY_GROUPPAGE.emptySelection";
		} else {
			return resource.toString();
		}
	}
}
