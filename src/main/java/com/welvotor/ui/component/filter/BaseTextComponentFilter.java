/*
 * Restricts what may be typed or pasted into a JTextComponent by checking each character through
 * checkInput, which applies an optional code page 437 range check and then the subclass's
 * isValidInput. applyFilter hooks into the component's document in one of two ways: an
 * AbstractDocument gets an InnerFilter as its DocumentFilter, while any other document is wrapped
 * by this object, which becomes the component's document and delegates every Document method to
 * the original. On both paths each accepted character is added to a running copy of the text, so
 * later characters in the same insert are judged against it. A rejected character is dropped while
 * the rest go in; removals are not filtered.
 */
package com.welvotor.ui.component.filter;

import java.nio.charset.Charset;

import javax.swing.JComponent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class BaseTextComponentFilter extends ComponentFilter implements Document
{
	// Code page 437 character codes accepted while the range check is enabled (e.g. 164 is 'ñ')
	private static final int[][] VALID_CHAR_RANGES = {
		{32, 127}, // ascii
		{128,133},
		{135,142},
		{144,144},
		{147,151},
		{153,153},
		{154,154},
		{160,165},
		{168,168},
		{174,174},
		{175,175},
		{224,240},
	};
	/**
	 * Looked up once when the class loads; Charset.forName throws if the JVM lacks IBM437.
	 */
	private static final Charset CP437 = Charset.forName("IBM437");

	/**
	 * On by default; the enable and disable methods return this so they can be chained after
	 * construction.
	 */
	private boolean checkCharRange = true;
	
	public final boolean checkInput(char input, String currentText, int offset)
	{
		if(!checkCharRange)
			return isValidInput(input, currentText, offset);

		// A character that code page 437 lacks is refused; others are compared by their 437 code
		if(!CP437.newEncoder().canEncode(input))
			return false;
		// A single encodable char yields one byte, and & 0xFF makes it 0-255 so codes above 127
		// compare correctly; e.g. 'A' gives 65, inside 32-127, while a tab gives 9, below every
		// range, and is refused.
		int code = String.valueOf(input).getBytes(CP437)[0] & 0xFF;
		for(int[] range : VALID_CHAR_RANGES) {
			int min = range[0];
			int max = range[1];
			if(code >= min && code <= max)
				return isValidInput(input, currentText, offset);
		}

		return false;
	}

	/**
	 * Accepts every character; subclasses narrow it.
	 */
	protected boolean isValidInput(char input, String currentText, int offset) { return true; }
	
	public BaseTextComponentFilter disableCharRangeCheck()
	{
		checkCharRange = false;
		return this;
	}
	
	public BaseTextComponentFilter enableCharRangeCheck()
	{
		checkCharRange = true;
		return this;
	}
	
	private class InnerFilter extends DocumentFilter
	{
		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
		{
			// getText and getLength here are the outer delegating methods, which read the same
			// document this filter is installed on.
			String current = getText(0, getLength());
			StringBuilder builder = new StringBuilder();
			int currentOffset = offset;
			if (string != null)
			{
				for (char c : string.toCharArray())
				{
					// E.g. pasting "1a2" with NumberTextComponentFilter inserts "12".
					if (checkInput(c, current, currentOffset))
					{
						builder.append(c);
						current = constructFullString(c, current, currentOffset);
						currentOffset++;
					}
				}
			}
			super.insertString(fb, offset, builder.toString(), attr);
		}
		
		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			String current = null;
			// The text with the replaced span taken out, because that span is going away; for
			// "12345", offset 1 and length 2, the checks see "145".
			current = getText(0, offset) + getText(offset + length, getLength() - offset - length);
			
			StringBuilder builder = new StringBuilder();
			int currentOffset = offset;
			if (text != null)
			{
				for (char c : text.toCharArray())
				{
					if (checkInput(c, current, currentOffset))
					{
						builder.append(c);
						current = constructFullString(c, current, currentOffset);
						currentOffset++;
					}
				}
			}
			
			// The replaced span is removed even when every new character is rejected.
			super.replace(fb, offset, length, builder.toString(), attrs);
		}
	}

	/**
	 * True once InnerFilter is installed; insertString then does no checks of its own.
	 */
	private boolean filtering = false;
	/**
	 * Set by applyFilter; every Document method here delegates to it, so applyFilter must run
	 * before this object is used as a document.
	 */
	private Document internalDoc;

	@Override
	public void addDocumentListener(DocumentListener listener) {
		internalDoc.addDocumentListener(listener);
	}

	@Override
	public void addUndoableEditListener(UndoableEditListener listener) {
		internalDoc.addUndoableEditListener(listener);
	}

	@Override
	public void applyFilter(JComponent component)
	{
		if(component instanceof JTextComponent)
		{
			JTextComponent textComponent = (JTextComponent)component;
			internalDoc = textComponent.getDocument();
			if(internalDoc instanceof AbstractDocument) {
				AbstractDocument adoc = (AbstractDocument)internalDoc;
				adoc.setDocumentFilter(new InnerFilter());
				filtering = true;
			} else {
				// The component now talks to this wrapper, which filters in insertString and
				// forwards everything else.
				textComponent.setDocument(this);
			}
		}
	}

	@Override
	public Position createPosition(int offs) throws BadLocationException {
		return internalDoc.createPosition(offs);
	}

	@Override
	public Element getDefaultRootElement() {
		return internalDoc.getDefaultRootElement();
	}

	@Override
	public Position getEndPosition() {
		return internalDoc.getEndPosition();
	}

	@Override
	public int getLength() {
		return internalDoc.getLength();
	}

	@Override
	public Object getProperty(Object key) {
		return internalDoc.getProperty(key);
	}

	@Override
	public Element[] getRootElements() {
		return internalDoc.getRootElements();
	}

	@Override
	public Position getStartPosition() {
		return internalDoc.getStartPosition();
	}

	@Override
	public String getText(int offset, int length) throws BadLocationException {
		return internalDoc.getText(offset, length);
	}

	@Override
	public void getText(int offset, int length, Segment txt) throws BadLocationException {
		internalDoc.getText(offset, length, txt);
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException 
	{
		// Filters only on the wrapper path; with InnerFilter installed, the text goes straight
		// through.
		if(!filtering)
		{
			StringBuilder builder= new StringBuilder();
			String current = getText(0, getLength());
			int currentOffset = offset;
			if(str != null)
			{
				for(char c : str.toCharArray())
				{
					if(checkInput(c, current, currentOffset))
					{
						builder.append(c);
						current = constructFullString(c, current, currentOffset); 
						currentOffset++;
					}
				}
			}
			internalDoc.insertString(offset, builder.toString(), attributes);
		}
		else
			internalDoc.insertString(offset, str, attributes);
	}

	@Override
	public void putProperty(Object key, Object value) {
		internalDoc.putProperty(key, value);
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		internalDoc.remove(offs, len);
	}

	@Override
	public void removeDocumentListener(DocumentListener listener) {
		internalDoc.removeDocumentListener(listener);
	}

	@Override
	public void removeUndoableEditListener(UndoableEditListener listener) {
		internalDoc.removeUndoableEditListener(listener);
	}

	@Override
	public void render(Runnable r) {
		internalDoc.render(r);
	}

	protected String constructFullString(char input, String currentText, int offset) 
	{
		// Inserts the character at offset, e.g. "12", '5' and offset 1 give "152".
		return currentText.substring(0, offset) + input + currentText.substring(offset);
	}
}
