package com.welvotor.phoenix.common.ui.docmodel;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that holds at most a number of characters: typed or pasted text beyond the limit
 * is cut off. It starts with the text of the document it replaces.
 */
public class LimitedLengthDocument extends PlainDocument {

	private final int maxLength;

	public LimitedLengthDocument(int maxLength, javax.swing.text.Document original) {
		this.maxLength = maxLength;
		if (original != null) {
			try {
				// This goes through the overridden insertString, so an original longer than
				// maxLength is cut. maxLength must already be set.
				insertString(0, original.getText(0, original.getLength()), null);
			} catch (BadLocationException e) {
				// empty original
			}
		}
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// With maxLength 10 and 8 characters held, room is 2, so "abcd" goes in as "ab".
		int room = maxLength - getLength();
		if (room <= 0) {
			return;
		}
		super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
	}
}
