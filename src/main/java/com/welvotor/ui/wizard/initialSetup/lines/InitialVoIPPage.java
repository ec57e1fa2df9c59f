/*
 * Yes/no gate page for the VoIP setup pages, shown only when LinesPage stored a true CONFIG_VOIP
 * value. Its skip setting is pushed onto VoIPServiceProviderPage and VoIPNumbersPage.
 * AddVoIPNumberPage is also skipped when an enabled, supported number already uses the provider at
 * index 1. The current state is read back from VoIPServiceProviderPage alone.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.ui.wizard.initialSetup.AbstractSkipPage;

public class InitialVoIPPage extends AbstractSkipPage {
	private final ConfigurationDb db;

	public InitialVoIPPage(final ConfigurationDb db) {
		super("InitialVoIPPage");
		this.db = db;
	}
	
	@Override
	public boolean isSkipPage() {
		Boolean b = (Boolean)getWizardContextValue(LinesPage.CONFIG_VOIP);
		// A null or false CONFIG_VOIP skips this page; only TRUE defers to the superclass
		// decision.
		return b != null && b ? super.isSkipPage() : true;
	}
	
	private boolean hasActiveVoIPNumber() {
		VoIPServiceProvider sp = this.db.getVoIPSys().getSp().get(1);
		for(VoIPNumber i : this.db.getAllVoIPNumbers()) {
			if(i.isSupported() && i.isEnabled() && sp.equals(i.getServiceProvider())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setSkipPages(Boolean skip) {
		PhoenixWizardPage page = (PhoenixWizardPage)getWizard().getPage("VoIPServiceProviderPage");
		page.setSkipPage(skip);
		
		page = (PhoenixWizardPage)getWizard().getPage("VoIPNumbersPage");
		page.setSkipPage(skip);
		
		page = (PhoenixWizardPage)getWizard().getPage("AddVoIPNumberPage");
		// Even when VoIP pages are not skipped, the add-number page is bypassed once an active
		// number exists on that provider.
		page.setSkipPage(skip || this.hasActiveVoIPNumber());
	}
	
	@Override
	public Boolean getSkipPages() {
		PhoenixWizardPage page = (PhoenixWizardPage)getWizard().getPage("VoIPServiceProviderPage");
		return page.isSkipPage();
	}
}
