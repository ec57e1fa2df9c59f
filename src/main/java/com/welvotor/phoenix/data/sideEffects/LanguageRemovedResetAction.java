/*
 * Checks each promptLang entry against a fixed list of allowed languages and sets any other value
 * to PROMPT_DEF. The caller builds the list, and the search path matches promptLang three levels
 * below the root.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LanguageRemovedResetAction implements ResetAction {
	private static final Log LOG = LogFactory
			.getLog(LanguageRemovedResetAction.class);
	
	private static final String promptLangPath = "/*/*/*/promptLang";
	private final List<String> availableLanguages;

	public LanguageRemovedResetAction(List<String> availableLanguages) {
		// Keeps the caller's list itself, so later changes to that list affect this action.
		this.availableLanguages = availableLanguages;
	}

	/**
	 * all promptLang params
	 */
	public String getSearchPath(Map<String, Integer> context) {
		return promptLangPath;
	}
	
	/**
	 * replace the prompt value with PROMPT_DEF if it doesn't belong to the list provided by the constructor  
	 */
	public Collection<DataEntry> processEntry(Map<String, Integer> context,
			DataBunch bunch, DataEntry entry) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter processEntry(" + entry + ")");
		}

		try {
			Collection<DataEntry> resetEntries = new ArrayList<DataEntry>();

			// With the list [EN, PROMPT_DEF], an entry valued FR is changed in place and returned,
			// while an entry valued EN yields an empty collection.
			if (!availableLanguages.contains(entry.getValue())) {
				entry.setValue("PROMPT_DEF");
				resetEntries.add(entry);
			}

			return resetEntries;
		} finally {
			if (LOG.isDebugEnabled()) {
				LOG.debug("enter processEntry(" + entry + ")");
			}
		}
	}

}
