/*
 * Form for the email server settings: a dedicated address field across the top, outgoing and
 * incoming server panels side by side, and a button for the test command taken from the window's
 * command manager. Each server panel has a button that opens a further settings dialog on this
 * form's own model, so the dialog edits the same values. The incoming side is tied to the
 * deleteSaveEnabled property, which gates the POP server field and the incoming settings button
 * and supplies that panel's checked border.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.ui.component.filter.EmailTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.constraints.EmailAddressConstraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class EmailServerSettingsForm extends PhoenixForm {
	public EmailServerSettingsForm(FormModel formModel) {
		super(formModel);

		// The dedicated address is checked only when it is filled in. Its filters, like those on
		// both server name fields, use the same 127 as the constraint.
		addValidation(new IfNotEmptyConstraint(new EmailAddressConstraint("system.emailConfig.dedicatedEmailAddress", 127)));
		// Disable rule linking the serverPOP field to the deleteSaveEnabled property, with false
		// as its third argument.
		addDisableRule("system.emailConfig.serverPOP", "system.emailConfig.deleteSaveEnabled", false);
		addComponentFilter("system.emailConfig.dedicatedEmailAddress", new EmailTextComponentFilter());
		addComponentFilter("system.emailConfig.dedicatedEmailAddress", new LimitedDigitTextComponentFilter(127));
		addComponentFilter("system.emailConfig.outSMTP", new LimitedDigitTextComponentFilter(127));
		addComponentFilter("system.emailConfig.serverPOP", new LimitedDigitTextComponentFilter(127));

	}

	@Override
	protected JComponent createFormControl() {
		CommandManager commandManager = getActiveWindow().getCommandManager();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill, ins 10, gapy 10", "[]10[]");

		builder.add("system.emailConfig.dedicatedEmailAddress", "split 2, spanx", "pushx");
		builder.row();
		// sgy1 puts both panels in one vertical size group so they share a height, and each panel
		// takes half the width.
		builder.add(createOutgoingServerPanel(), "sgy1, w 50%");
		builder.add(createIncomingServerPanel(), "sgy1, w 50%");
		builder.row();
		// The command is looked up by id, so a command registered as testEmailAccountCommand must
		// exist in the active window's command manager. skip 1 places the button under the
		// incoming panel, aligned right.
		AbstractCommand testEmailCommand = (AbstractCommand) commandManager.getCommand("testEmailAccountCommand");
		builder.add(testEmailCommand.createButton(), "skip 1, right, wmin button");

		builder.addHelpBorder("email.serversettings.title", "Help_Email_Server");

		return builder.getForm();
	}

	private JComponent createOutgoingServerPanel() {
		ComponentFactory componentFactory = getComponentFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill, ins 10, gapy 10lp");

		builder.add(componentFactory.createLabel("EMAIL_OutgoingServer_main_label"), "spanx, top, pushy");
		builder.row();
		builder.add("system.emailConfig.outSMTP", "growx");
		builder.row();

		JButton settingsButton = componentFactory.createButton("email.moresettings");
		settingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The model is captured here, before the dialog is built, so the dialog's
				// createFormModel returns this form's model and the dialog's form binds to it.
				final ValidatingFormModel formModel = getFormModel();
				AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("EMAIL_MoreSettingsDialog_Outgoing_title") {
					@Override
					protected ValidatingFormModel createFormModel() {
						return formModel;
					}

					@Override
					protected Form createForm() {
						return new OutgoingServerForm(getFormModel());
					}
				});
			}
		});
		builder.add(settingsButton, "right, spanx");

		builder.addHelpBorder("email.outgoingserver.title", "Help_Email_OutServerPort");
		return builder.getForm();
	}

	private JComponent createIncomingServerPanel() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill, ins 10, gapy 10");

		builder.add(componentFactory.createLabel("EMAIL_IncomingServer_main_label"), "spanx, top, pushy");
		builder.row();
		builder.add("system.emailConfig.serverPOP", "growx");
		builder.row();

		JButton settingsButton = componentFactory.createButton("email.moresettings");
		settingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				final ValidatingFormModel formModel = getFormModel();
				AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("EMAIL_MoreSettingsDialog_Incoming_title") {
					@Override
					protected ValidatingFormModel createFormModel() {
						return formModel;
					}

					@Override
					protected Form createForm() {
						return new IncomingServerForm(getFormModel());
					}
				});
			}
		});
		// The incoming settings button follows the same deleteSaveEnabled property as the POP
		// server field.
		addDisableRule("system.emailConfig.deleteSaveEnabled", false, settingsButton);
		builder.add(settingsButton, "right, spanx");

		// Unlike the outgoing panel's plain help border, this panel gets a checked border on
		// deleteSaveEnabled.
		builder.addCheckedBorder("system.emailConfig.deleteSaveEnabled", "Help_Email_InServerOptions", "email.incomingserver.title");
		return builder.getForm();
	}

}
