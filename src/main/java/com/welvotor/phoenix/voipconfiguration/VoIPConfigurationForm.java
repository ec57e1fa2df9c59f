/*
 * Swing form for the VoIP configuration, built on one form model that it shares with a nested
 * service provider master form. The layout puts the master form on a growing top row and a titled
 * "system options" strip below it. That strip holds caller-ID radio buttons bound to the model's
 * two complementary caller-ID properties, and a button that commits the form and opens a line
 * reservation dialog on the current form object.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;

public class VoIPConfigurationForm extends AbstractForm {
	/**
	 * Built on this form's own model, so edits in the provider list and in the options below land
	 * on the same VoIPConfiguration.
	 */
	VoIPServiceProviderMasterForm masterForm;
	
	public VoIPConfigurationForm(FormModel formModel, String formId) {
		super(formModel, formId);
		
		masterForm = new VoIPServiceProviderMasterForm(getFormModel(), "spMaster");
	}

	public VoIPServiceProviderMasterForm getMasterForm() {
		return masterForm;
	}
	
	protected JComponent createFormControl() {
		// Row constraints "[grow][]" let the master form's row take the spare height while the
		// options row keeps its preferred size.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, fill", "", "[grow][]");
		
		builder.add(masterForm.getControl(), "growx, growy");
		builder.row();
		builder.add(createSystemOptionsPanel(), "growx");
		
		return builder.getPanel();
	}
	
	private JComponent createSystemOptionsPanel() {
		// Column constraint "[50%]" gives the caller-ID and line reservation panels equal widths
		// side by side.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, ins 10, fillx", "[50%]");
		
		builder.add(createCallerIdPanel(), "grow");
		builder.add(createLineReservationPanel(), "grow");
		builder.setBorder(FormHelper.createTitledBorder(getMessage("system.options.title")));
		
		return builder.getPanel();
	}

	private JComponent createLineReservationPanel() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 10 10 10 10, gapy 10lp");

		layoutBuilder.add(new JLabel(getMessage("VoIPCFG_LineReservation_label")));
		layoutBuilder.row();
		
		JButton reserveLines = getComponentFactory().createButton("Button_ReserveVoIPLines");
		reserveLines.setOpaque(false);
		layoutBuilder.add(reserveLines);
		
		reserveLines.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The button does nothing while validation errors exist; commit() runs first so
				// the dialog receives the form object with the user's pending edits written into
				// it.
				if (!hasErrors()) {
					commit();
					ReserveVoIPLinesDialog dialog = new ReserveVoIPLinesDialog((VoIPConfiguration)getFormObject());
					dialog.showDialog();
				}
			}
		});
		
		layoutBuilder.addHelpBorder("line.reservation.title", "Help_VOIPCfg_Options_ReserveLines");
		return layoutBuilder.getPanel();
	}

	private JComponent createCallerIdPanel() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10 10 10 10, gapy 10lp");
		
		// The group keeps the two radio buttons mutually exclusive; each is bound to one of two
		// properties that negate each other, so selecting either one flips the shared flag.
		ButtonGroup bg = new ButtonGroup();
		JRadioButton button1 = new JRadioButton();
		Binding binding = getBindingFactory().bindControl(button1, "useSystemNameCallerId");
		bg.add(button1);
		formBuilder.add(binding);
		formBuilder.row();
		
		JRadioButton button2 = new JRadioButton();
		binding = getBindingFactory().bindControl(button2, "useExtensionNamesCallerId");
		bg.add(button2);
		formBuilder.add(binding);
		
		formBuilder.addHelpBorder("callerid.title", "Help_VOIPCfg_Options_CallerId");

		JComponent form = formBuilder.getForm();
		form.setOpaque(false);
		
		button1.setOpaque(false);
		button2.setOpaque(false);
		
		return form;
	}
}
