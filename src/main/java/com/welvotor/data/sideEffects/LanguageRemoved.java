/*
 * Reacts to a write of the clear-language command. It reads the language slot values, adds
 * PROMPT_DEF, and passes that list to a reset action that sets prompt languages outside the list
 * to PROMPT_DEF.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LanguageRemoved extends SideEffect {

	private static final String DEPENDANT_PATH = "/db/languages/languageSlots/clearLanguageCommand";
	private static final String LANGUAGE_PATH = "/db/languages/languageSlots/language";

	@Override
	public String getDependantPath() {
		return DEPENDANT_PATH;
	}

	@Override
	public void onChange(Map<String, Integer> aContext, String aValue) {
		List<String> availableLanguages = getAvailableLanguages();
		// The list is empty only after a read failure, because a successful read always adds
		// PROMPT_DEF.
		if (availableLanguages.isEmpty()) {
			return;
		}
		LanguageRemovedResetAction resetAction = new LanguageRemovedResetAction(availableLanguages);
		processResetActions(aContext, resetAction);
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
			// Keeping PROMPT_DEF in the list means prompts that already use the default never
			// count as removed.
			availableLanguages.add("PROMPT_DEF");
			return availableLanguages;
		} catch (TSDataAccessException exception) {
			// On a read failure the list is empty, and no promptLang is reset.
			return Collections.emptyList();
		}
	}

}
