/*
 * Switches the system's active mode. After the current view is committed, the active-mode value
 * held by the data manager is compared with the same value read directly from the box. If they
 * differ, the user is offered a save through the inherited save command, which is forced and has
 * no extra confirmation. The mode dialog then opens with ChangeModeForm, bound to the database's
 * mode object. The command is enabled only in SYSTEM state.
 */
package com.welvotor.ui.commands.changeMode;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ChangeModeCommand extends AbstractSaveCommand {
	private static Log logger = LogFactory.getLog(ChangeModeCommand.class);

	@Override
	protected void doExecuteCommand() {
		if (!canCloseCurrentView()) return;		
		commitCurrentView();

		// Offer to save first if the active mode differs from the one stored on the box
		try {
			// The same entry is read twice: first as the data manager holds it, then with
			// setDirectToBox(true) so the second read comes from the box.
			DataEntry entry = new DataEntry("/db/mode/info[3]/active");
			getDataManager().get(entry);
			String current = entry.getValue();
			
			entry.setDirectToBox(true);
			getDataManager().get(entry);
			String saved = entry.getValue();	

			// A current value of "0" skips the prompt. For example, current "2" and saved "1"
			// prompt the user, while matching values do not.
			if (!"0".equals(current) && !current.equals(saved)) {
				GenericConfimationDialog dialog = new GenericConfimationDialog(this, "ChangeModeCommand.saveWarning");
				AWTEventThreadHelper.showDialog(dialog);
				if (dialog.isConfirmed()) {
					// Runs the inherited save, which is shaped by the overrides below: no
					// confirmation dialog, and a forced save.
					super.doExecuteCommand();					
				}					
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to load all modes", e);
		}
		// The mode dialog opens whether or not the save was confirmed or the read failed.
		new NoLoadingDialog(this) {

			@Override
			protected Form createForm() {
				return new ChangeModeForm(getFormModel());
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getMode(), "ChangeModeForm");
			}
			
		}.showDialog();
	}
	
	@Override
	protected boolean showConfirmationDialog() {
		return false;
	}
	
	@Override
	protected boolean isForceSave() {
		return true;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL: return false;
		case FILE : return false;
		case SYSTEM : return true;
		}
		return false;
	}
}
