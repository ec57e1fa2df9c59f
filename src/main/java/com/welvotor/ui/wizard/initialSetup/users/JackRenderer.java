/*
 * Shows a LocalExt as its unit and jack, so box 2, ext 5 becomes "Unit 2, E5"; null shows as an
 * empty string.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.LocalExt;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;

class JackRenderer extends TranslatedListRenderer {

	@Override
	protected String getTextValue(Object value) {
		String s = "";
		
		if (value == null)
			return s;

		LocalExt ext = (LocalExt)value;
		s += "Unit " + ext.getBoxId() + ", E" + ext.getExtId();

		return s;
	}
}
