/*
 * Builds the system-wide VoIP options panel: a caller-ID section and a line-reservation section
 * under one title border. The caller-ID choice is a pair of radio buttons. Only the system-name
 * button is bound to voIPSys.useSystemNameCallerId, and the extension-name button mirrors its
 * opposite. The reservation section holds a label and a button that runs
 * EditReservedVoIPLinesCommand.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class SystemVoIPOptionsForm extends PhoenixForm {
	public SystemVoIPOptionsForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, ins 10, fillx", "[50%]");
		builder.add(createCallerIdPanel(), "grow");
		builder.add(createLineReservationPanel(), "grow");
		builder.addTitleBorder("system.options.title");
		return builder.getPanel();
	}

	private JComponent createCallerIdPanel() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

		// Grouping the radios means that choosing the extension-name button deselects the bound
		// system-name button, and that change is what the binding sees.
		ButtonGroup bg = new ButtonGroup();

		JRadioButton sysNameBtn = componentFactory.createRadioButton("");
		Binding binding = bindingFactory.bindControl(sysNameBtn, "voIPSys.useSystemNameCallerId");
		bg.add(sysNameBtn);
		builder.add(binding);
		builder.row();

		// Not bound to any property; its state is derived from the system-name value.
		final JRadioButton extNameBtn = componentFactory.createRadioButton("useExtensionNamesCallerId.label");
		bg.add(extNameBtn);
		// Set at build time and on every model change to the opposite of the bound radio so one of
		// the pair is always selected.
		extNameBtn.setSelected(!sysNameBtn.isSelected());
		getFormModel().getValueModel("voIPSys.useSystemNameCallerId").addValueChangeListener(
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// Any new value other than Boolean.TRUE, including null, selects the
						// extension-name button.
						extNameBtn.setSelected(!Boolean.TRUE.equals(evt.getNewValue()));
					}
				});
		builder.add(extNameBtn);
		builder.addHelpBorder("callerid.title", "Help_VOIPCfg_Options_CallerId");
		return builder.getForm();
	}

	private JComponent createLineReservationPanel() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, gapy 10");
		builder.add(componentFactory.createLabel("VoIPCFG_LineReservation_label"));
		builder.row();

		// A new command is created on each panel build and configured from its id before its
		// button is made.
		AbstractCommand reserveCmd = new EditReservedVoIPLinesCommand();
		getCommandConfigurer().configure(reserveCmd);
		builder.add(reserveCmd.createButton(), "wmin button");
		builder.addHelpBorder("line.reservation.title", "Help_VOIPCfg_Options_ReserveLines");
		return builder.getPanel();
	}
}
