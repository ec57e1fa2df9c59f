/*
 * Runs a four-step wizard that gathers troubleshooting files into an archive and emails it, with
 * every step editing one shared EmailFilesHelper. The steps are forms stacked as cards in one
 * panel, and formIndex, the count of steps already shown, picks the next card each time the finish
 * button is pressed and canClose() allows it. Steps that implement Runnable show a progress bar
 * and do their work on a new thread: the archive step hands control back to the event thread to
 * advance, while the sending step closes the dialog itself. Cancelling asks the model to delete
 * the logs archive.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericStartableProgressDialog;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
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

public class EmailLogsDialog extends GenericStartableProgressDialog {
	/**
	 * Shared by all four forms; when the wizard advances, the previous form is committed into it
	 * so later steps see its values.
	 */
	private EmailFilesHelper model;

	/**
	 * Number of steps shown so far, which is also the card name of the next step: 1 after the
	 * first step appears, and equal to forms.length after the last.
	 */
	private int formIndex = 0;

	private AbstractForm[] forms;

	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

	public EmailLogsDialog(EmailFilesHelper model) {
		super((Frame)null, "EmailLogsDialog.Title", null);

		setCenterButtons(false);
		
		this.model = model;

		// Array order is wizard order, and each form's index becomes its card name. Only the form
		// objects are built here; their Swing controls are created later in
		// createDialogContentPane.
		forms = new AbstractForm[]{
				new SelectEmailFileActionsForm(model),
				new GenerateArchiveForm(model),
				new EmailInformationForm(model),
				new SendingEmailForm(model)
		};
	}


	@Override
	protected JComponent createDialogContentPane() {
		cardPanel.setPreferredSize(new Dimension(400, 300));
		// Cards are named "0" to "3" so showNextform can select them with
		// String.valueOf(formIndex).
		for(int i = 0; i < forms.length; i++)
			cardPanel.add(forms[i].getControl(), String.valueOf(i));
		// Shows the first step before the panel is returned, which also moves formIndex to 1
		// before the dialog appears.
		showNextform();
		return cardPanel;
	}
	
	@Override
	protected void onCancel() {
		// Asks the model to remove the logs archive before the base class handles the cancel,
		// whichever step the user is on.
		model.deleteLogsArchive();
		super.onCancel();
	}
	
	@Override
	protected boolean onFinish() {
		// Returning false keeps the dialog open, so the finish button only advances the wizard,
		// and only when canClose() passes. The dialog closes through cancel or through the sending
		// step's dispose call.
		if(canClose()) showNextform();
		return false;
	}
	
	@Override
	protected String getFinishCommandId() {
		// With four forms this gives "Button_Next" while formIndex is 0 to 3 and "Button_Finish"
		// once it reaches 4.
		if(formIndex < forms.length) return "Button_Next";
		else return "Button_Finish";
	}

	private boolean showNextform() {
		// Once all four steps have been shown, further calls do nothing.
		if(formIndex < forms.length) {
			if(formIndex > 0) {
				AbstractForm oldForm = forms[formIndex - 1];
				// Committing writes the finished step's values into the shared model, and dropping
				// it from the validated set stops its errors from gating the new step.
				oldForm.commit();
				removeValidatedForm(oldForm);
			}

			AbstractForm form = forms[formIndex];
			addValidatedForm(form);
			cardLayout.show(cardPanel, String.valueOf(formIndex));

			// Forms that do background work run on their own thread while the progress bar is shown
			if(form instanceof Runnable) {
				showProgressBar();
				// Background forms go on to the next form themselves when their work ends, handing
				// that step back to the event thread.
				new Thread((Runnable)form).start();
			} else
				showButtonBar();

			if (formIndex < forms.length) {
				// The message key is built from getFinishCommandId, for example
				// "Button_Next.label", and resolved through getMessage.
				getFinishCommand().setLabel(getMessage(getFinishCommandId() + ".label"));
			} else {
				getFinishCommand().setLabel(getMessage(getFinishCommandId() + ".label"));
			}

			// Incremented only after the card and label are set, so both used the index of the
			// step being shown.
			formIndex++;
		}
		return false;
	}

	/**
	 * Second step: shows a notice while run() builds the archive off the event thread.
	 */
	private class GenerateArchiveForm extends AbstractPhoenixForm implements Runnable {

		private final EmailFilesHelper model;

		public GenerateArchiveForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));

			this.model = model;
		}

		@Override
		protected JComponent createFormControl() {
			final BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

			builder.add(getComponentFactory().createLabel("EmailLogsDialog.creatingArchive.info"));

			builder.addHelpBorder(EmailLogsDialog.this.getTitle(), "Help_TRBLshoot_Capture");

			return builder.getForm();
		}

		@Override
		public void run() {
			try {
				model.createArchive();
				// On success the advance is posted with invokeLater because showNextform changes
				// Swing components and formIndex, which belong to the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						showNextform();
					}
				});
			} catch (Exception e) {
				// On any exception the wizard stops here: an error card replaces the progress
				// view, the finish button is hidden so the user cannot advance, and the button bar
				// returns so the dialog can still be cancelled.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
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

	/**
	 * Third step: asks for a case id, which must not be empty, and binds archiveName to a
	 * full-width field.
	 */
	private class EmailInformationForm extends AbstractPhoenixForm {
		private final ValidationMessage errorMessage;
		
		public EmailInformationForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));

			// The error text is the caseId field's display name followed by the
			// NotEmptyConstraint.label message.
			String errorText = getFormModel().getFieldFace("caseId").getDisplayName() + " " + getMessage("NotEmptyConstraint.label");
			errorMessage = new DefaultValidationMessage("caseId", Severity.ERROR, errorText);
		}

		@Override
		protected JComponent createFormControl() {
			final BindingFactory bindingFactory = getBindingFactory();
			final ComponentFactory componentFactory = getComponentFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");

			JLabel label = new JLabel(new ImageIcon(getClass().getResource("/images/icons/info.png")));
			builder.add(label, "aligny top");

			builder.add(componentFactory.createLabel("EmailLogsDialog.Info"), "spanx");
			builder.row("35");

			builder.add("caseId", "skip 1", "w 80");
			builder.row("35");

			builder.add(componentFactory.createLabel("EmailLogsDialog.AlternatePath"), "spanx");
			builder.row();

			builder.addSingle("archiveName", "growx, spanx");


			builder.addHelpBorder(EmailLogsDialog.this.getTitle(), "Help_TRBLshoot_Capture");

			return builder.getForm();
		}

		@Override
		public boolean hasErrors() {
			final String caseId = (String) getValue("caseId");
			// Only null or zero length counts as empty; a case id of " " has length 1 and passes.
			final boolean error = (caseId == null || caseId.length() == 0);
			
			DefaultValidationResultsModel results = (DefaultValidationResultsModel)getFormModel().getValidationResults();
			if (error) {
				// Removing before adding keeps repeated checks from stacking copies of the same
				// message in the results.
				results.removeMessage(errorMessage);
				results.addMessage(errorMessage);
			} else {
				results.removeMessage(errorMessage);
			}
			return error;
		}
	}

	/**
	 * First step: the user picks which actions to run, and at least one of the two must be
	 * enabled.
	 */
	private class SelectEmailFileActionsForm extends AbstractPhoenixForm {
		private final ValidationMessage errorMessage;
		
		public SelectEmailFileActionsForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));
			
			String errorText = getMessage("EmailLogsDialog.actions.required");
			// The message carries an empty property name because the rule covers both checkboxes,
			// not a single field.
			errorMessage = new DefaultValidationMessage("", Severity.ERROR, errorText);
		}

		@Override
		protected JComponent createFormControl() {
			final BindingFactory bindingFactory = getBindingFactory();
			final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");;

			builder.add(getComponentFactory().createLabel("EmailLogsDialog.selectActions.info"));
			builder.row();
			
			String configPrefix = "actions[EmailConfigAction]";
			Boolean configSupported = (Boolean) getValue(configPrefix + ".supportedConnection");
			// The config checkbox is editable only when the config action reports a supported
			// connection; otherwise it is shown disabled.
			getFormModel().getFieldMetadata(configPrefix + ".enabled").setEnabled(configSupported);

			builder.add(configPrefix + ".enabled");
			builder.row();
			builder.add("actions[EmailLogsAction].enabled");
			
			builder.addHelpBorder(EmailLogsDialog.this.getTitle(), "Help_TRBLshoot_Support_Email");
			
			return builder.getForm();
		}
		
		@Override
		public boolean hasErrors() {
			Boolean oneEnabled = false;
			// Starts false and ORs in each checkbox, so config off and logs on gives true and no
			// error, while both off gives false.
			oneEnabled = oneEnabled || (Boolean)getValue("actions[EmailConfigAction].enabled");
			oneEnabled = oneEnabled || (Boolean)getValue("actions[EmailLogsAction].enabled");

			DefaultValidationResultsModel results = (DefaultValidationResultsModel)getFormModel().getValidationResults();
			if (!oneEnabled) {
				// Same remove-then-add pattern as EmailInformationForm, so the message is held at
				// most once.
				results.removeMessage(errorMessage);
				results.addMessage(errorMessage);
			} else {
				results.removeMessage(errorMessage);
			}
			return !oneEnabled;
		}
	}

	/**
	 * Last step: shows a notice while run() sends the email and then disposes the whole dialog, so
	 * this step never calls showNextform.
	 */
	private class SendingEmailForm extends AbstractPhoenixForm implements Runnable {

		private final EmailFilesHelper model;

		public SendingEmailForm(EmailFilesHelper model) {
			super(FormModelHelper.createFormModel(model, "EmailLogsDialog"));

			this.model = model;
		}

		@Override
		protected JComponent createFormControl() {
			final BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

			builder.add(getComponentFactory().createLabel("EmailLogsDialog.sendingEmail.info"));

			builder.addHelpBorder(EmailLogsDialog.this.getTitle(), "Help_TRBLshoot_Capture");

			return builder.getForm();
		}

		@Override
		public void run() {
			model.sendEmail();
			EmailLogsDialog.this.dispose();
		}
	}
}
