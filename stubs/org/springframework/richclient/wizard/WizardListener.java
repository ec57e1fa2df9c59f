// Stand-in for Spring Rich Client: WizardListener, told when a wizard finishes or is cancelled.
package org.springframework.richclient.wizard;

public interface WizardListener {

	void onPerformFinish(Wizard wizard, boolean success);

	void onPerformCancel(Wizard wizard, boolean success);
}
