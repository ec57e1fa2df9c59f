/*
 * Opens a dialog for viewing and changing the system clock, time zone, automatic adjustment flag
 * and NTP server. One SystemTimeModel is shared by the dialog's form, which edits it, and its
 * loader, which fills and saves it. After loading, the model's running calendar is started and an
 * empty NTP server is replaced by a default. Once showDialog returns, the calendar is stopped.
 * Apply saves without closing, next to Finish and Cancel, and the command is enabled only in the
 * SYSTEM state.
 */
package com.welvotor.phoenix.commands.optionsMenu.setTimeDate;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class SetTimeDateCommand extends PhoenixCommand {

	/**
	 * Written into the model by postLoad when the loaded NTP server is null or empty.
	 */
	private static final String DEFAULT_NTP_SERVER = "clock.sjc.he.net";

	@Override
	protected void doExecuteCommand() {

		// Declared outside the anonymous dialog so the code after showDialog can still reach its
		// running calendar and stop it.
		final SystemTimeModel systemTime = new SystemTimeModel();
		LoadableApplicationDialog<SystemTimeModel> dialog = new LoadableApplicationDialog<SystemTimeModel>("AdjustSystemTimeForm.title", 602, 409) {

			private SystemTimeModelLoader loader = new SystemTimeModelLoader();

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[]{applyCommand, getFinishCommand(), getCancelCommand()};
			}

			@Override
			protected JComponent createForm() {

				AdjustSystemTimeForm form = new AdjustSystemTimeForm(systemTime);
				addCommitableForm(form);

				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<SystemTimeModel> getLoader() {
				// The communication manager is set again on every call, so the loader always uses
				// the command's current one.
				loader.setCommunicationManager(SetTimeDateCommand.this.getCommunicationManager());
				return loader;
			}

			// Saves the form but leaves the dialog open. It does so only when canClose returns
			// true, and a TSDataAccessException from the save shows the error panel instead of
			// propagating.
			private ActionCommand applyCommand = new ActionCommand("Button_Apply") {

				@Override
				protected void doExecuteCommand() {
					if (canClose()) {
						try {
							saveForm();
						} catch (TSDataAccessException e) {
							showErrorPanel();
						}
					}
				}
			};

			@Override
			protected void postLoad() {
				// Requires the loader to have put a running calendar into the model.
				systemTime.getRunningCalendar().start();

				// Both null and the empty string count as unset, so either one gets the default
				// server.
				if (systemTime.getNtpServer() == null || systemTime.getNtpServer().length() == 0) {
					systemTime.setNtpServer(DEFAULT_NTP_SERVER);
				}
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected SystemTimeModel getModelObject() {
				return systemTime;
			}

		};

		dialog.showDialog();

		// The null check covers a model whose calendar was never set, for example when loading did
		// not complete.
		if (systemTime.getRunningCalendar() != null)
			systemTime.getRunningCalendar().stop();
	}

	public boolean isFileMode() {
		return getCommunicationManager().isFile();
	}

	@Override
	public boolean isEnabled(CommandState newState)
	{
		// Only SYSTEM enables this command; INITIAL, FILE and any other state disable it.
		switch(newState)
		{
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
