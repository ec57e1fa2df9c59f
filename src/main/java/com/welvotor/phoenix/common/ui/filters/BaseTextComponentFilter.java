package com.welvotor.phoenix.common.ui.filters;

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

/**
 * Base class for all character filters.  By default allows all characters within the valid ranges.
 *
 */
public class BaseTextComponentFilter extends ComponentFilter implements Document {
    // Ranges of valid characters to accept, as code page 437 codes (e.g. 164 is 'ñ').
    // Format is inclusive.  [32, 127] will accept 32-127 inclusive.
    private static final int[][] VALID_CHAR_RANGES = {{32,127}, {128,133}, {135,142}, {144,144}, {147, 151}, {153,153}, {154,154}, {160, 165}, {168,168}, {174,174}, {175,175}, {224,240}};
    private static final Charset CP437 = Charset.forName("IBM437");
    
    /**
     * Checked before isValidInput; when false, any character reaches the subclass check.
     */
    private boolean checkCharRange = true;
    
	/**
	 * Installed on AbstractDocument targets, so pasted and typed text is filtered where it enters
	 * the document.
	 */
	private class InnerFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
			// Each character is checked against the text before the insert, without the characters
			// already accepted from this same string.
			String current = getText(0, getLength());
			StringBuilder builder = new StringBuilder();
			int currentOffset = offset;
			
			if(string != null){
				for(char c : string.toCharArray()){
					// Offset moves only for accepted characters, so rejected ones leave no gap.
					if(checkInput(c, current, currentOffset)){
						builder.append(c);
						currentOffset++;
					}
				}
				
				
			}
			// An empty string is still passed on when every character is rejected.
			super.insertString(fb, offset, builder.toString(), attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			// The replaced range is left out, so the checks see the text around it as it will be
			// after the replace.
			String current = getText(0, offset) + getText(offset + length, getLength() - offset - length);
			StringBuilder builder = new StringBuilder();
			int currentOffset = offset;
			
			if(text != null){
				for(char c : text.toCharArray()){
					if(checkInput(c, current, currentOffset)){
						builder.append(c);
						// Accepted characters are added to the working text so later ones are
						// checked against it.
						current = constructFullString(c, current, currentOffset);
						currentOffset++;
					}
				}
				
				
			}
			super.replace(fb, offset, length, builder.toString(), attrs);
		}
	}

	/**
	 * True once the document accepted an InnerFilter; insertString then passes text through
	 * unchanged to avoid filtering twice.
	 */
	private boolean filtering = false;
    /**
     * Set only by applyFilter; every delegated Document call fails until it has been.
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
	public void applyFilter(JComponent component) {
        if(component instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent)component;
            internalDoc = textComponent.getDocument();
            if(internalDoc instanceof AbstractDocument){
                ((AbstractDocument)internalDoc).setDocumentFilter(new InnerFilter());
                filtering = true;
            }else{
                // Documents that take no DocumentFilter are wrapped: this object becomes the
                // document and filters in insertString.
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
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
	    if(!filtering){
			StringBuilder builder = new StringBuilder();
			String current = getText(0, getLength());
			int currentOffset = offset;
			
			if(text != null){
				for(char c : text.toCharArray()){
					if(checkInput(c, current, currentOffset)){
						builder.append(c);
						current = constructFullString(c, current, currentOffset);
						currentOffset++;
					}
				}
			}
			text = builder.toString();
	    }
	    // A fully rejected string is still inserted, as an empty string.
	    internalDoc.insertString(offset, text, attributes);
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
    //End methods delegated to internal document
	
	/**
	 * Use to validate user input.
	 * @param input - character to be inserted
	 * @param currentText - the current text
	 * @param offset - location to insert the new character.
	 * @return true if the input is valid, false otherwise.
	 */
	public final boolean checkInput(char input, String currentText, int offset){
		
		// Range check off: only the subclass decides.
		if( !checkCharRange ) {
			return isValidInput(input, currentText, offset);
		}
		// First check for valid range, on the character's code page 437 code; a character that
		// code page 437 lacks is refused.
		if( !CP437.newEncoder().canEncode(input) ) {
			return false;
		}
		int code = String.valueOf(input).getBytes(CP437)[0] & 0xFF;
		for(int[] range : VALID_CHAR_RANGES) {
			int min = range[0];
			int max = range[1];
			// For example, 'A' (65) falls in the first range, while 'å' (134) falls in none and is
			// refused before isValidInput runs.
			if(code >= min && code <= max) {
				return isValidInput(input, currentText, offset);
			}
		}
		return false;

	}

	/**
	 * Default accepts anything that passed the range check.
	 */
	protected boolean isValidInput(char input, String currentText, int offset) {
		return true;
	}
	
	/**
	 * Disables filtering out characters outside the valid ranges. Must be deliberately disabled.
	 * @return Returns this instance.
	 */
	public BaseTextComponentFilter disableCharRangeCheck() {
		checkCharRange = false;
		return this;
	}
	
	/**
	 * Enables filtering out characters outside the valid ranges.
	 * @return Returns this instance.
	 */
	public BaseTextComponentFilter enableCharRangeCheck() {
		checkCharRange = true;
		return this;
	}
	
	 /**
	  * Inserts the character at offset, e.g. ('5', "12", 1) gives "152"; offset must lie within
	  * the text.
	  */
	 protected String constructFullString(char input, String currentText, int offset) {
		 return currentText.substring(0, offset) + input + currentText.substring(offset);
	 }
}
