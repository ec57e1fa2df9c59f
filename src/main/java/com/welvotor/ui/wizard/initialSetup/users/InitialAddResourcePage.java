/*
 * Gates the resource pages in the initial setup: it is skipped as soon as the database holds any
 * active extension. When shown, it clears the skip flag of the next page. Its skip-pages property
 * reads and writes the flag of the next page found by findNextPage(true), and reports true when
 * that page is not a PhoenixWizardPage.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Ext;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.ui.wizard.initialSetup.AbstractSkipPage;

import org.springframework.richclient.wizard.WizardPage;

public class InitialAddResourcePage extends AbstractSkipPage {

	public InitialAddResourcePage(ConfigurationDb db) {
		super("InitialAddResourcePage");
		
		// One active extension is enough to skip the page; with no extensions at all, the page is
		// shown.
		boolean foundActive = false;
		for (Ext ext : db.getAllExts())
			if (ext.isActive()) {
				foundActive = true;
				break;
			}
		setSkipPage(foundActive);
	}
	
	@Override
	public void onAboutToShow() {
		// Unskips the next page before the base class handles showing this page.
		setSkipPages(false);
		super.onAboutToShow();
	}
	
	@Override
	public void setSkipPages(Boolean skipPages) {
		WizardPage nextPage = findNextPage(true);
		
		if (nextPage instanceof PhoenixWizardPage)
			((PhoenixWizardPage)nextPage).setSkipPage(skipPages);
	}

	@Override
	public Boolean getSkipPages() {
		WizardPage nextPage = findNextPage(true);
		
		if (nextPage instanceof PhoenixWizardPage)
			return ((PhoenixWizardPage)nextPage).isSkipPage();
		else
			return true;
	}

}
