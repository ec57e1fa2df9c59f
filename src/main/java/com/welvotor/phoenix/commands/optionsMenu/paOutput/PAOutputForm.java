/*
 * Builds the audio output form from two stacked sections over a form model that wraps the holder.
 * The first is a combo box bound to outputOption that lists every PAOutput value. The second holds
 * an informational label and the delayedPagingEnabled check box. Each section has its own titled
 * border, and both point at the same help topic.
 */
package com.welvotor.phoenix.commands.optionsMenu.paOutput;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class PAOutputForm extends AbstractForm {
	public PAOutputForm(PAOutputHolder options) {
		super(FormModelHelper.createFormModel(options, "PAOutputForm"));
	}

	@Override
	protected JComponent createFormControl() {
		// "ins 0" removes the outer insets and "fill" lets the sections stretch, while "growx" on
		// each add widens a section to the panel width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		
		builder.add(createOutputOptionsControl(), "growx");
		builder.row();
		
		builder.add(createOverheadPagingControl(), "growx");
		
		return builder.getPanel();
	}

	protected JComponent createOutputOptionsControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");
		
		// The list is PAOutput.values() in declaration order, so reordering the enum reorders the
		// choices; the custom renderer replaces the combo box's default renderer.
		Binding binding = bindingFactory.createBoundComboBox("outputOption",
						PAOutput.values());
		((JComboBox) binding.getControl())
				.setRenderer(new PropertiesListRenderer());
		builder.add(binding, "pushx");
		builder.addHelpBorder("PAOutputForm.outputOptions.border", "Help_Options_PAOut");

		return builder.getForm();
	}
	
	protected JComponent createOverheadPagingControl()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");
		
		builder.add(getComponentFactory().createLabel("PAOutputForm.delayedPagingEnabled.info"));
		builder.row();
		
		builder.add("delayedPagingEnabled");
		builder.addHelpBorder("PAOutputForm.overheadPaging.border", "Help_Options_PAOut");
		
		return builder.getForm();
	}
}
