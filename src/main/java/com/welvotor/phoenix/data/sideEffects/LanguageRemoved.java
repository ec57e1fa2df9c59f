/*
 * Handles the clear-language command by checking every promptLang setting against the languages
 * still stored. onChange reads all language slot values, appends PROMPT_DEF, and passes that list
 * to a LanguageRemovedResetAction, which rewrites any promptLang whose value is not in the list.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LanguageRemoved extends SideEffect<Integer> {
	private static final Log LOG = LogFactory.getLog(LanguageRemoved.class);

	private static final String DEPENDANT_PATH = "/db/languages/languageSlots/clearLanguageCommand";
	private static final String LANGUAGE_PATH = "/db/languages/languageSlots/language";

	public LanguageRemoved() {
		super(null);
	}

	@Override
	public String getDependantPath() {
		return DEPENDANT_PATH;
	}

	@Override
	public void onChange(Map<String, Integer> context, Integer value) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onChange() - start (" + context + ")");
		}

		List<String> availableLanguages = getAvailableLanguages();
		// A successful read always adds PROMPT_DEF, so an empty list can only mean the read
		// failed, and nothing is reset then.
		if (availableLanguages.isEmpty()) {
			return;
		}
		LanguageRemovedResetAction resetAction = new LanguageRemovedResetAction(availableLanguages);
		processResetActions(context, resetAction);

		if (LOG.isDebugEnabled()) {
			LOG.debug("onChange() - end");
		}
	}

	private List<String> getAvailableLanguages() {
		try {
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry(LANGUAGE_PATH), true);

			List<String> availableLanguages = new ArrayList<String>();
			getCommunicationManager().getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()) {
				availableLanguages.add(entry.getValue());
			}
			// PROMPT_DEF counts as a valid language, so settings already at the default are left
			// alone.
			availableLanguages.add("PROMPT_DEF");
			return availableLanguages;
		} catch (TSDataAccessException exception) {
			// On a read failure the list is empty, and no promptLang is reset.
			return Collections.emptyList();
		}
	}

}
