/*
 * Base type for objects that attach input restrictions to a Swing component.
 */
package com.welvotor.ui.component.filter;

import javax.swing.JComponent;

public abstract class ComponentFilter
{
	public abstract void applyFilter(JComponent component);
}
