/*
 * Base for wizard pages whose content is a lazily built form, with hooks for next, previous,
 * finish and cancel, and with access to the owning wizard's shared context. In setWizard a page
 * registers itself as a listener on its wizard, and the final onPerform methods route the wizard's
 * events. Next and previous reach only the page being left, while finish and cancel reach every
 * registered page. Navigation uses a next page set through setNextPage when there is one, and
 * otherwise steps over pages flagged to skip. The control shows a loading panel at once while the
 * form is built on a separate thread.
 */
package com.welvotor.ui.wizard.common;

import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.ui.form.FormHelper;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.AbstractMasterForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.wizard.AbstractWizardPage;
import org.springframework.richclient.wizard.Wizard;
import org.springframework.richclient.wizard.WizardPage;

public abstract class PhoenixWizardPage extends AbstractWizardPage implements PhoenixWizardListener {
	private static Log logger = LogFactory.getLog( SystemDataManagerImpl.class );

	private WizardPage nextPage = null;
	private boolean skipPage = false;
	private Form form = null;
	private ValidatingFormModel formModel = null;
	
	protected PhoenixWizardPage(String id) {
		super(id, true);
	}
	
	public void setWizardContextValue(String key, Object value) {
		Wizard w = getWizard();
		if(w instanceof PhoenixWizard) {
			logger.debug("Adding " + key + " = " + value + " to wizard context");
			((PhoenixWizard)w).addContextValue(key, value);
		} else {
			logger.warn("Could not add " + key + " = " + value + " to wizard context");
		}
	}
	
	public Object getWizardContextValue(String key) {
		Wizard w = getWizard();
		if(w instanceof PhoenixWizard) {
			Object obj = ((PhoenixWizard)w).getContextValue(key);
			logger.debug("Get " + key + " = " + obj + " from wizard context");
			return obj;
		} else {
			logger.warn("Could not get " + key + " from wizard context");
		}
		return null;
	}

	/**
	 * Creates the form model to use for the data-entry form.
	 * 
	 * @return the form model to use; must not be <code>null</code>
	 */
	protected abstract ValidatingFormModel createFormModel();
	
	/**
	 * Returns the form model, creating it on first use.
	 * 
	 * @see #createFormModel()
	 * 
	 * @return the form model
	 */
	protected final synchronized ValidatingFormModel getFormModel() {
		if (formModel == null)
			formModel = createFormModel();
		return formModel;
	}
	
	protected abstract Form createForm();
	
	protected final synchronized Form getForm() {
		if (form == null) {
			form = createForm();
			// If createForm returns null, the field stays null and createForm runs again on the
			// next call.
			if (form != null) {
				// Make sure the control is created (usually calling
				// form.getControl() has side-effects that matter).
				if (form instanceof AbstractMasterForm) {
                    AbstractMasterForm amf = (AbstractMasterForm) form;
					amf.getControl();
				}
				
				// Put any error messages in our strut.
				form.newSingleLineResultsReporter(this);
				
				// Bind the form's Enabled state to our own.
				form.addGuarded(this);
				
				// Disable the page while the form has errors.
				setEnabled(!form.hasErrors());
			}
		}
		return form;
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Uses the skip-aware lookup, so a page followed only by skipped pages cannot move
		// forward.
		return getNextPage() != null;
	}
	
	protected WizardPage findNextPage(boolean override) {
		//Check for override
		if(nextPage != null) {
			return nextPage;
		}
		WizardPage nextPage = super.getNextPage();
		// With override false, a skipped next page is passed over by asking that page for its own
		// next page, which applies the same rule, so a run of skipped pages is crossed: for pages
		// A, B (skip), C (skip), D, calling this on A gives D.
		if(!override && nextPage instanceof PhoenixWizardPage && ((PhoenixWizardPage)nextPage).isSkipPage()) {
			return nextPage.getNextPage();
		}
		return nextPage;
	}
	
	protected WizardPage findNextPage() {
		return findNextPage(false);
	}
	
	protected WizardPage findPreviousPage(boolean override) {
		//Check for override
		if(nextPage != null) {
			return nextPage;
		}
		WizardPage nextPage = super.getPreviousPage();
		if(!override && nextPage instanceof PhoenixWizardPage && ((PhoenixWizardPage)nextPage).isSkipPage()) {
			return nextPage.getPreviousPage();
		}
		return nextPage;
	}

	protected WizardPage findPreviousPage() {
		return findPreviousPage(false);
	}
	
	public void setNextPage(WizardPage nextPage) {
		this.nextPage = nextPage;
	}
	
	public boolean isSkipPage() {
		return skipPage;
	}
	public void setSkipPage(boolean skipPage) {
		this.skipPage = skipPage;
	}
	
	
	public void setWizard(Wizard newWizard) {
		// Moves this page's listener registration from the old wizard to the new one, so the page
		// hears events only from the wizard that owns it.
		if(getWizard() != null) {
			getWizard().removeWizardListener(this);
		}
		if(newWizard != null) {
			newWizard.addWizardListener(this);
		}
		super.setWizard(newWizard);
	}
	
	public final WizardPage getNextPage() {
		return findNextPage();
	}
	
	public WizardPage getPreviousPage() {
		return findPreviousPage();
	}
	
	public final void onPerformNext(PhoenixWizard wizard, WizardPage currentPage) {
		// The wizard fires to every registered page, so this identity check lets only the page
		// being left run onNext.
		if(this == currentPage) {
			onNext();
		}
	}
	
	public final void onPerformPrevious(PhoenixWizard wizard, WizardPage currentPage) {
		if(this == currentPage) {
			onPrevious();
		}
	}
	
	public final void onPerformCancel(Wizard wizard, boolean canCancel) {
		// Unlike next and previous, finish and cancel reach every registered page, so by default
		// each page commits its form on finish.
		if(canCancel) {
			onCancel();
		}
	}
	
	public final void onPerformFinish(Wizard wizard, boolean canFinish) {
		if(canFinish) {
			onFinish();
		}
	}
	
	public void onNext() {}
	public void onPrevious() {}
	public void onCancel() {}
	
	public void onFinish() {
		commit();
	}
	
	protected void preCreateForm() {
	}
	
	protected void postCreateForm() {
	}
	
	
	/**
	 * Commit our form changes into the backing domain object.
	 */
	public synchronized void commit() {
		if (getForm() != null) {
			getForm().commit();
		}
	}
	
	@Override
	protected JComponent createControl() {
		final JPanel panel = getComponentFactory().createPanel(new BorderLayout());
		panel.add(FormHelper.createLoadingPanel());
		// The form is built off the Swing event thread, and preCreateForm and postCreateForm run
		// there too; postCreateForm may run before the queued swap has shown the form.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				preCreateForm();
				final JComponent comp = createFormControl();
				// Component changes are queued to the event thread, where the form control
				// replaces the loading panel.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						panel.removeAll();
						panel.add(comp);
						panel.revalidate();
						panel.repaint();
					}
				});
				postCreateForm();
			}
		});
		
		t.start();
		return panel;
	}
	
	/**
	 * Shares the page's monitor with getForm, so concurrent requests create the form only once.
	 */
	protected synchronized JComponent createFormControl() {
		preCreateForm();
		JComponent comp = getForm().getControl();
		postCreateForm();
		return comp;
	}
	
	/**
	 * Default - Empty implementation.  Override if action is needed.
	 */
	public void onAboutToClose() {
		
	}
}
