/*
 * Runs a four-step wizard that lets the user pick actions, builds a logs archive through
 * EmailFilesHelper and then shows information with the archive name. Each step is a form placed as
 * a card in one CardLayout panel. showNextform moves the wizard forward: it commits the previous
 * form and drops its validation, then registers and shows the next form. If that form is Runnable
 * it starts the form on a worker thread. formIndex is the shared cursor, and all forms wrap the
 * same EmailFilesHelper.
 */
package com.welvotor.ui.commands.troubleshootingMenu.emailLogs;

import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.dialog.GenericStartableProgressDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.support.DefaultValidationMessage;
import org.springframework.binding.validation.support.DefaultValidationResultsModel;
import org.springframework.richclient.core.Severity;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;

@SuppressWarnings("serial")
public class EmailLogsDialog extends GenericStartableProgressDialog {
	/**
	 * Shared by all four forms; onCancel also uses it to delete the archive.
	 */
	private EmailFilesHelper model;
	/**
	 * Index of the next form to show; showNextform increments it after showing a card, so while
	 * form k is visible it holds k+1.
	 */
	private int formIndex = 0;
	/**
	 * Array order is the wizard order and also gives each card its name.
	 */
	private AbstractForm[] forms;
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

	public EmailLogsDialog(EmailFilesHelper model) {
		super(null, "EmailLogsDialog.Title", null);
		setCenterButtons(false);
		this.model = model;

		// Each form builds its own form model with id "EmailLogsDialog" over the same helper, so
		// committed values all land in one object.
		forms = new AbstractForm[] { new SelectEmailFileActionsForm(model), new GenerateArchiveForm(model),
				new EmailInformationForm(model), new SendingEmailForm(model) };

	}

	@Override
	protected JComponent createDialogContentPane() {
		cardPanel.setPreferredSize(new Dimension(300, 200));
		for (int i = 0; i < forms.length; i++) {
			// Cards are named "0" to "3" so showNextform can select one with
			// String.valueOf(formIndex).
			cardPanel.add(forms[i].getControl(), String.valueOf(i));
		}
		// formIndex is 0 here, so nothing is committed; form 0 is shown and formIndex becomes 1.
		showNextform();
		return cardPanel;
	}

	protected void onCancel() {

		// The finish command is hidden once the information step or the archive error card is
		// shown, so only a cancel before that point deletes the archive.
		if (getFinishCommand().isVisible()) {
			model.deleteLogsArchive();
		}
		super.onCancel();
	}

	protected boolean onFinish() {

		// Moves on only when canClose() allows it; returning false keeps the dialog open.
		if (canClose())
			showNextform();
		return false;
	}

	protected String getFinishCommandId() {

		// Called from showNextform before formIndex is incremented, so it sees the index of the
		// form being shown: forms 0 and 1 get Next, while form 2 hides the finish command and
		// relabels cancel as Finish.
		if (formIndex != 2 && formIndex < forms.length) {
			return "Button_Next";
		} else {
			getFinishCommand().setVisible(false);
			getCancelCommand().setLabel(getMessage("Button_Finish.label"));
			return "Button_Finish";
		}

	}

	private boolean showNextform() {
		if (formIndex < forms.length) {
			if (formIndex > 0) {
				AbstractForm oldForm = forms[formIndex - 1];
				// Commit comes before removing validation so the old form's values reach the
				// shared helper.
				oldForm.commit();
				removeValidatedForm(oldForm);
			}
			AbstractForm form = forms[formIndex];
			addValidatedForm(form);
			cardLayout.show(cardPanel, String.valueOf(formIndex));
			if (form instanceof Runnable) {
				showProgressBar();
				// The form runs off the event thread; GenerateArchiveForm returns to it through
				// invokeLater.
				new Thread((Runnable) form).start();
			} else {
				showButtonBar();
			}

			if (formIndex < forms.length) {
				// The label key is the command id plus ".label", e.g. "Button_Next.label".
				getFinishCommand().setLabel(getMessage(getFinishCommandId() + ".label"));
			} else {
				getFinishCommand().setLabel(getMessage(getFinishCommandId() + ".label"));
			}
			// Because of the outer guard, calls made after the last form has been shown change
			// nothing.
			formIndex++;
		}
		return false;
	}

	/************************************************************************************/
	/*
	 * Classes for each panel
	 */
	/************************************************************************************/

	private class SelectEmailFileActionsForm extends PhoenixForm {

		/**
		 * One instance is kept so hasErrors can remove exactly the message it added earlier.
		 */
		private final ValidationMessage errorMessage;

		@SuppressWarnings("unchecked")
		public SelectEmailFileActionsForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));
			String str = getMessage("EmailLogsDialog.actions.required");
			errorMessage = new DefaultValidationMessage("", Severity.ERROR, str);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.springframework.richclient.form.AbstractForm#createFormControl()
		 */
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
			builder.add(getComponentFactory().createLabel("EmailLogsDialog.selectActions.info"));
			builder.row();
			String configPrefix = "actions[EmailConfigAction]";
			// The config checkbox can be ticked only when supportedConnection is true.
			Boolean b = (Boolean) getValue(configPrefix + ".supportedConnection");
			getFormModel().getFieldMetadata(configPrefix + ".enabled").setEnabled(b);
			builder.add(configPrefix + ".enabled");

			builder.row();
			builder.add("actions[EmailLogsAction].enabled");

			builder.addHelpBorder(getTitle(), "Help_TRBLshoot_Support_Email");

			return builder.getForm();

		}

		@SuppressWarnings("unchecked")
		public boolean hasErrors() {
			Boolean oneEnabled = false;

			oneEnabled = oneEnabled || (Boolean) getValue("actions[EmailConfigAction].enabled");
			oneEnabled = oneEnabled || (Boolean) getValue("actions[EmailLogsAction].enabled");

			DefaultValidationResultsModel results = (DefaultValidationResultsModel) getFormModel()
					.getValidationResults();
			if (!oneEnabled) {
				results.removeMessage(errorMessage);
				results.addMessage(errorMessage);
			} else {
				results.removeMessage(errorMessage);
			}

			return !oneEnabled;
		}
	}

	private class GenerateArchiveForm extends PhoenixForm implements Runnable {
		private final EmailFilesHelper model;

		public GenerateArchiveForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));

			this.model = model;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.springframework.richclient.form.AbstractForm#createFormControl()
		 */
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

			builder.add(getComponentFactory().createLabel("EmailLogsDialog.creatingArchive.info"));

			builder.addHelpBorder(getTitle(), "Help_TRBLshoot_Capture");
			return builder.getForm();
		}

		/**
		 * Runs on the worker thread. On success it posts showNextform to the event thread, which
		 * opens the information form. On any exception it shows an "ERROR" card and hides the
		 * finish command, leaving cancel as the only way out, and cancel then does not delete the
		 * archive.
		 */
		public void run() {
			try {
				model.createArchive();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showNextform();
					}
				});
			} catch (Exception ex) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						cardPanel.add(FormHelper.createErrorPanel(), "ERROR");
						cardLayout.show(cardPanel, "ERROR");
						getFinishCommand().setVisible(false);
						showButtonBar();
					}
				});
			}
		}

	}

	private class EmailInformationForm extends PhoenixForm {
		public EmailInformationForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.springframework.richclient.form.AbstractForm#createFormControl()
		 */
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10");

			// "split 3" keeps the label, the hyperlink and the second label on one row.
			builder.add(componentFactory.createLabel("EmailLogsDialog.firstText.info"), "split 3");
			builder.add(new JHyperlink(getMessage("FortiCare"), getMessage("URL_Activation_Page")));
			builder.add(componentFactory.createLabel("EmailLogsDialog.SecondText.info"));
			builder.row();
			builder.add(componentFactory.createLabel("EmailLogsDialog.ThirdText.info"));
			builder.row("10");

			// The bound archiveName field takes the whole row width.
			builder.addSingle("archiveName", "growx, spanx");

			builder.addHelpBorder(getTitle(), "Help_TRBLshoot_Capture");
			return builder.getForm();
		}
	}

	private class SendingEmailForm extends PhoenixForm implements Runnable {
		public SendingEmailForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.springframework.richclient.form.AbstractForm#createFormControl()
		 */
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();

			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

			return builder.getForm();
		}

		/**
		 * Reached on the thread started by showNextform; it closes the dialog.
		 */
		public void run() {
			dispose();
		}

	}

}
