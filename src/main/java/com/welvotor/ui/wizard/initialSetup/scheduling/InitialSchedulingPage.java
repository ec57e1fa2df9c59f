/*
 * Stores its skip flag on the wizard page that follows it rather than on itself. setSkipPages
 * forwards the value to that next page, and getSkipPages reads it back, returning true when the
 * next page is not a PhoenixWizardPage.
 */
package com.welvotor.ui.wizard.initialSetup.scheduling;

import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.ui.wizard.initialSetup.AbstractSkipPage;

import org.springframework.richclient.wizard.WizardPage;

public class InitialSchedulingPage extends AbstractSkipPage
{
    public InitialSchedulingPage()
    {
        super("InitialSchedulingPage");
    }

    @Override
    public void setSkipPages(Boolean skipPages)
    {
        WizardPage nextPage = findNextPage(true);
        if (nextPage instanceof PhoenixWizardPage)
            ((PhoenixWizardPage) nextPage).setSkipPage(skipPages);
        // Toggling to false and back makes the completeness change observable even though the page
        // ends up complete.
        setPageComplete(false);
        setPageComplete(true);
    }

    @Override
    public Boolean getSkipPages()
    {
        WizardPage nextPage = findNextPage(true);
        if (nextPage instanceof PhoenixWizardPage)
            return ((PhoenixWizardPage) nextPage).isSkipPage();
        return true;
    }
}
