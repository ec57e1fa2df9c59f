/*
 * Loads a .tlp prompt file into the first empty language slot. The command listens to every
 * language slot and re-evaluates its enabled flag on each change: it is enabled only on a live
 * system whose first empty slot id is within the hardware's supported limit. On execution it reads
 * the manifest of loaded locales and opens a file-loading dialog aimed at the empty slot's data
 * path. After each browse, the dialog parses the chosen file and blocks a locale that is already
 * loaded.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.Box;
import com.welvotor.model.LanguageSlots;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.AbstractFileLoadingDialog;
import com.welvotor.util.tfl.Prompts;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class LoadLanguageFileCommand extends PhoenixCommand implements
		PropertyChangeListener {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	/**
	 * Formats the slot id into the slot's push path, for example slot 2 gives
	 * "/db/languages/languageSlots[2]/pushLanguageFile".
	 */
	private static final MessageFormat FILE_PATH = new MessageFormat(
			"/db/languages/languageSlots[{0}]/pushLanguageFile");

	private static final String PROMPTS_PATH_KEY = "userSettings/lastOpenPromptsPath";

	private static final String DEFAULT_FILE_PATH = "Languages";

	public LoadLanguageFileCommand() {
		super("loadLanguageCommand");

		// Only slots present at construction get the listener.
		for (LanguageSlots slot : getDb().getLanguages().getLanguageSlots()) {
			slot.addPropertyChangeListener(this);
		}

		// A null event computes the initial enabled state; propertyChange never reads the event.
		propertyChange(null);
	}

	public String getFilePath(int slot) {
		return FILE_PATH.format(new Object[] { Integer.valueOf(slot) });
	}

	/**
	 * The manifest value is split on CRLF, blank entries are dropped and the rest are uppercased,
	 * so "en\r\nfr\r\n" gives [EN, FR]. A missing value gives an empty list. Data access failures
	 * propagate to the caller.
	 */
	public List<String> getLoadedLocales() throws TSDataAccessException {
		DataEntry entry = new DataEntry("/db/platform/promptsManifest");
		getDataManager().get(entry);
		List<String> langs = new ArrayList<String>();
		
		if (entry.hasValue()) {
			String[] split = entry.getValue().split("\r\n");
			for (String lang : split) {
				if (lang.length() > 0) {
					langs.add(lang.toUpperCase());
				}
			}
		}
		
		return langs;
	}

	/**
	 * Returns the id of the first empty slot in list order, or -1 when every slot is loaded.
	 */
	public int getFirstEmptySlot() {
		for (LanguageSlots slot : getDb().getLanguages().getLanguageSlots()) {
			if (slot.isEmpty()) {
				return slot.getId();
			}
		}

		return -1;
	}

	public boolean canLoadLanguages() {
	
		if (getDb().isLiveSystem()) {
			int supported = 3;
			
			// CA and CVA hardware supports one slot fewer
			for (Box b : getDb().getActiveBoxes()) {
				// A single CA or CVA box lowers the limit for the whole system to 2.
				if (b.getHardwareVer().endsWith("CA") ||
					b.getHardwareVer().endsWith("CVA")) {
					supported = 2;
				}
			}

			int slot = 0;
			try {
				slot = getFirstEmptySlot();
				
				// The slot id must be between 0 and supported inclusive, so a first empty slot id
				// of 3 passes on standard hardware but fails when a CA box is active. Any
				// exception during the lookup also yields false.
				return slot > -1 && slot <= supported;
			} catch (Exception e) {
				return false;
			}

		}
		return false;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enablement for a command state depends only on it being SYSTEM, independent of
		// canLoadLanguages.
		return CommandState.SYSTEM.equals(newState);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setEnabled(canLoadLanguages());
	}

	@Override
	protected void doExecuteCommand() {

		try {
			// The value is final so that postBrowse in the anonymous dialog can compare against
			// it.
			final List<String> locales = getLoadedLocales();
			final int emptySlot = getFirstEmptySlot();
			// With no empty slot, nothing is shown.
			if (emptySlot > -1) {
				AbstractFileLoadingDialog dialog = new AbstractFileLoadingDialog(
						"language.loading.title", PROMPTS_PATH_KEY,
						getParentWindowControl()) {
					@Override
					protected void postBrowse() {
						super.postBrowse();
						setMessage("");
						// The message is cleared first, then the load command is disabled when the
						// file's locale is already loaded or the file cannot be parsed. With no
						// file chosen, the enabled state is left as it was.
						if (getFileToLoad() != null) {
							try {
								TFLFileEntry entry = Prompts.parseFile(".TLP", getFileToLoad().getPath());
								// A parse result that is not a Prompts throws on the cast and
								// lands in the invalid-file branch.
								String fileLocale = ((Prompts) entry).getLocale().toUpperCase();
								if (locales.contains(fileLocale)) {
									getLoadCommand().setEnabled(false);
									setMessage("language.loading.exists.error");
								}
								else {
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
				// The target slot is fixed when the dialog opens, so the file goes to the slot
				// found empty at that moment.
				dialog.setDbPath(getFilePath(emptySlot));
				dialog.setChooserDialogKey("OPENPROMPTFILE");
				dialog.setChooserApproveKey("OPENPROMPTFILE");
				dialog.setDefaultFilePath(DEFAULT_FILE_PATH);
				dialog.setFilter(new FileFilter() {
					@Override
					public boolean accept(File file) {
						// Directories are accepted so the user can navigate. Only all-lowercase or
						// all-uppercase extensions match, so ".Tlp" is hidden.
						if (file.isDirectory()) {
							return true;
						}
						String filePath = file.getAbsolutePath();
						return filePath.endsWith(".tlp")
								|| filePath.endsWith(".TLP");
					}

					@Override
					public String getDescription() {
						StringBuilder builder = new StringBuilder(
								messageSource
										.getMessage("TS_PROMPT_FILE"));
						builder.append(" (*.tlp)");
						return builder.toString();
					}
				});
				dialog.showDialog();
			}
		} catch (TSDataAccessException e) {
			// On a data access failure the error is logged and no dialog opens.
			logger.error("Failed to get loaded prompte",e);
		}
	}
}
