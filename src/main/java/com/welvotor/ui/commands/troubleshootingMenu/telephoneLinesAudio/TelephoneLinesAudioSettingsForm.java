/*
 * Lays out the audio troubleshooting panel inside a help border: two text labels, a right-aligned
 * button for the window's calibrateLinesCommand, and a scrolling table bound to the allPSTNs
 * property. The table shows box id, PSTN id, the first dist number and calibrateGain, filtered on
 * isConnected.
 */
package com.welvotor.ui.commands.troubleshootingMenu.telephoneLinesAudio;

import com.welvotor.ui.commands.calibrateLines.CalibrateLinesCommand;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class TelephoneLinesAudioSettingsForm extends PhoenixForm {

	public TelephoneLinesAudioSettingsForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {

		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();


		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		builder.add(componentFactory.createLabel("TelephoneLinesAudioSettingsForm.Label1"), "w 450");
		builder.row();
		builder.add(componentFactory.createLabel("TelephoneLinesAudioSettingsForm.Label2"), "w 450");
		builder.row();

		// The cast requires the command registered as calibrateLinesCommand in the active window
		// to be a CalibrateLinesCommand; any other type throws ClassCastException while the form
		// is built.
		CalibrateLinesCommand calibrateCmd = (CalibrateLinesCommand) getActiveWindow().getCommandManager().getCommand("calibrateLinesCommand");
		builder.add(calibrateCmd.createButton(), "right");

		builder.row();


		Map<String,Object> context = new HashMap<String, Object>();
		// Column property paths in display order; dist[0].number reads the number property of the
		// first element of dist.
		context.put("COLUMNS_PROP", new String[]{"boxId", "pstnId", "dist[0].number", "calibrateGain"});
		context.put("MAXIMIZED_COLS_PROP", new Integer[]{2,3});
		context.put("EDITABLE_PROP", new Boolean[]{false,false,false});
		context.put("INITIAL_SORT_COLUMN_PROP", 1);
		// Rows are limited to entries whose isConnected property equals true.
		context.put("FILTER_PROP", new PropertyEqualsConstraint("isConnected", true));
		context.put("SELECTED_PROP", null);
		Binding binding = bindingFactory.createBinding(JTable.class, "allPSTNs", context);
		// The fixed width of 450 matches the width given to the two labels above.
		builder.addSingleInScrollPane(binding, "w 450, h 180");


		builder.addHelpBorder("TelephoneLinesAudioSettingsForm.Panel1", "Help_TRBLShoot_Audio");

		return builder.getForm();

	}

}
