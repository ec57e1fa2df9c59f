package com.welvotor.phoenix.loaders;

/**
 * used by {@link CompositeDataAccessProperties} to split up a single DB value into multiple model values.
 * 
 * @see CopyConcatDataSplitter
 * @see FormatDataSplitter
 * @see RegexDataSplitter
 */
public interface CompositeDataSplitter {
	/**
	 * Returns one string per model field, in field order.
	 */
	public String[] split(String toSplit);

	/**
	 * Takes values in field order and builds one DB value.
	 */
	public String join(String... toJoin);

}
