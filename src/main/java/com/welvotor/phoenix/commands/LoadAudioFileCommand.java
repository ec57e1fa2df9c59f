/*
 * Shows a dialog for choosing an audio file to load, and only while the command state is SYSTEM.
 * On execute it first tries to commit the active loadable view, as a save would, and stops if that
 * view refuses to close. It then builds the dialog and passes it this command, the data manager
 * from the base class and the dbPath set beforehand.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.ui.LoadAudioFileDialog;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.AbstractButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.factory.ButtonFactory;

/**
 * Opens a dialog giving the user the option to browse for a wav file to load
 */
public class LoadAudioFileCommand extends PhoenixCommand {

	private static final Log logger = LogFactory
			.getLog(LoadAudioFileCommand.class);
	/**
	 * Resolved once, when the class is loaded, from the application services, so the services
	 * locator must already be set up by the time this command class is first used.
	 */
	private static MessageSourceAccessor messageSource;
	static {
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator
				.services().getService(MessageSourceAccessor.class);
	}
	private String dbPath;

	public LoadAudioFileCommand() {
		super();

	}

	@Override
	public AbstractButton createButton(String faceDescriptorId,
			ButtonFactory buttonFactory, CommandButtonConfigurer buttonConfigurer) {
		AbstractButton button = super.createButton(faceDescriptorId,
				getButtonFactory(), buttonConfigurer);
		// The caption is set from the message source after the base button is built, so it
		// overrides any text from the face descriptor.
		button.setText(messageSource.getMessage("HOLD_LoadWawButton"));
		button.setEnabled(isEnabled());
		return button;
	}

	public String getDbPath() {
		return dbPath;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled and visible only in the SYSTEM state, whereas the base command accepts every
		// state.
		return CommandState.SYSTEM == newState;
	}

	@Override
	public boolean isVisible(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	@Override
	protected void doExecuteCommand() {
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();
		if (activeComponent instanceof AbstractLoadableView) {
			// try to commit as if doing a save
			if (activeComponent.canClose()) {
				((AbstractLoadableView) activeComponent).saveForm();
			} else {
				return;
			}
		}

		LoadAudioFileDialog dialog = new LoadAudioFileDialog("LOAD_MOH",
				getApplicationWindow().getControl());
		dialog.setCallingCommand(this);
		dialog.setDataManager(getDataManager());

		// Passed as it stands, so it is null unless setDbPath was called before execution.
		dialog.setDbPath(dbPath);
		dialog.showDialog();
	}

}
