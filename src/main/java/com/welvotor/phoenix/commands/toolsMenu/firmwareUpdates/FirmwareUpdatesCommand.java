/*
 * Opens a dialog for editing the firmware auto-update settings and for sending a manual update
 * check. The dialog owns a settings object, a loader that reads and saves it, and a form bound to
 * it. A "check for updates" button is enabled only while the form's enabled flag is true. Pressing
 * it sends the server names as a single command batch.
 */
package com.welvotor.phoenix.commands.toolsMenu.firmwareUpdates;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandBunch;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class FirmwareUpdatesCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(FirmwareUpdatesCommand.class);


	@Override
	protected void doExecuteCommand() {

		// The anonymous dialog holds all state for one showing of the dialog. Each run of the
		// command builds fresh settings, loader and form.
		new LoadableApplicationDialog<FirmwareUpdateSettings> ( this, 504, 276) {
			private FirmwareUpdatesForm form;
			private FirmwareUpdateSettings settings = new FirmwareUpdateSettings();
			private FirmwareUpdateSettingsLoader loader = new FirmwareUpdateSettingsLoader();
			// The server names are read from the live form, not from settings. Values that have
			// been typed but not yet saved are what get sent.
			private AbstractCommand checkForUpdateCommand = new ActionCommand("checkForUpdateCommand") {

				public void doExecuteCommand() 
				{
					CommandBunch bunch = new CommandBunch();
					
					String syslogServer = ((String) form.getValue("syslogServer")).trim();
					CommandEntry entry = new CommandEntry("/db/System/autoUpdates/firmware/checkSysLogCommand");
					entry.setValue(syslogServer);					
					// The syslog entry is added before the TFTP entry, and both travel in one
					// bunch through a single execute call.
					bunch.add(entry);
					
					String tftpServer = ((String) form.getValue("tftpServer")).trim();
	 				entry = new CommandEntry("/db/System/autoUpdates/firmware/checkUpdatesCommand");
					entry.setValue(tftpServer);					
					bunch.add(entry);
					
					try {
						FirmwareUpdatesCommand.this.getCommunicationManager().getDataManager().execute(bunch);
					} catch (TSDataAccessException e) {
						logger.error("Failed to send manual check for updates command", e);
					}
				}
			};

			@Override
			protected Object[] getCommandGroupMembers() {
				// Starts disabled. createForm then sets the real state from the form's enabled
				// value.
				checkForUpdateCommand.setEnabled(false);
				return new AbstractCommand[] {checkForUpdateCommand, getFinishCommand(), getCancelCommand()};
			}

			@Override
			protected JComponent createForm() {
				form = new FirmwareUpdatesForm ( settings);
				
				//enable the command only if autoupdate is enabled
				form.getValueModel("enabled").addValueChangeListener(new PropertyChangeListener( ) {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						checkForUpdateCommand.setEnabled( (Boolean) evt.getNewValue() );					
					}
				});
				// Sets the initial state, because the listener fires only on later changes.
				checkForUpdateCommand.setEnabled( (Boolean) form.getValue("enabled") );
				
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected AbstractModelLoader<FirmwareUpdateSettings> getLoader() {
				// The communication manager is set on every call, so the loader always uses this
				// command's current manager.
				loader.setCommunicationManager( FirmwareUpdatesCommand.this.getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected FirmwareUpdateSettings getModelObject() {
				return settings;
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return false;
	}
}
