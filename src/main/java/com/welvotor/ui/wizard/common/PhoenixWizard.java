/*
 * Groups a wizard's pages into named progress stages, gives its pages a shared key-value context,
 * and keeps a link to the dialog that shows it. Subclasses call startProgressStage, add pages,
 * then call endProgressStage, and each page added in between is recorded under that stage. The
 * dialog reports next and previous moves through performNext and performPrevious, which notify
 * only listeners implementing PhoenixWizardListener. onNext and onPrevious work the other way and
 * drive the dialog.
 */
package com.welvotor.ui.wizard.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.richclient.util.EventListenerListHelper;
import org.springframework.richclient.wizard.AbstractWizard;
import org.springframework.richclient.wizard.WizardListener;
import org.springframework.richclient.wizard.WizardPage;

/**
 * Wizard implementation that uses {@link PhoenixWizardDialog} and support adding multiple pages with the same id.
 */
public abstract class PhoenixWizard extends AbstractWizard {
	private PhoenixWizardDialog dialog;
	/**
	 * Holds only PhoenixWizardListener instances; other listeners are registered with the base
	 * class alone.
	 */
	private EventListenerListHelper listeners = new EventListenerListHelper(PhoenixWizardListener.class);
	private Map<String, Object> wizardContext = new HashMap<String, Object>();
	
	/**
	 * A LinkedHashMap, so the dialog's progress panel lists stages in the order they were started.
	 */
	private Map<String, List<WizardPage>> progressStageMap = new LinkedHashMap<String, List<WizardPage>>();
	private String currentProgressStageKey = null;
	
	public PhoenixWizard(String id) {
		super(id);
		setAutoConfigureChildPages(false);
	}
	
	public void startProgressStage(String key) {
		// Starting an existing key again replaces its page list with an empty one but keeps the
		// key's first position in the order.
		progressStageMap.put(key, new ArrayList<WizardPage>());
		currentProgressStageKey = key;
	}
	
	public void endProgressStage() {
		currentProgressStageKey = null;
	}
	
	public List<String> getProgressStages() {
		return new ArrayList<String>(progressStageMap.keySet());
	}
	
	/**
	 * A page flagged to skip counts as complete, and a key with no stage yields true.
	 */
	public boolean isStageComplete(String key) {
		List<WizardPage> stagePages = progressStageMap.get(key);
		if(stagePages != null) {
			for(WizardPage page : stagePages) {
				if(page instanceof PhoenixWizardPage) {
					if(!((PhoenixWizardPage) page).isSkipPage() && !page.isPageComplete()) {
						return false;
					}
				} else {
					if(!page.isPageComplete()) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	public String getCurrentStageKey(WizardPage page) {
		// Returns the first stage, in start order, whose list holds the page, or null for a page
		// added outside any stage.
		for(String key : progressStageMap.keySet()) {
			if(progressStageMap.get(key).contains(page)) {
				return key;
			}
		}
		return null;
	}
	
	@Override
	protected void addPage(String id, WizardPage page) {
		super.addPage(id, page);
		if(currentProgressStageKey != null) {
			progressStageMap.get(currentProgressStageKey).add(page);
		}
	}
	
	/**
	 * Several pages may share an id; all matches are returned in page order, and the list is empty
	 * when none match.
	 */
	public List<WizardPage> getPages(String id) {
		List<WizardPage> foundPages = new ArrayList<WizardPage>();
		for(WizardPage page : getPages()) {
			if(page.getId().equals(id)) {
				foundPages.add(page);
			}
		}
		return foundPages;
	}
	
	public void onAboutToShow() {
	}
	
	public void addContextValue(String key, Object value) {
		wizardContext.put(key, value);
	}
	
	public Object getContextValue(String key) {
		return wizardContext.get(key);
	}
	
	public void setDialog(PhoenixWizardDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onNext() {
		if(dialog != null) {
			dialog.onNext();
		}
	}
	
	public void onPrevious() {
		if(dialog != null) {
			dialog.onBack();
		}
	}
	
	public PhoenixWizardDialog getDialog() {
		return dialog;
	}
	
	public void performNext(WizardPage currentPage) {
		fireNextPerformed(currentPage);
	}
	
	public void performPrevious(WizardPage currentPage) {
		firePreviousPerformed(currentPage);
	}
	
	public boolean performFinish() {
		// Listeners are told finishing is allowed before onFinish runs, so each registered
		// PhoenixWizardPage commits its form first.
		fireFinishedPerformed(true);
		return onFinish();
	}
	
	public boolean performCancel() {
		fireCancelPerformed(true);
		return onCancel();
	}
	
	

	public boolean canFinish() {
		return true;
	}

	public synchronized void addWizardListener(WizardListener listener) {
		if(listener instanceof PhoenixWizardListener) {
			listeners.add(listener);
		}
		// Every listener also goes to the base class, so a PhoenixWizardListener receives both the
		// base events and next and previous.
		super.addWizardListener(listener);
	}

	public synchronized void removeWizardListener(WizardListener listener) {
		if(listener instanceof PhoenixWizardListener) {
			listeners.remove(listener);
		}
		super.removeWizardListener(listener);
	}


	protected synchronized void fireNextPerformed(final WizardPage currentPage) {
		listeners.fire("onPerformNext", this, currentPage);
	}

	protected synchronized void firePreviousPerformed(final WizardPage currentPage) {
		listeners.fire("onPerformPrevious", this, currentPage);
	}

}
