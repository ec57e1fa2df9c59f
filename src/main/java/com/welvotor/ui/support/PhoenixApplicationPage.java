/*
 * Default application page whose root control is made non-opaque so that whatever is behind the
 * page shows through; showing a view is left unchanged to the default page.
 */
package com.welvotor.ui.support;

import javax.swing.JComponent;

import org.springframework.richclient.application.ViewDescriptor;
import org.springframework.richclient.application.support.DefaultApplicationPage;

public class PhoenixApplicationPage extends DefaultApplicationPage {
	/*
	 * (non-Javadoc)
	 * @see org.springframework.richclient.application.ApplicationPage#showView(org.springframework.richclient.application.ViewDescriptor)
	 */
	@Override
	public void showView(ViewDescriptor viewDescriptor) {
		super.showView(viewDescriptor);
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.richclient.application.support.DefaultApplicationPage#createControl()
	 */
	@Override
	protected JComponent createControl() {
		// The default page still builds the control; only its opacity is changed.
		JComponent comp = super.createControl();
		comp.setOpaque(false);
		return comp;
	}
}
