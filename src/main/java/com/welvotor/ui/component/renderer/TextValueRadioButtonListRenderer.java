/*
 * Renders each list row as this one radio button, on when the row is selected, labelled by the
 * subclass's getTextValue, with an optional maximum width that HTML labels wrap to.
 */
package com.welvotor.ui.component.renderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.text.View;

public abstract class TextValueRadioButtonListRenderer extends JRadioButton implements ListCellRenderer {
	private static final Insets DEFAULT_MARGIN = new Insets(4, 5, 4, 5);
	private final Integer maxWidth;

	public TextValueRadioButtonListRenderer() {
		this(null);
	}
	
	public TextValueRadioButtonListRenderer(Integer maxWidth) {
		this.maxWidth = maxWidth;
		setOpaque(false);
		setMargin(DEFAULT_MARGIN);
	}

	public void setMargin(int top, int left, int bottom, int right) {
		super.setMargin(new Insets(top, left, bottom, right));
	}

	protected abstract String getTextValue(Object value);

	public Component getListCellRendererComponent(
			JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		setSelected(isSelected);
		setText(getTextValue(value));
		setEnabled(list.isEnabled());
		// Must follow setText, since the size comes from the HTML view built for the current text.
		updatePreferedSize();
		return this;
	}
	
	private void updatePreferedSize(){
	    if( maxWidth!=null ){
    		// Swing keeps the HTML view under the "html" client property; the property is absent
    		// for plain text, and then the preferred size goes back to the default computation.
    		View view = (View) getClientProperty("html");
    		if (view != null){
    			// E.g. a maxWidth of 200, spans of 190.3 by 48.5 and margins of 5, 5, 4 and 4 give
    			// a preferred size of 201 by 57.
    			view.setSize(maxWidth.intValue(), 0);
    			float w = view.getPreferredSpan(View.X_AXIS);
    			w += getMargin().left + getMargin().right;
    			
    			float h = view.getPreferredSpan(View.Y_AXIS);
    			h += getMargin().top + getMargin().bottom;
    			
    			setPreferredSize(new Dimension((int)Math.ceil(w), (int)Math.ceil(h)));
    		} else {
    			setPreferredSize(null);
    		}
	    }
	}
}
