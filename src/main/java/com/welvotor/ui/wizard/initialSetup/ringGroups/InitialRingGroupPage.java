/*
 * Turns the ring-group part of the initial setup wizard on or off as a whole. Every RingGroupsPage
 * and RingGroupCallHandlingPage page takes the flag directly. AddRingGroupPage is skipped when
 * skipping, and otherwise shown only if the database has no active ring group yet. The current
 * state is read back from the single "RingGroupsPage" page.
 */
package com.welvotor.ui.wizard.initialSetup.ringGroups;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.RingGroup;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.ui.wizard.initialSetup.AbstractSkipPage;

import org.springframework.richclient.wizard.WizardPage;

public class InitialRingGroupPage extends AbstractSkipPage
{
	private final ConfigurationDb db;

	public InitialRingGroupPage(ConfigurationDb db)
	{
		super("InitialRingGroupPage");
		this.db = db;
	}

	private boolean hasActiveRingGroup()
	{
		for (RingGroup rg : db.getRingGroup())
		{
			if (rg.getActive())
				return true;
		}
		return false;
	}

	@Override
	public void setSkipPages(Boolean skipPages)
	{
		PhoenixWizard wizard = (PhoenixWizard) getWizard();
		// Unboxing a null skipPages throws a NullPointerException.
		if (skipPages)
		{
			WizardPage page = wizard.getPage("AddRingGroupPage");
			((PhoenixWizardPage) page).setSkipPage(true);
		}
		else
		{
			WizardPage page = wizard.getPage("AddRingGroupPage");
			((PhoenixWizardPage) page).setSkipPage(hasActiveRingGroup());
		}

		for (WizardPage page : wizard.getPages("RingGroupsPage"))
			((PhoenixWizardPage) page).setSkipPage(skipPages);

		for (WizardPage page : wizard.getPages("RingGroupCallHandlingPage"))
			((PhoenixWizardPage) page).setSkipPage(skipPages);

	}

	/**
	 * Assumes the "RingGroupsPage" page carries the same flag that setSkipPages gave all the group
	 * pages.
	 */
	@Override
	public Boolean getSkipPages()
	{
		PhoenixWizard wizard = (PhoenixWizard) getWizard();
		PhoenixWizardPage page = (PhoenixWizardPage) wizard.getPage("RingGroupsPage");
		return page.isSkipPage();
	}
}
