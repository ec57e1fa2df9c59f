/*
 * Stacks two bordered sections in one filling panel, each built by its own builder. The first is a
 * combo box that offers every AudioOutputOption value and is bound to audioOutputOptions. The
 * second is an info label above the bound delayedPagingEnabled field. Both sections point at the
 * same help topic.
 */
package com.welvotor.ui.commands.optionsMenu.paOutput;

import com.welvotor.model.AudioOutputOption;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class PAOutputForm extends PhoenixForm {

	public PAOutputForm(ValidatingFormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		// "ins 0" removes the outer inset so the inner bordered sections meet the panel edge.
		// "fill" lets the "growx" constraint below stretch each section across.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

		builder.add(createOutputOptionsControl(), "growx");
		builder.row();
		builder.add(createOverheadPagingControl(), "growx");

		return builder.getPanel();
	}

	protected JComponent createOutputOptionsControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");

		// The binding factory reads the "selectableItems" and "renderer" keys from this map to
		// fill the combo box and to draw its entries.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", AudioOutputOption.values());
		context.put("renderer", new TranslatedListRenderer());
		Binding binding = bindingFactory.createBinding(JComboBox.class, "audioOutputOptions", context);
		
		// "pushx" gives the combo box column the spare horizontal space.
		builder.add(binding, "pushx");
		builder.addHelpBorder("PAOutputForm.outputOptions.border", "Help_Options_PAOut");

		return builder.getForm();
	}

	protected JComponent createOverheadPagingControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");

		builder.add(getComponentFactory().createLabel("PAOutputForm.delayedPagingEnabled.info"));
		builder.row();
		builder.add("delayedPagingEnabled");

		builder.addHelpBorder("PAOutputForm.overheadPaging.border", "Help_Options_PAOut");

		return builder.getForm();
	}
}
