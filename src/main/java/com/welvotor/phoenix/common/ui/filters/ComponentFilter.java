package com.welvotor.phoenix.common.ui.filters;

import javax.swing.JComponent;

/**
 * ComponentFilter installs a Document onto a JComponent.  This allows filtering of what
 * the user inputs into text boxes.  The typical use of the classes in this package is to sub-class it and
 * implement the isValidInput(char input, String currentText, int offset) method.
 *
 */
public abstract class ComponentFilter {

	/**
	 * Call this method to install a filter onto a widget.
	 * @param component the widget on which the filter will be installed
	 */
	public abstract void applyFilter(JComponent component);
}
