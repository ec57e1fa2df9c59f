package com.welvotor.ui.commands;

import com.welvotor.ui.dialog.LoadAudioFileDialog;

import java.text.MessageFormat;

import org.springframework.binding.value.ValueModel;

/**
 * Opens the audio-upload dialog for a database path built from a MessageFormat pattern and value
 * models read at execution time, so the path follows the models' current values.
 */
public class LoadAudioFileCommand extends PhoenixCommand {
	private final MessageFormat uploadPathFormat;
	private final ValueModel[] pathArgVms;
	
	public LoadAudioFileCommand(String uploadPathFormat, ValueModel... pathArgVms) {
		super("Button_LoadWav");
		this.uploadPathFormat = new MessageFormat(uploadPathFormat);
		this.pathArgVms = pathArgVms;
	}

	@Override
	public boolean isVisible() {
		return getCommunicationManager().isSystem() && super.isVisible();
	}

	@Override
	protected void doExecuteCommand() {

		LoadAudioFileDialog dialog = new LoadAudioFileDialog("LOAD_MOH", null);
		
		dialog.setCallingCommand(this);
		dialog.setDataManager(getDataManager());

		// Converting to strings keeps MessageFormat from applying number formatting, so 1200 stays
		// 1200 rather than 1,200; a null value becomes the text null.
		Object[] args = new Object[pathArgVms.length];
		for(int i=0; i<args.length; i++)
			args[i] = String.valueOf(pathArgVms[i].getValue());
		
		dialog.setDbPath(uploadPathFormat.format(args));

		dialog.showDialog();
	}
	
}
