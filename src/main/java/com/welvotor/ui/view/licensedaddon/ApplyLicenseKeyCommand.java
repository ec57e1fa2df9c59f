/*
 * Runs the shared license-key activation flow. doExecuteCommand opens a LoadingDialog whose form
 * model comes from createDialogFormModel and whose form comes from the subclass's
 * createDialogForm. On finish, the dialog sends the key for the selected box to the data manager.
 * Subclasses supply the form and the title and finish-label message keys, and they may override
 * onSuccess, onFailure and the dialog size.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;

import java.text.MessageFormat;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public abstract class ApplyLicenseKeyCommand extends PhoenixCommand {
	
	/**
	 * {0} is filled with the selected box's id, so an id of 3 gives
	 * /db/feature/box[3]/applyKeyCommand.
	 */
	private static final String APPLY_KEY_COMMAND_PATH = "/db/feature/box[{0}]/applyKeyCommand";

	/**
	 * selectedBox starts as the system's connected box, and key as a String-typed value; the forms
	 * bind their controls to these two properties.
	 */
	protected ValidatingFormModel createDialogFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb(), "LicenseKeyForm");
		FormHelper.addValueModelToFormModel(formModel, "selectedBox", getDb().getSystem().getConnectedBox());
		FormHelper.addValueModelToFormModel(formModel, "key", String.class);
		return formModel;
	}

	protected abstract AbstractForm createDialogForm(ActionCommand finishCommand, HierarchicalFormModel formModel);
	protected abstract String getFinishCommandMessage();
	protected abstract String getDialogTitle();
	
	protected void onSuccess() {
		new GenericInfoDialog("Feature_Activated_Title", "Valid_License_Entered_Label").showDialog();
	}
	
	protected void onFailure() {
		new GenericErrorDialog("Invalid_License_Code_Label").showDialog();
	}
	
	protected int getDialogHeight() {
		return 200;
	}
	
	protected int getDialogWidth() {
		return 500;
	}

	@Override
	protected void doExecuteCommand() {
		new LoadingDialog(getDialogTitle(), getDialogWidth(), getDialogHeight()) {
			
			@Override
			protected ValidatingFormModel createFormModel() {
				return ApplyLicenseKeyCommand.this.createDialogFormModel();
			}
			
			@Override
			protected Form createForm() {
				return ApplyLicenseKeyCommand.this.createDialogForm(getFinishCommand(), getFormModel());
			}
			
			@Override
			protected ActionCommand getFinishCommand() {
				// Relabels the finish command with the message found under
				// getFinishCommandMessage(); createForm hands this same command to the form.
				ActionCommand cmd = super.getFinishCommand();
				cmd.setLabel(getMessage(getFinishCommandMessage()));
				return cmd;
			}
			
			@Override
            protected Object[] getCommandGroupMembers() {
            	// Only the cancel command goes into the button bar; the subclass form places the
            	// finish button itself.
            	return new AbstractCommand[] { getCancelCommand() };
			}
            
			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}
			
			@Override
			public boolean onFinish() {
				// The key is sent only after the dialog's own finish handling succeeds.
				if (super.onFinish()) {
					Box box = (Box) getValue("selectedBox");
					String key = (String) getValue("key");

					String cmdPath = MessageFormat.format(APPLY_KEY_COMMAND_PATH, box.getBoxId());
					CommandEntry cmdEntry = new CommandEntry(cmdPath);
					cmdEntry.setValue(key);
					
					try	{
						// The key is applied first. Then the XML and AT caches are cleared and the
						// session is refreshed, and all of this happens before the success dialog
						// and the page reload.
						getDataManager().execute(cmdEntry);
						getDataManager().execute("/db/System/clearXMLCache");
						getDataManager().execute("/db/System/clearATCache");
						getDataManager().refreshSession();
						
						ApplyLicenseKeyCommand.this.onSuccess();
						
						// Showing EmptyView and then the same page again rebuilds Licensed_AddOn
						// against the refreshed session; any other active page is left as it is.
						String currentPage = getActiveWindow().getPage().getActiveComponent().getId();
						if ( currentPage.equals("Licensed_AddOn") ) {
							// reload the page
							getActiveWindow().showPage("EmptyView");
  							getActiveWindow().showPage(currentPage);
						}
						
						return true;
					} catch (TSDataAccessException e) {
						ApplyLicenseKeyCommand.this.onFailure();
						return false;
					}
				}
				return false;
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {	
		switch (newState) {
			case INITIAL:
				return false;
			case FILE:
				return false;
			case SYSTEM:
				return true;
			default:
				return false;
		}
	}
}
