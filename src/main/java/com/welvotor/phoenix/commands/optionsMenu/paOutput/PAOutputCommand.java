/*
 * Opens the audio output settings dialog and decides in which command states it can run. An
 * anonymous LoadableApplicationDialog owns one holder object, a loader and a form created over
 * that holder, so loaded values, edits and saved values all pass through the same instance. The
 * overridden hooks hand those pieces to the base dialog.
 */
package com.welvotor.phoenix.commands.optionsMenu.paOutput;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class PAOutputCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(PAOutputCommand.class);
	
	@Override
	protected void doExecuteCommand()
	{
		LoadableApplicationDialog<PAOutputHolder> dialog = new LoadableApplicationDialog<PAOutputHolder>("OPT_AUDIO_DialogTitle", 400, 180)
		{
			private PAOutputHolder options = new PAOutputHolder();
			private PAOutputLoader loader = new PAOutputLoader();
			// This line is declared after the holder because field initializers run in order;
			// placed earlier, the form would receive null.
			private PAOutputForm form = new PAOutputForm(this.options);
			
			@Override
			protected JComponent createForm()
			{
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected Object[] getCommandGroupMembers()
			{
				return new AbstractCommand[] {getDefaultCommand(), getFinishCommand(), getCancelCommand()};
			}

			@Override
			protected AbstractModelLoader<PAOutputHolder> getLoader()
			{
				// The command's communication manager is set on every call before the loader is
				// handed out.
				loader.setCommunicationManager(PAOutputCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider()
			{
				return null;
			}

			@Override
			protected PAOutputHolder getModelObject()
			{
				return options;
			}
		};

		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState)
	{
		// Only FILE and SYSTEM enable the command; all other states disable it.
		switch (newState)
		{
			case INITIAL:
			{
				return false;
			}
			case FILE:
			{
				return true;
			}
			case SYSTEM:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

}
