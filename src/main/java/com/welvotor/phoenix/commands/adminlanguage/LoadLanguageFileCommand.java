/*
 * Loads a prompt file into the first language slot marked empty. It reads which locales and slot
 * names are already on the system, then opens a file dialog bound to that slot's push path. The
 * dialog rejects files whose locale is already loaded or that fail to parse. No dialog appears if
 * no slot is empty. Data access errors are only logged.
 */
package com.welvotor.phoenix.commands.adminlanguage;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.AbstractFileLoadingDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.util.tfl.Prompts;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class LoadLanguageFileCommand extends PhoenixCommand {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);
	private static final MessageFormat FILE_PATH = new MessageFormat(
		"/db/languages/languageSlots[{0}]/pushLanguageFile");
	private static final String PROMPTS_PATH_KEY = "userSettings/lastOpenPromptsPath";
	private static final String DEFAULT_FILE_PATH = "Languages";
	private static final String EMPTY_PROMPTS_NAME = "PROMPT_EMPTY";

	public LoadLanguageFileCommand() {
	}

	/**
	 * For slot 2 this gives "/db/languages/languageSlots[2]/pushLanguageFile".
	 */
	public String getFilePath(int slot) {
		return FILE_PATH.format(new Object[] {
				Integer.valueOf(slot)
		});
	}

	public List<String> getLoadedLocales() throws TSDataAccessException {
		DataEntry entry = new DataEntry("/db/platform/promptsManifest");
		getDataManager().get(entry);
		List<String> langs = new ArrayList<String>();
		if (entry.hasValue()) {
			// The manifest is one locale per CRLF-separated line; blank lines are dropped and the
			// rest upper-cased so they compare with the upper-cased file locale.
			String[] split = entry.getValue().split("\r\n");
			for (String lang : split) {
				if (lang.length() > 0) {
					langs.add(lang.toUpperCase());
				}
			}
		}
		return langs;
	}

	public String[] getLoadedLangs() throws TSDataAccessException {
		// Fetches the language entry of every slot in one request.
		DataBunch bunch = new DataBunch("/db/languages/languageSlots/language", true);
		getDataManager().get(bunch);
		String[] langs = new String[bunch.getEntries().size()];
		for (DataEntry entry : bunch.getEntries()) {
			int slot = entry.getPathContext("/db/languages/languageSlots");
			// Places each name by its slot number, so slots must be numbered 1 to n with no gaps
			// for the array to fill without an index error.
			langs[slot - 1] = entry.getValue();
		}

		return langs;
	}

	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM.equals(newState);
	}

	public void setCommunicationManager(CommunicationManager commManager) {
		super.setCommunicationManager(commManager);
	}

	protected void doExecuteCommand() {
		try {
			final List<String> locales = getLoadedLocales();
			String[] langs = getLoadedLangs();
			int emptySlot = -1;
			// Picks the lowest-numbered slot named PROMPT_EMPTY, converting back to a 1-based
			// slot, e.g. names ["EN", "PROMPT_EMPTY", "PROMPT_EMPTY"] give slot 2.
			for (int i = 0; i < langs.length; i++) {
				if (EMPTY_PROMPTS_NAME.equals(langs[i])) {
					emptySlot = i + 1;
					break;
				}
			}
			if (emptySlot > -1) {
				AbstractFileLoadingDialog dialog = new AbstractFileLoadingDialog("language.loading.title", PROMPTS_PATH_KEY,
					getParentWindowControl()) {
					protected void postBrowse() {
						super.postBrowse();
						setMessage("");
						// After each browse the load button is re-decided from the chosen file.
						if (getFileToLoad() != null) {
							try {
								TFLFileEntry entry = Prompts.parseFile(".TLP", getFileToLoad().getPath());
								// Parsing must yield a Prompts entry; any exception, including a
								// failed cast, lands in the catch and disables loading.
								String fileLocale = ((Prompts)entry).getLocale().toUpperCase();
								// A locale already in the manifest, e.g. "FR" when the manifest
								// lists FR, disables loading and shows the exists message.
								if (locales.contains(fileLocale)) {
									getLoadCommand().setEnabled(false);
									setMessage("language.loading.exists.error");
								} else {
									getLoadCommand().setEnabled(true);
								}
							} catch (Exception e) {
								getLoadCommand().setEnabled(false);
								setMessage("language.loading.invalidFile.error");
							}
						}
					}

				};
				dialog.setDataManager(getDataManager());
				dialog.setDbPath(getFilePath(emptySlot));
				dialog.setChooserDialogKey("OPENPROMPTFILE");
				dialog.setChooserApproveKey("OPENPROMPTFILE");
				dialog.setDefaultFilePath(DEFAULT_FILE_PATH);
				dialog.setFilter(new FileFilter() {
					public boolean accept(File file) {
						if (file.isDirectory()) {
							return true;
						} else {
							String filePath = file.getAbsolutePath();
							// Only lower-case or upper-case extensions match, so ".Tlp" is hidden,
							// while directories stay visible for navigation.
							return filePath.endsWith(".tlp") || filePath.endsWith(".TLP");
						}
					}

					public String getDescription() {
						StringBuilder builder = new StringBuilder(messageSource.getMessage("TS_PROMPT_FILE"));
						builder.append(" (*.tlp)");
						return builder.toString();
					}
				});
				dialog.showDialog();
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to get loaded prompte", e);
		}
	}
}
