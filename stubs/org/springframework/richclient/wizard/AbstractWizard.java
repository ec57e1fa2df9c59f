// Stand-in for Spring Rich Client: AbstractWizard, a wizard holding its pages in the order they were added;
// subclasses add the pages (addPages) and do the work on finish (onFinish).
package org.springframework.richclient.wizard;

import java.util.ArrayList;
import java.util.List;

import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.config.ApplicationObjectConfigurer;

public abstract class AbstractWizard implements Wizard {
	protected final org.apache.commons.logging.Log logger = org.apache.commons.logging.LogFactory.getLog(getClass());

	private final String wizardId;

	private final List<WizardPage> pages = new ArrayList<WizardPage>();

	private final List<WizardListener> listeners = new ArrayList<WizardListener>();

	private boolean autoConfigureChildPages = true;

	private String title;

	public AbstractWizard() {
		this(null);
	}

	public AbstractWizard(String wizardId) {
		this.wizardId = wizardId;
	}

	public String getId() {
		return wizardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Whether each added page gets its texts from the messages under "<wizardId>.<pageId>". */
	public void setAutoConfigureChildPages(boolean autoConfigure) {
		this.autoConfigureChildPages = autoConfigure;
	}

	public void addPages() {
	}

	public void addPage(WizardPage page) {
		addPage(wizardId, page);
	}

	protected void addPage(String wizardConfigurationKey, WizardPage page) {
		pages.add(page);
		page.setWizard(this);
		if (autoConfigureChildPages && wizardConfigurationKey != null) {
			ApplicationServicesLocator.services().getService(ApplicationObjectConfigurer.class)
					.configure(page, wizardConfigurationKey + "." + page.getId());
		}
	}

	public WizardPage[] getPages() {
		return pages.toArray(new WizardPage[pages.size()]);
	}

	public int getPageCount() {
		return pages.size();
	}

	public WizardPage getPage(String pageId) {
		for (WizardPage page : pages) {
			if (page.getId().equals(pageId)) {
				return page;
			}
		}
		return null;
	}

	public WizardPage getStartingPage() {
		return pages.isEmpty() ? null : pages.get(0);
	}

	public WizardPage getNextPage(WizardPage page) {
		int index = pages.indexOf(page);
		if (index < 0 || index == pages.size() - 1) {
			return null;
		}
		return pages.get(index + 1);
	}

	public WizardPage getPreviousPage(WizardPage page) {
		int index = pages.indexOf(page);
		return index <= 0 ? null : pages.get(index - 1);
	}

	/** True when every page is complete. */
	public boolean canFinish() {
		for (WizardPage page : pages) {
			if (!page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	public boolean performFinish() {
		boolean result = onFinish();
		fireFinishedPerformed(result);
		return result;
	}

	public boolean performCancel() {
		boolean result = onCancel();
		fireCancelPerformed(result);
		return result;
	}

	protected abstract boolean onFinish();

	protected boolean onCancel() {
		return true;
	}

	public void addWizardListener(WizardListener listener) {
		listeners.add(listener);
	}

	public void removeWizardListener(WizardListener listener) {
		listeners.remove(listener);
	}

	protected void fireFinishedPerformed(boolean result) {
		for (WizardListener listener : new ArrayList<WizardListener>(listeners)) {
			listener.onPerformFinish(this, result);
		}
	}

	protected void fireCancelPerformed(boolean result) {
		for (WizardListener listener : new ArrayList<WizardListener>(listeners)) {
			listener.onPerformCancel(this, result);
		}
	}
}
