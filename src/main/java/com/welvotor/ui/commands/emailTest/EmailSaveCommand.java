/*
 * A save command that saves without confirmation, as a forced save, and afterwards shows the test
 * dialog handed to it through setTestDialog, if one was set. It is enabled only in SYSTEM state.
 */
package com.welvotor.ui.commands.emailTest;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

public class EmailSaveCommand extends AbstractSaveCommand {

	@Override protected boolean showConfirmationDialog() {
		return false;
	}
	
	@Override protected boolean isForceSave() {
		return true;
	}

	@Override
	protected void postSave() {
        if (testDlg!=null) { AWTEventThreadHelper.showDialog(testDlg); }
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case SYSTEM : return true;
		}
		return false;
	}
	/**
	 * TestEmailAccountCommand sets this before execute. The field is never cleared here, so a
	 * later save through this command shows the same dialog again.
	 */
	public void setTestDialog(TestEmailAccountDialog testDlg) {
		this.testDlg=testDlg;
	}
    private TestEmailAccountDialog testDlg = null;	
}
