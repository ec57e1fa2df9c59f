/*
 * Builds the settings dialog body from four bordered panels: line detection, ring test, call
 * waiting and three-way calling. The CPC detection and flash length combo boxes take their options
 * from comma-separated millisecond lists in the country info held by the form model, so country
 * info must already be in the model when the control is created. The three-way interval uses a
 * fixed list of ten choices. The ring panel holds a button for the application's registered ring
 * pattern test command rather than a bound field.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesDetectionAndTimers;

import com.welvotor.phoenix.commands.ringPatternTest.RingPatternTestCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.ComboBoxIndexBinding;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class TelephoneLinesDetectionAndTimersSettingsForm extends AbstractForm {
	/**
	 * Width given to every HTML label; the ring panel also uses it as its label's width
	 * constraint.
	 */
	private static final int MAX_LABEL_SIZE = 360;

	/**
	 * Fixed three-way interval choices, keyed SEC_0.5 through SEC_5 in half steps; this
	 * Milliseconds constructor takes a string key, unlike the numeric one in
	 * parseMSFromCountryInfo.
	 */
	private static Milliseconds[] threeWayIntervalOptions = new Milliseconds[] {
		new Milliseconds("SEC_0.5"),
		new Milliseconds("SEC_1"),
		new Milliseconds("SEC_1.5"),
		new Milliseconds("SEC_2"),
		new Milliseconds("SEC_2.5"),
		new Milliseconds("SEC_3"),
		new Milliseconds("SEC_3.5"),
		new Milliseconds("SEC_4"),
		new Milliseconds("SEC_4.5"),
		new Milliseconds("SEC_5")
	};

	public TelephoneLinesDetectionAndTimersSettingsForm(TelephoneLinesDetectionAndTimersSettings voipTrunking) {

		// The string is the form id the form model is created with; the settings object itself
		// backs the model.
		super(FormModelHelper.createFormModel(voipTrunking, "TelephoneLinesDetectionAndTimersSettingsForm"));

	}

	@Override
	protected JComponent createFormControl() {
		// With vertical flow, the two panels added before row() stack in one group (line, then
		// ring) and the two after it in another (call waiting, then three-way).
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10, flowy");

		builder.add(createLineControl(), "grow");
		builder.add(createRingControl(), "grow");
		builder.row();
		builder.add(createCallWaitControl(), "grow");
		builder.add(create3WayControl(), "grow");
		return builder.getPanel();
	}

	private JComponent createRingControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			// The ring panel's label takes a fixed width, while the other panels' labels span two
			// columns.
			builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("TelephoneLinesDetectionAndTimersSettingsForm.Label2"), MAX_LABEL_SIZE), "width " + MAX_LABEL_SIZE);
			builder.row();

			CommandManager commandManager = getActiveWindow().getCommandManager();
			// The cast throws ClassCastException if this id is registered to another command type.
			RingPatternTestCommand ringTestCmd = (RingPatternTestCommand)commandManager.getCommand("ringPatternTestCommand");
			// Configured before the button is created, so the button gets the command's configured
			// face.
			getCommandConfigurer().configure(ringTestCmd);
			builder.add(ringTestCmd.createButton());

		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel2", "Help_TRBLshoot_DetectTimer");
		return builder.getForm();
	}

	private JComponent createLineControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("TelephoneLinesDetectionAndTimersSettingsForm.Label3"), MAX_LABEL_SIZE), "spanx 2");
			builder.row();
			// Options come from the country's disconnect-clear list: "300, 600" gives two
			// Milliseconds entries. A null string here would make the parse throw
			// NullPointerException.
			Binding binding = new ComboBoxIndexBinding(getFormModel(), "cpcDetectionTime", parseMSFromCountryInfo((String)getValue("countryInfo.countryDisconnect_Clear")));
		builder.addSingle(binding);
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel3", "Help_TRBLshoot_DetectTimer");
		return builder.getForm();
	}


	private JComponent createCallWaitControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("TelephoneLinesDetectionAndTimersSettingsForm.Label4"), MAX_LABEL_SIZE), "spanx 2");
			builder.row();
			// Same scheme as the CPC panel, but the options come from the country's
			// transmitted-flash list and the binding is on flashLength.
			Binding binding = new ComboBoxIndexBinding(getFormModel(), "flashLength", parseMSFromCountryInfo((String)getValue("countryInfo.countryFlash_Trans")));
		builder.addSingle(binding);
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel4", "Help_TRBLshoot_DetectTimer");
		return builder.getForm();
	}

	private JComponent create3WayControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("TelephoneLinesDetectionAndTimersSettingsForm.Label5"), MAX_LABEL_SIZE), "spanx 2");
			builder.row();
			// Unlike the other two panels, this combo binds Milliseconds objects directly from the
			// fixed list rather than an int through ComboBoxIndexBinding.
			Binding binding = bindingFactory.createBoundComboBox("threeWayInterval", threeWayIntervalOptions);
		builder.addSingle(binding);
		builder.addHelpBorder("TelephoneLinesDetectionAndTimersSettingsForm.Panel5", "Help_TRBLshoot_DetectTimer");
		return builder.getForm();
	}

	// Parses a comma-separated list of millisecond values.
	public Milliseconds[] parseMSFromCountryInfo(String countryInfoText) {
		List<Milliseconds> milliArray = new ArrayList<Milliseconds>();
		// Each piece is trimmed and parsed as a long, so "100, 250" gives [100, 250] in input
		// order with duplicates kept. An empty string or a non-numeric piece throws
		// NumberFormatException.
		String[] values = countryInfoText.split(",");
		for (String value : values) {
			milliArray.add(new Milliseconds(Long.parseLong(value.trim())));
		}
		return milliArray.toArray(new Milliseconds[0]);
	}
}
