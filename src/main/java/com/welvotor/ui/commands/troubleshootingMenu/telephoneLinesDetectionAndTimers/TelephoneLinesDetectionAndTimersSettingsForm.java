/*
 * Builds the detection-and-timers form from four bordered panels, each with a help border pointing
 * to the same help id. The disconnect detection time and flash length are combo boxes whose
 * choices come from arrays held in the form model under countryInfo. The three-way calling
 * interval picks from a fixed list. All three show values through a MillisecondsRenderer, while
 * the ring panel holds only a label and a button for the window's ringPatternTestCommand.
 */
package com.welvotor.ui.commands.troubleshootingMenu.telephoneLinesDetectionAndTimers;

import com.welvotor.ui.binding.ComboBoxIndexBinding;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class TelephoneLinesDetectionAndTimersSettingsForm extends AbstractForm {

	/**
	 * Ten fixed choices for system.flash.threeWayCallingInterval, from 500 to 5000 in steps of
	 * 500, shown through a MillisecondsRenderer.
	 */
	private static final Long [] THREE_WAY_INTERVAL_OPTIONS = {
		500L,
		1000L,
		1500L,
		2000L,
		2500L,
		3000L,
		3500L,
		4000L,
		4500L,
		5000L
	};
	
	public TelephoneLinesDetectionAndTimersSettingsForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {

		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, flowy");

		// sgx 1 puts all four panels in one horizontal size group so they share a width, and grow
		// lets each one fill its cell.
		builder.add(createLineControl(), "sgx 1, grow");
		builder.add(createRingControl(), "sgx 1, grow");
		builder.row();
		builder.add(createCallWaitControl(), "sgx 1, grow");
		builder.add(create3WayControl(), "sgx 1, grow");
		
		return builder.getPanel();

	}

	private JComponent createLineControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel("TelephoneLinesDetectionAndTimersSettingsForm.Label3"), "spanx 2");
		builder.row();

		// The choices come from the form model's countryInfo.disconnectClear value when the form
		// is built. The cast requires that value to be an object array; anything else throws
		// ClassCastException here.
		ComboBoxIndexBinding binding = new ComboBoxIndexBinding(getFormModel(), "system.cpcDetectionTime", (Object [])getValue("countryInfo.disconnectClear"));

		binding.setRenderer(new MillisecondsRenderer(false));

		builder.addSingle(binding);
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel3", "Help_TRBLshoot_DetectTimer");

		return builder.getForm();
	}

	private JComponent createRingControl() {
		
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

		// Unlike the other three panels, this label is not spanned over two columns.
		builder.add(componentFactory.createLabel("TelephoneLinesDetectionAndTimersSettingsForm.Label2"));
		builder.row();
		
		CommandManager commandManager = getActiveWindow().getCommandManager();
		AbstractCommand ringTestCmd = (AbstractCommand) commandManager.getCommand("ringPatternTestCommand");
		// Configured before createButton, so the button is made from the configured command rather
		// than the bare one from the command manager.
		getCommandConfigurer().configure(ringTestCmd);
		builder.add(ringTestCmd.createButton());
		
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel2", "Help_TRBLshoot_DetectTimer");

		return builder.getForm();

	}

	private JComponent createCallWaitControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel("TelephoneLinesDetectionAndTimersSettingsForm.Label4"), "spanx 2");
		builder.row();

		// Same pattern as the line panel, with choices from countryInfo.flashTrans and the same
		// object-array requirement on the cast.
		ComboBoxIndexBinding binding = new ComboBoxIndexBinding(getFormModel(), "system.flash.transmittedLength", (Object [])getValue("countryInfo.flashTrans"));

		binding.setRenderer(new MillisecondsRenderer(false));

		builder.addSingle(binding);
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel4", "Help_TRBLshoot_DetectTimer");

		return builder.getForm();
	}

	private JComponent create3WayControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel("TelephoneLinesDetectionAndTimersSettingsForm.Label5"), "spanx 2");
		builder.row();

		Map<String,Object> context = new HashMap<String,Object>();
		// Unlike the other two combo boxes, these choices are fixed by THREE_WAY_INTERVAL_OPTIONS
		// and do not depend on countryInfo.
		context.put("selectableItems", THREE_WAY_INTERVAL_OPTIONS);
		context.put("renderer", new MillisecondsRenderer(false));

		Binding binding = bindingFactory.createBinding(JComboBox.class, "system.flash.threeWayCallingInterval", context);

		builder.addSingle(binding);
		// Uses the same help id as the other three panels.
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel5", "Help_TRBLshoot_DetectTimer");

		return builder.getForm();
	}
}
