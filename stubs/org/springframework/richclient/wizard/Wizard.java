// Stand-in for Spring Rich Client: Wizard, a sequence of pages that the user goes through and finishes.
package org.springframework.richclient.wizard;

public interface Wizard {

	String getId();

	void addPages();

	WizardPage[] getPages();

	int getPageCount();

	WizardPage getPage(String pageId);

	WizardPage getStartingPage();

	WizardPage getNextPage(WizardPage page);

	WizardPage getPreviousPage(WizardPage page);

	boolean canFinish();

	boolean performFinish();

	boolean performCancel();

	void addWizardListener(WizardListener listener);

	void removeWizardListener(WizardListener listener);
}
