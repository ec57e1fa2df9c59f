/*
 * Builds the settings dialog for the incoming POP mail server on top of a form model shared with
 * its caller. Three stacked panels bind the POP login, the POP port and the polling options, and
 * every control reads and writes that shared model directly. Finishing keeps the edits in the
 * model, while cancelling reverts it.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.common.model.Interval;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class IncomingServerDialog extends ApplicationDialog {

	private final SwingBindingFactory bindingFactory;

	private final FormModel formModel;

	public IncomingServerDialog(FormModel formModel) {
		this.formModel = formModel;
		// The binding factory is tied to the shared form model, so each control built below edits
		// that model rather than a copy.
		this.bindingFactory = new SwingBindingFactory(formModel);
		setTitle(getMessage("EMAIL_MoreSettingsDialog_Incoming_title"));
	}

	@Override
	protected JComponent createDialogContentPane() {

		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 0 0 0 0, wrap 1, gapy 15lp");

		layoutBuilder.add(createAuthenticationPanel(), "growx");
		layoutBuilder.add(createPortNumberPanel(), "growx");
		layoutBuilder.add(createServerOptionsPanel(), "growx");

		return layoutBuilder.getPanel();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
		// Cancel discards the dialog's edits by reverting the shared form model after the base
		// class has handled the cancel.
		formModel.revert();
	}

	@Override
	protected boolean onFinish() {

		// Returning true lets the dialog close, leaving the edited values in the form model
		// without committing them here.
		return true;
	}

	private JPanel createAuthenticationPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		formBuilder.add("usernamePOP", "right", "");
		formBuilder.row();

		formBuilder.add("passwordPOP", "right", "");

		formBuilder.addHelpBorder("EMAIL_IncomingServer_Dialog_Authentication_title", "Help_Email_InAuth");

		return formBuilder.getForm();
	}

	private JPanel createPortNumberPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		formBuilder.add("portPOP", "right", "w 40lp!");

		JButton defaultsBtn = new JButton(getMessage("email.outgoingserver.defaults"));
		defaultsBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes the standard POP3 port 110 as a string, which is the type portPOP has in
				// the loader's descriptor table.
				formModel.getValueModel("portPOP").setValue("110");
			}
		});
		defaultsBtn.setOpaque(false);
		formBuilder.add(defaultsBtn);

		formBuilder.addHelpBorder("EMAIL_MoreSettings_ServerPortNumber_title", "Help_Email_InServerPort");

		return formBuilder.getForm();
	}

	private JPanel createServerOptionsPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		// Interval
		JComboBox intervalBox = new JComboBox(Interval.popIntervals());
		// Setting the row count to the number of intervals lets the whole list drop down without a
		// scrollbar.
		intervalBox.setMaximumRowCount(Interval.popIntervals().length);
		intervalBox.setRenderer(new DisplayValueProviderListRenderer());
		// The combo box is built by hand so it can use the POP interval list and the display
		// renderer, then bound so that a selection writes requestInterval.
		bindingFactory.bindControl(intervalBox, "requestInterval");

		formBuilder.add(formBuilder.createLabelFor("requestInterval"));
		formBuilder.add(intervalBox);
		formBuilder.row();

		formBuilder.add("deleteUnrecognized");

		formBuilder.addHelpBorder("EMAIL_IncomingServer_Options_title", "Help_Email_InServerOptions");

		return formBuilder.getForm();
	}
}
