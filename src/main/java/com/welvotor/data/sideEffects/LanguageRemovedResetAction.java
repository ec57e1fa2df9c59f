/*
 * Resets prompt languages that are no longer available. It searches the wildcard promptLang path,
 * and for an entry whose value is outside the given list, it sets that value to PROMPT_DEF and
 * returns the entry.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LanguageRemovedResetAction implements ResetAction {

	private static final Log LOG = LogFactory.getLog(LanguageRemovedResetAction.class);
	private static final String promptLangPath = "/*/*/*/promptLang";

	/**
	 * The list is kept exactly as it was passed in to the constructor.
	 */
	private final List<String> availableLanguages;

	public LanguageRemovedResetAction(List<String> aAvailableLanguages) {
		availableLanguages = aAvailableLanguages;
	}

	@Override
	public String getSearchPath(Map<String, Integer> aContext) {
		return promptLangPath;
	}
	
	@Override
	public Collection<DataEntry> processEntry(Map<String, Integer> aContext,
			DataBunch aCurrentBunch, DataEntry aCurrentEntry) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter processEntry(" + aCurrentEntry + ")");
		}
		try {
			Collection<DataEntry> resetEntries = new ArrayList<DataEntry>();
			// With the list [EN, PROMPT_DEF], a value of FR is changed in place and returned,
			// while EN yields an empty collection and that entry is left out.
			if (!availableLanguages.contains(aCurrentEntry.getValue())) {
				aCurrentEntry.setValue("PROMPT_DEF");
				resetEntries.add(aCurrentEntry);
			}
			return resetEntries;
		} finally {
			if (LOG.isDebugEnabled()) {
				LOG.debug("enter processEntry(" + aCurrentEntry + ")");
			}
		}
	}

}
