/*
 * Menu command that opens a 300 by 200 dialog whose form edits the digital-lines settings of the
 * configuration database. It is always enabled in the FILE and SYSTEM states, and it is shown only
 * when the state is INITIAL or the database has E1T1s.
 */
package com.welvotor.ui.commands.optionsMenu.priSettings;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class PRISettingsCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand(){
		new LoadingDialog("PRISettings_DialogTitle",300,200){
			@Override
			protected ValidatingFormModel createFormModel(){
		        return FormModelHelper.createFormModel(getDb(), "PRISettingsForm");
			}
			@Override
			protected Form createForm(){
				// The database also goes to the form, because the form reads the country info from
				// it as well as binding to the form model.
				return new PRISettingsForm(getFormModel(), getDb());
			}
			@Override
			protected Object[] getCommandGroupMembers(){
				return new AbstractCommand[]{getDefaultCommand(),getFinishCommand(),getCancelCommand()};
			}
		}.showDialog();
		
	}
	
	@Override
	public boolean isVisible(CommandState newState){
		if(newState.equals(CommandState.INITIAL)) return true;
		return this.getCommunicationManager().getDataManager().getDb().hasE1T1s();
	}
	
	@Override
	public boolean isEnabled(CommandState newState){
		switch(newState){
		case INITIAL: return false;
		case FILE: return true;
		case SYSTEM: return true;
		default: return false;
		}
	}
}
