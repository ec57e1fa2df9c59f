/*
 * Acts as a skip page whose skipPages property switches both auto attendant pages on or off in one
 * step.
 */
package com.welvotor.ui.wizard.initialSetup.autoAttendant;

import com.welvotor.model.AutoAttendant;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.ui.wizard.initialSetup.AbstractSkipPage;

import org.springframework.richclient.wizard.WizardPage;

public class InitialAutoAttendantsPage extends AbstractSkipPage {

	private final ConfigurationDb db;

	public InitialAutoAttendantsPage(final ConfigurationDb db) {
		super("InitialAutoAttendantsPage");
		this.db = db;
	}

	/**
	 * Returns true as soon as any attendant reports isTargetActive, and false for an empty list.
	 */
	private boolean hasActiveAutoAttendant() {
		for (AutoAttendant aa : db.getAutoAttendant()) {
			if (aa.isTargetActive())
				return true;
		}
		return false;
	}

	/**
	 * True skips both pages. False shows the list page and shows the add page only while no
	 * attendant is active, so the first one is entered directly. A null argument throws on
	 * unboxing.
	 */
	public void setSkipPages(Boolean skipPages) {
		//when an active auto attendant already exists, skip the Add AA page
		if (skipPages) {
			WizardPage page = getWizard().getPage("AddAutoAttendantPage");
			((PhoenixWizardPage)page).setSkipPage(true);
		} else {
			WizardPage page = getWizard().getPage("AddAutoAttendantPage");
			((PhoenixWizardPage)page).setSkipPage(hasActiveAutoAttendant());
		}

		PhoenixWizardPage page = (PhoenixWizardPage)getWizard().getPage("AutoAttendantsPage");
		page.setSkipPage(skipPages);
	}

	/**
	 * The list page's flag is read back, so the getter reflects the last value given to
	 * setSkipPages.
	 */
	public Boolean getSkipPages() {
		PhoenixWizardPage page = (PhoenixWizardPage)getWizard().getPage("AutoAttendantsPage");
		return page.isSkipPage();
	}

}
