/*
 * Shows a dialog whose content is a card panel that moves from a loading card to the form built by
 * createForm, or to an error card if loading fails. When isShowLoadingCard is true, the dialog
 * hands itself to the loader as listener and does its work in preLoadStart, then postLoadComplete
 * or postLoadFailed. Otherwise createDialogContentPane loads on the calling thread. During a
 * listener-driven load, an error interceptor sits on the loader's data manager and shows its
 * collected errors when the load ends. Forms registered through addCommitableForm are committed
 * before saving, reverted on cancel and refilled by the defaults command.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DefaultingDataEntryErrorInterceptor;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.ModelLoaderListener;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.AbstractForm;

public abstract class LoadableApplicationDialog<T> extends AbstractValidatedDialog implements ModelLoaderListener {
	private static Log logger = LogFactory.getLog(LoadableApplicationDialog.class);

	private static String LOADING_PANEL = "LOADING_PANEL";
	private static String ERROR_PANEL = "ERROR_PANEL";
	private static String MAIN_PANEL = "MAIN_PANEL";

	/**
	 * Card container for the loading, error and main cards, keyed by the three name constants. It
	 * is the component returned as the dialog content and as the root form.
	 */
	private JPanel form = FormHelper.createOpaquePanel(new CardLayout());
	/**
	 * Form currently shown in the main card. It is kept so that the next loadForm can remove it
	 * before adding a fresh one.
	 */
	private JComponent mainPanel = null;

	/**
	 * Set true by loadForm and false by a successful finish. saveForm only calls the loader while
	 * it is true.
	 */
	private boolean opened = false;
	private List<AbstractForm> commitableForms = new ArrayList<AbstractForm>();

	/**
	 * Stays null unless a sizing constructor is used. When set, it sizes the loading and error
	 * panels and overrides the main form's preferred size.
	 */
	private Dimension formSize = null;
	/**
	 * Collects request errors during a listener-driven load. It is cleared and attached in
	 * preLoadStart, then detached and shown at completion or failure.
	 */
	private DefaultingDataEntryErrorInterceptor errorInterceptor = new DefaultingDataEntryErrorInterceptor();

	private ActionCommand defaultCommand = null;
	private ActionCommand reloadCommand = null;

	protected void preLoad() throws Exception {
		//put any pre load processing here, invoked before the form is created
	}

	protected void postLoad() throws Exception {
		//put any post load processing here, invoked after the form is created
	}

	public LoadableApplicationDialog() {
	}

	public LoadableApplicationDialog(String titleKey) {
		super();
		setTitle(getMessage(titleKey));
	}

	public LoadableApplicationDialog(int width, int height) {
		formSize = new Dimension(width, height);
	}

	public LoadableApplicationDialog(String titleKey, int width, int height) {
		formSize = new Dimension(width, height);
		setTitle(getMessage(titleKey));
	}

	public LoadableApplicationDialog(ActionCommand callingCommand) {
		super();
		setCallingCommand(callingCommand);
	}

	public LoadableApplicationDialog(ActionCommand callingCommand, int width, int height) {
		formSize = new Dimension(width, height);
		setCallingCommand(callingCommand);
	}

	/**
	 * Returning true makes loading go through the listener callbacks. A subclass returning false
	 * gets the inline load below.
	 */
	public boolean isShowLoadingCard() {
		return true;
	}

	public JComponent getRootForm() {
		return form;
	}

	@Override
	public JComponent createDialogContentPane() {
		if (isShowLoadingCard()) {
			// The loading card is added after the load starts. As the first card in the
			// CardLayout, it is the one displayed until loadForm or showErrorPanel switches cards.
			getLoader().load(this, getModelObject());
			addLoadingPanel();
		} else {
			try {
				// Runs the same hooks in the same order as the listener path, but without the
				// error interceptor. Any exception from them ends on the error card.
				preLoad();
				getLoader().load(getModelObject());
				loadForm();
				postLoad();
			} catch (Exception e) {
				logger.error("Failed to load dialog", e);
				postLoadFailed();
			}
		}

		return form;
	}

	protected final void addLoadingPanel() {
		form.add(FormHelper.createLoadingPanel(formSize), LOADING_PANEL);
	}

	@Override
	public final boolean preLoadStart() {
		// Default and finish commands stay disabled on the event thread until postLoadComplete
		// re-enables them, so nothing can be saved or defaulted mid-load.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getDefaultCommand().setEnabled(false);
				getFinishCommand().setEnabled(false);
			}
		});

		try {
			// Errors are cleared before the interceptor is attached, so errors left from an
			// earlier load are not shown again.
			errorInterceptor.clearErrors();
			getLoader().getDataManager().addRequestErrorInterceptor(errorInterceptor);

			preLoad();
			return true;
		} catch (Exception e) {
			logger.error("Failed to load dialog", e);
			return false;
		}
	}

	@Override
	public final void postLoadComplete() {
		try {
			// The interceptor is detached before postLoad. Requests made by postLoad are therefore
			// not collected.
			getLoader().getDataManager().removeRequestErrorInterceptor(errorInterceptor);
			errorInterceptor.displayErrorDialogIfRequired();

			postLoad();

	        // The form is built and the commands re-enabled on the event thread, after postLoad
	        // has finished on the calling thread.
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	    			loadForm();

	    			getDefaultCommand().setEnabled(true);
					getFinishCommand().setEnabled(true);
	            }
	        });
		} catch (Exception e) {
			logger.error("Failed to load dialog", e);
			// An exception from the error display or from postLoad also ends on the error card.
			// postLoadFailed then detaches the interceptor a second time.
			postLoadFailed();
		}
	}

	@Override
	public final void postLoadFailed() {
		try {
			// Only a TSDataAccessException from detaching or displaying is caught here. Either
			// way, the error card is still shown.
			getLoader().getDataManager().removeRequestErrorInterceptor(errorInterceptor);
			errorInterceptor.displayErrorDialogIfRequired();
		} catch (TSDataAccessException e) {
			logger.error("Failed to load view", e);
		}

		showErrorPanel();
	}


	/**
	 * Builds a fresh form, puts it in the main card and shows it. It runs from the event-thread
	 * task in postLoadComplete or inline when the loading card is off.
	 */
	protected void loadForm() {
		if (mainPanel != null) {
			form.remove(mainPanel);
		}

		mainPanel = createForm();
		
		logger.debug(getClass().getName()+" Loaded Form Size: "+mainPanel.getPreferredSize());
		
		// The natural size is logged first, then replaced by the fixed size when one was given.
		if (formSize != null) {
			mainPanel.setPreferredSize(formSize);
		}

		form.add(mainPanel, MAIN_PANEL);
		CardLayout layout = (CardLayout) form.getLayout();
		layout.show(form, MAIN_PANEL);

		opened = true;
	}

	@Override
	public boolean onFinish() {
		// A save failure shows the error card and returns false, leaving the dialog open. On
		// success, loader listeners are removed and the dialog counts as closed.
		if (!canClose()) {
			return false;
		}
		
		try {
			saveForm();
		} catch (TSDataAccessException e) {
			showErrorPanel();
			return false;
		}

		if (getLoader() != null) {
			getLoader().removeAllPropertyChangeListeners();
		}

		opened = false;

		return true;
	}

	protected void showErrorPanel() {
        // Adds a new error panel each call and shows it, always on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	form.add(FormHelper.createErrorPanel(formSize), ERROR_PANEL);
    			CardLayout layout = (CardLayout) form.getLayout();
    			layout.show(form, ERROR_PANEL);
            }
        });
	}

	@Override
	protected void onCancel() {
		// Cancel does nothing while the cancel command is disabled. Otherwise it reverts every
		// registered form before the dialog closes.
		if (getCancelCommand().isEnabled()) {
			for (AbstractForm form : commitableForms) {
				form.revert();
			}
	
			if (getLoader() != null) {
				getLoader().removeAllPropertyChangeListeners();
			}
			
			super.onCancel();
		}
	}

	public void reload() {
		// Switches back to the loading card. That card exists only when the content pane was built
		// with isShowLoadingCard true.
		getLoader().load(this, getModelObject());
		CardLayout layout = (CardLayout) form.getLayout();
		layout.show(form, LOADING_PANEL);
	}

	public final void commitAllForms() {
		// Commits in registration order. For a master-detail form, the detail selection index is
		// saved before the commit and restored after: with row 2 selected, row 2 is selected again
		// once the commit finishes.
		for (AbstractForm form : commitableForms) {
			logger.debug("Commit changes on form: " + form.getId());
			
			if (form instanceof AbstractHorizontalMasterDetailForm) {
				// keep the detail selection across the commit
				AbstractDetailForm detailForm = ((AbstractHorizontalMasterDetailForm)form).getDetailForm();
				int selected = detailForm.getSelectedIndex();
				form.commit();
				detailForm.setSelectedIndex(selected);
			} else {
				form.commit();
			}
		}
	}

	public final void saveForm() throws TSDataAccessException {
		// Forms are always committed. The loader saves only when a form has been loaded, a loader
		// exists and it is not mid-load. A change set provider, when present, is saved in place of
		// the whole model object.
		commitAllForms();

		if (opened) {
			AbstractModelLoader<T> loader = getLoader();
			if (loader != null && !loader.isRunning()) {
				ChangeSetProvider changeSetProvider = getChangeSetProvider();
				if (changeSetProvider != null) {
					loader.save(getChangeSetProvider());
				} else {
					loader.save(getModelObject());
				}
			}
		}
	}
	
	protected void saveCurrentForm() {
		// Acts on the active component of the application window's page, not on this dialog.
		PageComponent activeComponent = getActiveWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractLoadableView) {
			((AbstractLoadableView)activeComponent).saveForm();
		}
	}
	
	protected boolean canCloseCurrentForm() {
		PageComponent activeComponent = getActiveWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractLoadableView) {
			return ((AbstractLoadableView)activeComponent).canClose();
		}
		
		return true;
	}

	protected void setCurrentFormValidating(boolean validating) {
		PageComponent activeComponent = getActiveWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractValidatedView) {
			((AbstractValidatedView)activeComponent).setValidating(validating);
		}
	}

	/**
	 * Subclass hooks: the form placed in the main card, the loader driving load and save, the
	 * object it loads into, and an optional change set used by saveForm.
	 */
	protected abstract JComponent createForm();

	protected abstract AbstractModelLoader<T> getLoader();

	protected abstract T getModelObject();

	protected abstract ChangeSetProvider getChangeSetProvider();

	public void addCommitableForm(AbstractForm form) {
		// Each commitable form is also registered for validation.
		commitableForms.add(form);
		addValidatedForm(form);
	}

	/**
	 * Created lazily, so the same command instance is the one enabled and disabled around loads.
	 */
	public ActionCommand getDefaultCommand() {
		if (defaultCommand == null) {
			defaultCommand = new DefaultCommand();
		}

		return defaultCommand;
	}

	public ActionCommand getReloadCommand() {
		if (reloadCommand == null) {
			reloadCommand = new ActionCommand("Button_Refresh") {
				@Override
				protected void doExecuteCommand() {
					reload();
				}
			};
		}

		return reloadCommand;
	}

	/**
	 * Commits current edits, asks the loader to fill defaults into the model object, then copies
	 * every editable property from that object back into each registered form's value models.
	 */
	private class DefaultCommand extends ActionCommand {
		public DefaultCommand() { super("Button_UseDefaults"); }
		protected void doExecuteCommand() {
			try {
				// Validation is off while defaults are pushed in, so intermediate field values
				// raise no errors; it is turned back on however the defaulting ends.
				setValidating(false);
				
				try {
					// A commit failure is only logged, so defaults are still applied to whatever
					// the model holds.
					commitAllForms();
				}
				catch(Exception e) {
					logger.error("Failed to commmit all forms", e);
				}
				
				T model = getModelObject();
				getLoader().defaultModel(model);

				// push the defaulted values back into every editable form field
				for (AbstractForm form : commitableForms) {
					FormModel formModel = form.getFormModel();
					PropertyAccessStrategy accessStrategy = new BeanPropertyAccessStrategy(model);
					for (Object obj : formModel.getFieldNames()) {
						String field = (String) obj;
						// Read-only fields keep their current form value even when the defaulted
						// model has a different one.
						if (!formModel.getFieldMetadata(field).isReadOnly()) {
							Object value = accessStrategy.getPropertyValue(field);
							formModel.getValueModel(field).setValue(value);
						}
					}
				}
			} catch (TSDataAccessException e) {
				// Validation is still re-enabled by the finally block after this failure.
				logger.error("Failed to load defaults", e);
			} finally {
				setValidating(true);
			}
		}
	}
}
