package com.welvotor.ui.component;

import com.welvotor.ui.component.renderer.TranslatedListRenderer;

/**
 * Shows a class of service by its name; no class of service reads as NO_COS_SELECTED.
 */
public class TranslatedCOSListRender extends TranslatedListRenderer {

	/**
	 * The no-selection text key is fixed here, so no argument is taken.
	 */
	public TranslatedCOSListRender() {
		super("NO_COS_SELECTED");
	}
}
