/*
 * Shows the global caller ID tagging settings for speed dials. One field is bound to
 * speedDial.includedInCIDTagging, and a combo box chooses the name order, both inside a help
 * border. The combo box offers the two Boolean values, and its renderer turns each into a message
 * key before the key is translated.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class CallerIdTaggingForm extends PhoenixForm {
	public CallerIdTaggingForm(HierarchicalFormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add("speedDial.includedInCIDTagging");
		builder.row();
		
		// Name order combo box: first-then-last or last-then-first
		Map<String, Object> context = new HashMap<String, Object>();
		// True and false are the only items: true stands for first-then-last order and false for
		// last-then-first.
		context.put("selectableItems", new Boolean[] {true, false});
        context.put("renderer", new CIDFirstLastRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "speedDial.inCIDFirstThenLast", context);
		builder.add(binding);

		builder.addHelpBorder("SpeedDial.GlobalPanel.label", "Help_SDD_CallerIDRouting");		
		return builder.getForm();
	}
	
	private static class CIDFirstLastRenderer extends TranslatedListRenderer {
		@Override
		protected String getTextValue(Object value) {
			// Any value other than Boolean.TRUE, null included, gets the last-then-first key.
			if (Boolean.TRUE.equals(value))
		    	value = "SysSpeedDial_SysCID_Panel_IsFirstThenLast_label";
		    else
		    	value = "SysSpeedDial_SysCID_Panel_IsLastThenFirst_label";
		    return super.getTextValue(value);
		}
	}
}
