/*
 * Opens a settings dialog for one boolean flag and decides in which command states it can run. An
 * anonymous LoadableApplicationDialog owns a settings object, a loader and a form built over that
 * same object, so loaded values and user edits meet in one instance. The overridden hooks hand the
 * base dialog its form, buttons, loader and model.
 */
package com.welvotor.phoenix.commands.optionsMenu.internalCalls;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class InternalCallsCommand extends PhoenixCommand
{
	protected void doExecuteCommand() {
		LoadableApplicationDialog<InternalCallsSettings> dialog = new LoadableApplicationDialog<InternalCallsSettings>("OPT_IC_DialogTitle", 439, 57)
		{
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

			private InternalCallsSettings internalCallsSettings = new InternalCallsSettings();
			private InternalCallsSettingsLoader loader = new InternalCallsSettingsLoader();
			// This line must stay below the settings field because field initializers run in text
			// order; moved above it, the form would receive null.
			private InternalCallsSettingsForm form = new InternalCallsSettingsForm(this.internalCallsSettings);
			
			/* (non-Javadoc)
			 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getLoader()
			 */
			@Override
			protected AbstractModelLoader<InternalCallsSettings> getLoader()
			{
				// The command's communication manager is set on every request before the loader is
				// handed out.
				loader.setCommunicationManager(InternalCallsCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider()
			{
				return null;
			}

			@Override
			protected InternalCallsSettings getModelObject()
			{
				return internalCallsSettings;
			}
		};

		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState)
	{
		// FILE and SYSTEM enable the command; INITIAL and every other state disable it.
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
