/*
 * Menu command that opens the call-logging settings in a loading dialog; it is enabled only in the
 * SYSTEM command state. Before building CallLogForm, it reads the connection host, the HTTP port
 * and the current file unit from the data manager, so the form can link to that unit's log.
 */
package com.welvotor.ui.commands.toolsMenu.callLoggingOutput;

import com.welvotor.data.impl.DataEntry;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class CallLoggingOutputCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("CALL_LOGGING", 447, 376) {
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb(), "CallLogForm");
			}
			
			@Override
			protected Form createForm() {
				String ipAddress, port, unitId;
				try {
					// The host is the text before the first colon of the connection info.
					ipAddress = getDataManager().getConnectionInfo().split(":")[0];
					
					DataEntry entry = new DataEntry("/db/System/httpPort");
					entry.setDirectToBox(true);
					getDataManager().get(entry);
					port = entry.getValue();
					
					entry = new DataEntry("/db/System/callLogging/typeLocation");
					entry.setDirectToBox(true);
					getDataManager().get(entry);
					// For a value such as CDR_FILE_UNIT3 this yields 3. When logging is off there
					// is no index 1; the exception is caught, and the host and port already read
					// are discarded too, leaving all three null.
					unitId = entry.getValue().split("CDR_FILE_UNIT")[1];
				} catch (Exception e) {
					ipAddress = null;
					port = null;
					unitId = null;
				}
				return new CallLogForm(getFormModel(), ipAddress, port, unitId);
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL: return false;
		case FILE: return false;
		case SYSTEM: return true;
		default: return false;
		}
	}
	
}
