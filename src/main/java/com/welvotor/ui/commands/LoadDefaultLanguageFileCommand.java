/*
 * Loads the default language prompt file for a given country into the first language slot. A
 * file-loading dialog is opened with the data manager, the slot's database path and the country's
 * default prompt file.
 */
package com.welvotor.ui.commands;

import com.welvotor.ui.dialog.AbstractFileLoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;

import java.io.File;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class LoadDefaultLanguageFileCommand extends PhoenixCommand {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	/**
	 * The path targets languageSlots[1], so the file always goes into that slot and never into
	 * another.
	 */
	private static final String FILE_PATH = "/db/languages/languageSlots[1]/pushLanguageFile";

	private final Country country;

	public LoadDefaultLanguageFileCommand(Country country) {
		this.country = country;
	}

	@Override
	protected void doExecuteCommand() {
		AbstractFileLoadingDialog dialog = new AbstractFileLoadingDialog("default.language.loading.title", true, getParentWindowControl());
		dialog.setDataManager(getDataManager());
		dialog.setDbPath(FILE_PATH);
		// The file path comes from the firmware helper's default prompt for the country.
		dialog.setFileToLoad(new File(FirmwareUpgradeHelper.getDefaultPromptForCountry(country)));
		AWTEventThreadHelper.showDialog(dialog);
	}

}
