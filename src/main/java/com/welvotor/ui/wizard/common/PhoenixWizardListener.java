package com.welvotor.ui.wizard.common;

import org.springframework.richclient.wizard.WizardListener;
import org.springframework.richclient.wizard.WizardPage;

/**
 * Next and previous events arrive through PhoenixWizard, which forwards them only to listeners of
 * this type.
 */
public interface PhoenixWizardListener extends WizardListener {

	/**
	 * Seperate method for next performed to differentiate 
	 * between onFinished and onNext when next is ran in last step
	 *  
	 * @param wizard
	 * @param currentPage
	 */
	void onPerformNext(PhoenixWizard wizard, WizardPage currentPage);
	
	/**
	 * Called when the wizard moves back from the current page.
	 *  
	 * @param wizard
	 * @param currentPage
	 */
	void onPerformPrevious(PhoenixWizard wizard, WizardPage currentPage);
	
}
