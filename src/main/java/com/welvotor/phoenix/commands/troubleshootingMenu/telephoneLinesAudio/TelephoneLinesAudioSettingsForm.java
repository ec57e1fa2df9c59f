/*
 * Lays out the telephone line audio page: two instruction labels, a button for the calibrate-lines
 * command, and a table of lines inside a help border. The table binds to the list in the
 * ObjectListHolder passed to the constructor, so it shows whatever lines the loader placed there.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio;

import com.welvotor.phoenix.commands.calibrateLines.CalibrateLinesCommand;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.phoenix.common.ui.binding.TableBinding;
import com.welvotor.phoenix.model.ObjectListHolder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class TelephoneLinesAudioSettingsForm extends AbstractForm
{

	public TelephoneLinesAudioSettingsForm(ObjectListHolder<PSTN> model) {
		super(FormModelHelper.createFormModel(model, "TelephoneLinesAudioSettingsForm"));
	}

	@Override
	protected JComponent createFormControl() {
		final SwingBindingFactory backingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(backingFactory, "gapy 10");

		JLabel label1 = new JLabel(getMessage("TelephoneLinesAudioSettingsForm.Label1"));		
		builder.add(label1, "w 450");
		builder.row();

		JLabel label2 = new JLabel(getMessage("TelephoneLinesAudioSettingsForm.Label2"));
		builder.add(label2, "w 450");
		builder.row();
		
		// Fetched by id from the active window and cast. This is the same id the opening command
		// intercepts, so pressing this button reloads the dialog once calibration finishes.
		CalibrateLinesCommand calibrateCmd = (CalibrateLinesCommand)getActiveWindow().getCommandManager().getCommand("calibrateLinesCommand");
		builder.add(calibrateCmd.createButton(), "ax right");
		builder.row();
		
		TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		// Columns follow PSTN properties in this order: box, position, number, gain.
		TableBinding pstnTable = new TableBinding(getFormModel(), "list",
					   		   						 new String[] { "boxId", "id", "number", "calibrateGain" },
					   		   						 new TableCellRenderer[] { defaultRenderer, defaultRenderer, defaultRenderer },
					   		   						 new Boolean[] { false, false, false });
		  
		pstnTable.setMaximizedColumns(new Integer[] { 2, 3 });
		((JTable)pstnTable.getControl()).setSelectionModel(new NoListSelectionModel());
		
		// The 450 by 180 size matches the 450 width given to the labels above.
		builder.add(getComponentFactory().createScrollPane(pstnTable.getControl()), "w 450, h 180");
		builder.addHelpBorder("TelephoneLinesAudioSettingsForm.Panel1", "Help_TRBLShoot_Audio");
		
		return builder.getForm();
	}
}
