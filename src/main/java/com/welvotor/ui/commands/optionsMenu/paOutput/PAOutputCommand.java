/*
 * Menu command that opens a loading dialog for editing the system's audio output options. It is
 * enabled only while a file or system state is active and the configuration database reports
 * analogs.
 */
package com.welvotor.ui.commands.optionsMenu.paOutput;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class PAOutputCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("OPT_AUDIO_DialogTitle",400,180){
			@Override
			protected String[] getDefaultProperties() {
				// Hands the dialog the two property names audioOutputOptions and
				// delayedPagingEnabled as its default properties.
				return new String[]{"audioOutputOptions","delayedPagingEnabled"};
			}
			@Override
			protected ValidatingFormModel createFormModel(){
				return FormModelHelper.createFormModel(getDb().getSystem(), "PAOutputForm");
			}
			@Override
			protected Form createForm(){
				return new PAOutputForm(getFormModel());
			}
			@Override
			protected Object[] getCommandGroupMembers(){
				return new AbstractCommand[]{getDefaultCommand(),getFinishCommand(),getCancelCommand()};
			}
		}.showDialog();
	}
	@Override
	public boolean isEnabled(CommandState newState){
		// INITIAL and any state not listed return false.
		switch(newState){
		case INITIAL: return false;
		case FILE: return getDb().hasAnalogs();
		case SYSTEM: return getDb().hasAnalogs();
		default: return false;
		}
	}
}
