/*
 * Converts between the string stored in a slot and a LineAppearanceResource for the data layer.
 * LineAppearanceLoader uses it for all 64 key slots. A null or empty stored value reads as
 * LA_NONE, and LA_NONE writes back as an empty string, so an unassigned slot survives a round
 * trip. Any other value is written as its resource string and parsed into an LaKey on read.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.data.DataAccessType;

public class LineAppearanceResourceAccessType extends DataAccessType<LineAppearanceResource> {
	private final static LineAppearanceResourceAccessType INSTANCE = new LineAppearanceResourceAccessType();

	/**
	 * DataAccessType instances must be accessed via this singleton method
	 * 
	 * @return the shared instance
	 */
	public static LineAppearanceResourceAccessType getInstance() {
		return INSTANCE;
	}
	
	private LineAppearanceResourceAccessType() {
		// Prevent instantiation
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvotor.phoenix.data.DataAccessType#translateValueForDB(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public String translateValueForDB(final String path,
			final LineAppearanceResource value) {
		// equals compares both the LaKey and the string, so only the exact LA_NONE pair is written
		// as empty.
		if (LineAppearanceResource.LA_NONE.equals(value)) {
			return "";
		}
		return value.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvotor.phoenix.data.DataAccessType#translateValueForModel(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public LineAppearanceResource translateValueForModel(final String path,
			final String value) {
		if (null == value || value.length() == 0) {
			return LineAppearanceResource.LA_NONE;
		}
		// The raw stored string is kept as the resource, so instance suffixes survive here and are
		// folded later by LineAppearanceLoader.
		return new LineAppearanceResource(LaKey.parse(value), value);
	}

}
