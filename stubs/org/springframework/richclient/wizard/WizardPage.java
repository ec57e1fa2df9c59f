// Stand-in for Spring Rich Client: WizardPage, one page of a wizard.
package org.springframework.richclient.wizard;

import javax.swing.JComponent;

public interface WizardPage {

	String getId();

	String getTitle();

	Wizard getWizard();

	void setWizard(Wizard wizard);

	WizardPage getNextPage();

	WizardPage getPreviousPage();

	void setPreviousPage(WizardPage page);

	boolean canFlipToNextPage();

	boolean isPageComplete();

	JComponent getControl();

	/** Called just before the page shows. */
	void onAboutToShow();
}
