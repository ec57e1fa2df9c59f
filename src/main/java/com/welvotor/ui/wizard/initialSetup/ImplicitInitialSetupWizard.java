package com.welvotor.ui.wizard.initialSetup;

/**
 * Initial setup wizard that is not invoked by the menu, so the initial wizard page is included
 */
public class ImplicitInitialSetupWizard extends InitialSetupWizard {

	/**
	 * False puts InitialWizardPage first.
	 */
	public ImplicitInitialSetupWizard() {
		super(false);
	}
}
