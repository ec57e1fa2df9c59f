/*
 * Builds a validated dialog whose forms are created while its content pane is built, stacking each
 * form's control in one MiGLayout panel under an optional title or help border. Forms and the form
 * model are created lazily, cached, and registered for validation until clearForm resets both. A
 * reusable error interceptor is attached to the data manager only while the forms are built, and
 * any request errors it collected are shown once building ends. Finishing commits every form, "use
 * defaults" resets listed properties from LoadableValue fields, and showing the dialog can first
 * commit the active view.
 */
package com.welvotor.ui.dialog;

import com.jgoodies.forms.factories.Borders;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.DefaultingDataEntryErrorInterceptor;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.type.LoadableValue;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.view.common.PhoenixView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.util.GuiStandardUtils;

/**
 * Dialog whose forms are built directly when the content pane is created.
 */
public abstract class NoLoadingDialog extends AbstractValidatedDialog {

	/**
	 * Bean name looked up in the application context when no communication manager was injected.
	 */
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private static final Log logger = LogFactory.getLog(NoLoadingDialog.class);

	private CommunicationManager communicationManager;

	/**
	 * When true, showDialog commits an active PhoenixView before opening and refuses to open if
	 * that view cannot close.
	 */
	private boolean commitViewOnShow = true;

	public NoLoadingDialog() {
		super();
	}

	/**
	 * The argument is a message key, resolved through getMessage before it becomes the title.
	 */
	public NoLoadingDialog(String dialogTitle) {
		super();
		setTitle(getMessage(dialogTitle));
	}

	public NoLoadingDialog(ActionCommand callingCommand) {
		super();
		setCallingCommand(callingCommand);
	}

	private Form[] forms = null;
	private ValidatingFormModel formModel = null;

	/**
	 * One interceptor instance is reused for every build; its errors are cleared before each
	 * registration so errors from an earlier build are not shown again.
	 */
	private DefaultingDataEntryErrorInterceptor errorInterceptor = new DefaultingDataEntryErrorInterceptor();

	/**
	 * Default wraps the single form from createForm, so a subclass must override either this or
	 * createForm, since createForm otherwise throws.
	 */
	protected Form[] createForms() {
		return new Form[] { createForm() };
	}

	protected Form createForm() {
		throw new UnsupportedOperationException("createForm() not implemented");
	}

	/**
	 * Assumes createForms returned at least one form.
	 */
	protected Form getForm() {
		return getForms()[0];
	}

	/**
	 * Lazily creates the forms on first call and registers each one for validation, so later calls
	 * return the same cached array until clearForm drops it.
	 */
	protected final synchronized Form[] getForms() {
		if (forms == null) {
			forms = createForms();

			for (Form form : forms) {
				addValidatedForm(form);
			}
		}

		return forms;
	}

	protected abstract ValidatingFormModel createFormModel();

	/**
	 * Cached until clearForm, so every value model read through this dialog comes from the same
	 * form model.
	 */
	protected final synchronized ValidatingFormModel getFormModel() {
		if (formModel == null) {
			formModel = createFormModel();
		}
		return formModel;
	}

	protected final ValueModel getValueModel(String property) {
		return getFormModel().getValueModel(property);
	}

	protected final Object getValue(String property) {
		return getValueModel(property).getValue();
	}

	/**
	 * Unregisters the cached forms before dropping them; the next getForms or getFormModel call
	 * builds fresh instances.
	 */
	protected final void clearForm() {
		if (forms != null) {
			for (Form form : forms) {
				removeValidatedForm(form);
			}
		}

		forms = null;
		formModel = null;
	}

	/**
	 * LAYOUT MANAGER
	 */
	protected String getLayoutConstraints() {
		// "flowy" stacks the forms vertically, with 10 pixels between rows and no outer insets.
		return "ins 0, fill, gapy 10, flowy";
	}

	protected String getColConstraints() {
		return "[grow]";
	}

	protected String getRowConstraints() {
		return "[grow]";
	}

	/**
	 * The index is the form's position in getForms; the default gives every form the same
	 * constraints, and "hidemode 3" lets a hidden form take no space.
	 */
	protected String getComponentConstraints(int index) {
		return "grow, hidemode 3";
	}

	protected String getBorderKey() {
		return null;
	}

	protected String getHelpKey() {
		return null;
	}

	@Override
	protected JComponent createDialogContentPane() {

		// Any exception while building the forms is logged and replaced with an error panel
		// instead of propagating out of dialog creation.
		try {
			return createFormControl();
		} catch (Exception ex) {
			logger.error("Failed to load panel", ex);
			return FormHelper.createErrorPanel();
		}
	}

	protected final JComponent createFormControl() {
		// The interceptor is registered before the forms are created so request errors raised
		// while their controls load are collected rather than lost.
		initializeErrorInterceptor();
		preCreateForm();

		MiGLayoutBuilder builder;
		builder = new MiGLayoutBuilder(getLayoutConstraints(), getColConstraints(), getRowConstraints());

		long totaltime = System.currentTimeMillis();

		Form forms[] = getForms();

		for (int i = 0; i < forms.length; i++) {
			Form form = forms[i];
			long t = System.currentTimeMillis();
			builder.add(form.getControl(), getComponentConstraints(i));
			long t2 = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("Took " + (t2 - t) + " ms to load " + form.getClass().getSimpleName());
			}
		}

		String borderTitle = getBorderKey();
		String borderHelp = getHelpKey();

		// Both keys give a help border titled with the border key; one key alone gives a title
		// border or a plain help border; neither gives no border.
		if (borderTitle != null && borderHelp != null) {
			builder.addHelpBorder(borderTitle, borderHelp);
		} else if (borderTitle != null) {
			builder.addTitleBorder(borderTitle);
		} else if (borderHelp != null) {
			builder.addHelpBorder(borderHelp);
		}
		long totaltime2 = System.currentTimeMillis();

		if (logger.isDebugEnabled()) {
			logger.debug("Took " + (totaltime2 - totaltime) + " ms to load " + getForms().length + " forms");

		}

		// Unregistering and then displaying collected errors happens only after all forms are
		// built, so several failures produce one error report.
		clearErrorInterceptor();
		postCreatedForm();

		return builder.getPanel();
	}

	public void showErrorPanel() {
		// Removes the interceptor first and shows any errors it has collected, so an error raised
		// before this point is still reported.
		this.clearErrorInterceptor();
		Container contentPane = this.getDialogContentPane();

		contentPane.removeAll();
		// This will clear all the previous content panes and replace it with a panel
		// that indicates that there was an error in the loading of the dialog's content
		// pane.

		JComponent comp = FormHelper.createErrorPanel();
		// An existing border on the error panel is kept inside the standard dialog border rather
		// than replaced.
		if (comp.getBorder() != null) {
			comp.setBorder(new CompoundBorder(Borders.DIALOG_BORDER, comp.getBorder()));
		} else {
			GuiStandardUtils.attachDialogBorder(comp);
		}

		if (this.getPreferredSize() != null) {
			comp.setPreferredSize(this.getPreferredSize());
		}

		contentPane.add(comp);
		// The button bar is re-added because removeAll also removed it, leaving the user a way to
		// close the dialog.
		contentPane.add(createButtonBar(), BorderLayout.SOUTH);

		// Needed after removing and adding components so the new layout is computed and painted.
		contentPane.validate();
		contentPane.repaint();
	}

	/**
	 * Hook run after the forms are built and collected errors have been shown; empty by default.
	 */
	public void postCreatedForm() {

	}

	/**
	 * Hook run after the interceptor is attached but before any form is created; empty by default.
	 */
	public void preCreateForm() {
		return;
	}

	/**
	 * BUTTON : Use Default
	 */
	protected String[] getDefaultProperties() {
		// Property paths reset by the "use defaults" command; the empty default makes that command
		// a no-op.
		return new String[0];
	}

	private ActionCommand defaultCommand;

	/**
	 * Created once and cached; the wait cursor covers onDefault, but an exception from onDefault
	 * would leave the wait cursor set.
	 */
	protected ActionCommand getDefaultCommand() {
		if (defaultCommand == null) {
			defaultCommand = new ActionCommand(getDefaultCommandId()) {
				@Override
				protected void doExecuteCommand() {
					getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
					onDefault();
					getDialog().setCursor(Cursor.getDefaultCursor());
				}
			};
		}

		return defaultCommand;
	}

	protected String getDefaultCommandId() {
		return "Button_UseDefaults";
	}

	/**
	 * Resolves each property path to an owner object and field name, then writes that field's
	 * LoadableValue default into the form model under the full path.
	 */
	protected void onDefault() {

		FormModel formModel = getFormModel();
		Object formObj = formModel.getFormObject();

		PropertyAccessStrategy accessStrategy = new BeanPropertyAccessStrategy(formObj);

		// Each property is handled on its own, so one failure is logged and the loop continues
		// with the next.
		for (String s : getDefaultProperties()) {
			int index = s.lastIndexOf('.');

			Object o;
			String f;

			// Splits at the last dot: "a.b.c" reads owner "a.b" from the form object and uses
			// field "c", while "c" alone uses the form object as owner.
			if (index != -1) {
				String x = s.substring(0, index);
				f = s.substring(index + 1);
				o = accessStrategy.getPropertyValue(x);
			} else {
				o = formObj;
				f = s;
			}

			try {
				Object v = getDefaultValue(o, f);
				formModel.getValueModel(s).setValue(v);
			} catch (Exception ex) {
				// If the owner property resolves to null, no class is logged.
				logger.error("Failed to default " + s + " on class " + (o == null ? null : o.getClass()), ex);
			}
		}
	}

	/**
	 * getDeclaredField searches only the owner's own class, so a field inherited from a superclass
	 * raises NoSuchFieldException; a null owner raises NullPointerException; both reach the
	 * caller's catch.
	 */
	protected Object getDefaultValue(Object o, String f) throws Exception {

		Field field = o.getClass().getDeclaredField(f);
		field.setAccessible(true);

		Object v = field.get(o);

		if (v instanceof LoadableValue<?>) {
			return ((LoadableValue<?>) v).getDefaultValue();
		}

		throw new Exception("Not a LoadableValue<?>");
	}

	@Override
	public void showDialog() {

		// Requires an active window with a page; the active component may be null, which fails the
		// instanceof test and simply shows the dialog.
		PageComponent comp = getActiveWindow().getPage().getActiveComponent();

		if (isCommitViewOnShow() && comp instanceof PhoenixView) {

			// If the view refuses to close, it is not committed and the dialog is not shown at
			// all.
			if (comp.canClose()) {
				((PhoenixView) comp).commit();
				super.showDialog();
			}

		} else {
			super.showDialog();
		}
	}

	public boolean isCommitViewOnShow() {
		return commitViewOnShow;
	}

	public void setCommitViewOnShow(boolean commitViewOnShow) {
		this.commitViewOnShow = commitViewOnShow;
	}

	@Override
	protected boolean onFinish() {

		// A dialog that cannot close returns false without committing any form.
		if (this.canClose()) {

			try {
				// Calling getForms here creates and registers the forms if they were never built.
				Form[] forms = getForms();
				if (forms != null) {
					for (Form form : forms) {
						form.commit();
					}
				}

				// Returned only after every form committed without an exception.
				return true;
			} catch (Exception ex) {
				logger.error("Failed to commit form", ex);
				// On a commit failure the content is swapped for the error panel and false is
				// returned.
				showErrorPanel();
			}
		}

		return false;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public CommunicationManager getCommunicationManager() {

		// Falls back to the context bean once and caches it, so later calls skip the lookup.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}

		return communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}

	private void initializeErrorInterceptor() {
		CommunicationManager commManager = getCommunicationManager();

		// A missing manager or data manager skips registration silently; clearErrorInterceptor
		// checks the same way, so the two stay paired.
		if (commManager != null) {
			DataManager dataManager = commManager.getDataManager();

			if (dataManager != null) {
				errorInterceptor.clearErrors();
				dataManager.addRequestErrorInterceptor(errorInterceptor);
			}
		}

	}

	private void clearErrorInterceptor() {
		CommunicationManager commManager = getCommunicationManager();

		if (commManager != null) {
			DataManager dataManager = commManager.getDataManager();

			if (dataManager != null) {
				dataManager.removeRequestErrorInterceptor(errorInterceptor);
				errorInterceptor.displayErrorDialogIfRequired();
			}
		}
	}

}
