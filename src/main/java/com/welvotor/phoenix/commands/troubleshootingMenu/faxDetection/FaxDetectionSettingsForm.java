/*
 * Builds the fax detection editor as two stacked panels bound to one settings object through a
 * form model. The top panel holds the enabled field and the bottom panel a radio-button list of
 * detection tones. Each panel is built by its own method, and both are wrapped in help borders
 * that point to the same help topic.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.faxDetection;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/** 
 * A form for allowing modification of Fax detection
 */
public class FaxDetectionSettingsForm extends AbstractForm {

	/**
	 * Creates the form given the fax detection model
	 */
	public FaxDetectionSettingsForm(FaxDetectionSettings voipTrunking) {
		// The form model wraps the given settings object itself, so committed edits land in that
		// object; the string is the form's id.
		super(FormModelHelper.createFormModel(voipTrunking, "FaxDetectionSettingsForm"));
	}

	@Override
	protected JComponent createFormControl()
	{
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");

		// Both panels share size group 1, so they end up the same width.
		builder.add(createEnabledControl(), "growx, sgx 1");
		builder.row();
		builder.add(createDetectionControl(), "growx, sgx 1");

		return builder.getPanel();
	}
	
	protected JComponent createEnabledControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		// The property name must match the settings bean's isEnabled/setEnabled pair.
		builder.add("enabled");
		builder.addHelpBorder("FaxDetectionSettingsForm.Panel1", "Help_TRBLShoot_FaxDetect");

		return builder.getForm();
	}

	protected JComponent createDetectionControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		
		// A caption row above the tone choices, resolved from the message key.
		builder.getLayoutBuilder().add(new JLabel(getMessage("FaxDetectionSettingsForm.Label2")));
		builder.row();
		
		// The choices are all DetectionTone values in declaration order, and the chosen one is
		// bound to the detectionTone property.
		Binding binding = bindingFactory.createBoundList("detectionTone", DetectionTone.values());
		// The bound list's control is cast to JList and redrawn as radio buttons, so exactly one
		// tone appears picked.
		FormHelper.renderAsRadioButtonList((JList)binding.getControl());
		builder.addSingle(binding);
		
		builder.addHelpBorder("FaxDetectionSettingsForm.Panel2", "Help_TRBLShoot_FaxDetect");

		return builder.getForm();
	}



}
