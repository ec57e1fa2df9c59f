/*
 * A default application page whose control is made non-opaque, so the window's background panel
 * shows through behind it. showView only delegates to the superclass.
 */
package com.welvotor.phoenix.application;

import javax.swing.JComponent;

import org.springframework.richclient.application.ViewDescriptor;
import org.springframework.richclient.application.support.DefaultApplicationPage;

public class PhoenixApplicationPage extends DefaultApplicationPage {
	@Override
	public void showView(ViewDescriptor viewDescriptor) {
		super.showView(viewDescriptor);
	}
	
    @Override
    protected JComponent createControl() {
        JComponent comp = super.createControl();
        comp.setOpaque(false);
        return comp;
    }
}
