package com.welvotor.phoenix.loaders;

/**
 * splits a string into a fixed number of copies of itself and joins strings by concatenating them.
 * <p>
 * Example: A {@link CopyConcatDataSplitter} with 2 copies:<br>
 * <code> split("Hello"); //will give you {"Hello", "Hello"}</code> <br>
 * <code>join("Hello", "World");  //will give you "HelloWorld"</code> <br>
 * 
 */
public class CopyConcatDataSplitter implements CompositeDataSplitter {
	private int numCopies;

	public CopyConcatDataSplitter(int numCopies) {
		this.numCopies = numCopies;
	}

	@Override
	public String join(String... toJoin) {
		StringBuilder builder = new StringBuilder();
		for (String string : toJoin) {
			builder.append(string);
		}
		return builder.toString();
	}

	@Override
	public String[] split(String toSplit) {
		// A negative numCopies throws NegativeArraySizeException here; zero gives an empty array.
		String[] copies = new String[numCopies];
		for (int i = 0; i < copies.length; i++) {
			// Join is not the inverse of split: two copies of "ab" join back as "abab".
			copies[i] = new String(toSplit);
		}
		return copies;
	}
}
