package com.welvotor.phoenix.views;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.GradientPanel;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DefaultingDataEntryErrorInterceptor;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.ModelLoaderListener;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.AbstractForm;

/**
 * The abstract db model loader view. This view creates a loader to load the data from the db
 * and displays a a spinning progress bar until the loader is complete.
 * 
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractLoadableView<T> extends AbstractValidatedView implements ModelLoaderListener  {
	/**
	 * Card names for the CardLayout. Each panel is added under its name and shown with show().
	 */
	protected static String LOADING_PANEL = "LOADING_PANEL";
	private static String ERROR_PANEL = "ERROR_PANEL";
	private static String MAIN_PANEL = "MAIN_PANEL";
	
	protected JPanel form = new GradientPanel(new CardLayout());
	private boolean closing = false;
	private boolean opened = false;
	/**
	 * Saving on close is on by default, so a view has to turn it off explicitly.
	 */
	private boolean saving = true;
	private AbstractModelLoader<T> loader = null;
	private List<AbstractForm> commitableForms = new ArrayList<AbstractForm>();
	private DefaultingDataEntryErrorInterceptor errorInterceptor = new DefaultingDataEntryErrorInterceptor();
	private Runnable formLoader = new Runnable() {
		public void run() {
			loadForm();
		}
	};
	
	/**
	 * Optional method to perform actions before loading the view
	 * 
	 * @throws Exception
	 */
	protected void preLoad() throws Exception {}
	
	/**
	 * Optional method to perform actions post loading the view
	 * 
	 * @throws Exception
	 */
	protected void postLoad() throws Exception {}
	
	/**
	 * Adds the loading panel to the main form panel
	 */
	public JComponent createControl() {
		form.add(FormHelper.createLoadingPanel(), LOADING_PANEL);
		return form;
	}
	
	/**
	 * Calls the pre load and adds itself as a data error intercepter
	 */
	public final boolean preLoadStart() {
		try {
			errorInterceptor.clearErrors();
			// loader is set in componentFocusGained, so this fails if it is called before that.
			loader.getDataManager().addRequestErrorInterceptor(errorInterceptor);
			preLoad();
			return true;
		} catch (Exception e) {
			logger.error("Failed to load view", e);
			return false;
		}
	}
	
	/**
	 * Removes ourself as a data error interceptor, displays any errors generated 
	 * during the load and calls the post load
	 */
	public final void postLoadComplete() {
		try {
			loader.getDataManager().removeRequestErrorInterceptor(errorInterceptor);
			errorInterceptor.displayErrorDialogIfRequired();
			postLoad();
			// The form is built later on the Swing event thread, not on the loader's thread.
			SwingUtilities.invokeLater(formLoader);
		} catch (Exception e) {
			logger.error("Failed to load view", e);
			// If postLoad throws, the view shows the error panel instead of the form.
			postLoadFailed();
		}
	}

	/**
	 * Removes ourself as a data error interceptor, displays any errors generated 
	 * during the load and shows the error panel
	 */
	public final void postLoadFailed() {
		try {
			loader.getDataManager().removeRequestErrorInterceptor(errorInterceptor);
			errorInterceptor.displayErrorDialogIfRequired();
		} catch (TSDataAccessException e) {
			logger.error("Failed to load view", e);
		}
		// The UI change is posted to the event thread. A new error panel is added on every
		// failure.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				form.add(FormHelper.createErrorPanel(), ERROR_PANEL);
				CardLayout layout = (CardLayout) form.getLayout();
				layout.show(form, ERROR_PANEL);
			}
		});
	}
	
	public void rememberSelectedIndices() {
		for(AbstractForm form : commitableForms) {
			if(form instanceof AbstractHorizontalMasterDetailForm) {
				((AbstractHorizontalMasterDetailForm) form).rememberSelectedIndex();
			}
		}
	}
	
	/**
	 * Loads the main panel for the form
	 */
	private void loadForm() {
		logger.info("Creating the form control");
		JComponent formComponent = createForm();
		formComponent.setOpaque(false);
		form.add(formComponent, MAIN_PANEL);

		logger.info("Displaying the form control");
		CardLayout layout = (CardLayout)form.getLayout();
		layout.show(form, MAIN_PANEL);
		// A save through the loader happens only once this flag is set, so a view that never
		// finished loading does not write back unloaded data.
		opened = true;
	}
	
	/**
	 * Creates a loader and calls load
	 */
	public void componentFocusGained() {
		loader = createLoader();
		loader.load(this, getModelObject());
	}
	
	/**
	 * When any other component gains focus this method is called
	 */
	public void componentFocusLost() {
		if (closing) return;
		// Set before close() runs so that focus events fired during closing do not close the view
		// again.
		closing = true;
		close();
	}

	/**
	 * When the view is closed, save the form, remove all property change listeners
	 * and perform a system gc 
	 */
	public void close() {
		saveForm();
		if (loader != null) {
			loader.removeAllPropertyChangeListeners();
		}
		super.close();
		opened = false;
		// A full garbage collection is requested on every close.
		System.gc();
	}
	
	/**
	 * Set if the view should auto save on close
	 * @param saving if the view should save on close
	 */
	public void setSaving(boolean saving) {
		this.saving = saving;
	}
	
	/**
	 * 
	 * @return if the view will auto save on close
	 */
	public boolean isSaving() {
		return saving;
	}
	
	/**
	 * Loops the current form committing any changes
	 * 
	 */
	public final void saveForm() {
		if (!isSaving()) return;
		// Validation is switched off during commit so that invalid values are still committed,
		// then switched back on.
		setValidating(false);
		for(AbstractForm form : commitableForms) {
			logger.debug("Commit changes on form: " + form.getId());
			if(form instanceof AbstractHorizontalMasterDetailForm) {
				AbstractDetailForm detailForm = ((AbstractHorizontalMasterDetailForm) form).getDetailForm();
				// The detail selection is recorded before commit and restored after, so committing
				// does not lose the selected row.
				int selected = detailForm.getSelectedIndex();
				form.commit();
				detailForm.setSelectedIndex(selected);
			} else {
				form.commit();
			}
		}
		setValidating(true);
		
		// Skipped while the loader is still running, so a save does not overlap an ongoing load.
		if (opened && loader != null && !loader.isRunning()) {
			try {
				if (getChangeSetProvider() != null) {
					loader.save(getChangeSetProvider());
				} else {
					loader.save(getModelObject());
				}
			} catch (TSDataAccessException e) {
				logger.error("Failed to save form", e);
			}
		}
	}
	
	/**
	 * 
	 * @return if any form in the view is dirty
	 */
	public boolean isDirty() {
		for(AbstractForm form : commitableForms) {
			if(form.isDirty()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * If the view is dirty revert all changes made to the forms
	 */
	public void revert() {
		for(AbstractForm form : commitableForms) {
			form.revert();
		}
	}
	 
	/**
	 * Abstract methods for creating the form, loader and getting the model bound object.
	 */
	protected abstract JComponent createForm();
	protected abstract AbstractModelLoader<T> createLoader();
	public AbstractModelLoader<T> getLoader() {
		return loader;
	}
	
	
	/**
	 * 
	 * @return the object bound to the form from the loaded data 
	 */
	protected abstract T getModelObject();
	
	/**
	 * 
	 * @return the change set provider used when saving, or null to save the model object
	 */
	protected abstract ChangeSetProvider getChangeSetProvider();

	/**
	 * Add a form that is commitable to save on close 
	 * 
	 * @param form the form to commit
	 */
	public void addCommitableForm(AbstractForm form) {
		commitableForms.add(form);
		// Each committable form is also validated before the view closes.
		addValidatedForm(form);
	}
}
