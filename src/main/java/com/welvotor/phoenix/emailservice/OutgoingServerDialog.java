/*
 * Builds the dialog for the outgoing SMTP server, made of an authentication section and a port
 * section. In the authentication section, two radio buttons choose between SMTP and POP3
 * credentials. toggleServerControls keeps this section consistent with two model values,
 * logonRequired and smtpAuth: it shows at most one login panel and enables only that panel's
 * fields. It runs once for each value while the section is built, then again from listeners on the
 * SMTP radio button and on the logonRequired value. The radio buttons, both login panels and the
 * component lists must exist before the first toggle call, because the toggle uses all of them.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class OutgoingServerDialog extends ApplicationDialog {

	private static final Log LOG = LogFactory.getLog(OutgoingServerDialog.class);

	private final SwingBindingFactory bindingFactory;

	private final FormModel formModel;

	/**
	 * Kept as fields because toggleServerControls enables, disables and selects them after the
	 * panel is built.
	 */
	private JRadioButton pop3AuthControl;
	private JRadioButton smtpAuthControl;

	private JPanel popLoginPanel;
	private JPanel smtpLoginPanel;

	/**
	 * Each list collects both components returned for every property bound in the matching login
	 * panel, and toggleServerControls enables or disables a list as a group.
	 */
	private final List<JComponent> popComponents = new LinkedList<JComponent>();
	private final List<JComponent> smtpComponents = new LinkedList<JComponent>();

	public OutgoingServerDialog(FormModel formModel) {
		this.formModel = formModel;
		this.bindingFactory = new SwingBindingFactory(formModel);
		setTitle(getMessage("EMAIL_MoreSettingsDialog_Outgoing_title"));
	}

	@Override
	protected JComponent createDialogContentPane() {

		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 0 0 0 0, wrap 1, fill");

		// The exclamation mark fixes each height, so hiding or showing a login panel does not
		// change the section's size.
		layoutBuilder.add(createAuthenticationSettingsPanel(), "growx, h 200lp!");
		layoutBuilder.add(createServerPortPanel(), "growx, h 60lp!");

		return layoutBuilder.getPanel();
	}

	private JComponent createAuthenticationSettingsPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		// Grouping makes the two radio buttons mutually exclusive, so selecting one deselects the
		// other.
		ButtonGroup btnGroup = new ButtonGroup();

		Binding smtpAuth = bindingFactory.bindControl(new JRadioButton(), "smtpAuth");
		formBuilder.add(smtpAuth);
		smtpAuthControl = (JRadioButton) smtpAuth.getControl();
		btnGroup.add(smtpAuthControl);

		formBuilder.row();

		Binding pop3Auth = bindingFactory.bindControl(new JRadioButton(), "pop3Auth");
		formBuilder.add(pop3Auth);
		pop3AuthControl = (JRadioButton) pop3Auth.getControl();
		btnGroup.add(pop3AuthControl);

		formBuilder.row();

		popLoginPanel = createPOPLoginPanel();
		smtpLoginPanel = createSMTPLoginPanel();
		// Both login panels share one area, and with hidemode 3 a hidden panel takes no space, so
		// only the visible one occupies it.
		formBuilder.add(popLoginPanel, "hidemode 3, growx, growy, wrap");
		formBuilder.add(smtpLoginPanel, "hidemode 3, growx, growy, wrap");

		// Both values are unboxed, so logonRequired and smtpAuth must hold non-null Booleans when
		// the dialog is built.
		boolean checked = (Boolean) formModel.getValueModel("logonRequired").getValue();
		toggleServerControls(0, checked);

		checked = (Boolean) formModel.getValueModel("smtpAuth").getValue();
		toggleServerControls(1, checked);
		// Selecting the SMTP button from the stored value comes after the toggles, so it overrides
		// the POP3 selection that the first toggle makes when no logon is required.
		smtpAuthControl.setSelected(checked);

		smtpAuthControl.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent evt) {
				// Fires on both selection and deselection, and deselection happens whenever the
				// POP3 button is chosen, so reading isSelected covers both cases.
				toggleServerControls(1, smtpAuthControl.isSelected());
			}
		});

		formModel.getValueModel("logonRequired").addValueChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				toggleServerControls(0, (Boolean)evt.getNewValue());
			}
		});

		formBuilder.addCheckedBorder("logonRequired", "Help_Email_OutAuth");

		return formBuilder.getForm();
	}

	/**
	 * change says which value is passed in, 0 for logonRequired and 1 for smtpAuth, and the other
	 * value is read from the form model, so the caller's fresh value takes precedence. Example:
	 * change 1 with value false while logonRequired is true gives pop3Auth true, so the POP panel
	 * shows with its fields enabled and the SMTP panel hides with its fields disabled.
	 */
	private void toggleServerControls(int change, boolean value) {

		boolean logonRequired = change == 0 ? value : (Boolean) formModel.getValueModel("logonRequired").getValue();
		boolean smtpAuth = change == 1 ? value : (Boolean) formModel.getValueModel("smtpAuth").getValue();
		boolean pop3Auth = !smtpAuth;

		// Disable fields and auth options if no logon required
		smtpAuthControl.setEnabled(logonRequired);
		pop3AuthControl.setEnabled(logonRequired);

		if (!logonRequired) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("LOGON NOT REQUIRED");
			}
			// Without a logon, the POP3 button is selected and both panels hide, and neither
			// branch below runs, because both require logonRequired.
			pop3AuthControl.setSelected(true);

			popLoginPanel.setVisible(false);
			smtpLoginPanel.setVisible(false);
		}

		if (smtpAuth && logonRequired) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("SMTP LOGON REQUIRED");
			}
			smtpLoginPanel.setVisible(true);
			popLoginPanel.setVisible(false);

			for (JComponent component : smtpComponents) {
				component.setEnabled(true);
			}
			for (JComponent component : popComponents) {
				component.setEnabled(false);
			}
		} else if (pop3Auth && logonRequired) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("POP3 LOGON REQUIRED");
			}
			smtpLoginPanel.setVisible(false);
			popLoginPanel.setVisible(true);

			for (JComponent component : smtpComponents) {
				component.setEnabled(false);
			}
			for (JComponent component : popComponents) {
				component.setEnabled(true);
			}
		}

	}

	private JPanel createPOPLoginPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		// Both components that add returns for each property are recorded, so the whole POP panel
		// can be enabled or disabled as a group.
		JComponent components[] = formBuilder.add("serverPOP", "right", "wrap");
		popComponents.add(components[0]);
		popComponents.add(components[1]);

		components = formBuilder.add("usernamePOP", "right", "wrap");
		popComponents.add(components[0]);
		popComponents.add(components[1]);

		components = formBuilder.add("passwordPOP", "right", "wrap");
		popComponents.add(components[0]);
		popComponents.add(components[1]);

		return formBuilder.getForm();
	}

	private JPanel createSMTPLoginPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		JComponent components[] = formBuilder.add("usernameSMTP", "right", "wrap");
		smtpComponents.add(components[0]);
		smtpComponents.add(components[1]);

		components = formBuilder.add("passwordSMTP", "right", "wrap");
		smtpComponents.add(components[0]);
		smtpComponents.add(components[1]);

		return formBuilder.getForm();
	}

	private JComponent createServerPortPanel() {

		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10lp");

		formBuilder.add("portSMTP", null, "w 40lp!");

		JButton defaultsBtn = new JButton(getMessage("email.outgoingserver.defaults"));
		defaultsBtn.setOpaque(false);
		defaultsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Writes the standard SMTP port 25 as a string, which is the type portSMTP has in
				// the loader's descriptor table.
				formModel.getValueModel("portSMTP").setValue("25");
			}
		});
		formBuilder.add(defaultsBtn);

		formBuilder.addHelpBorder("EMAIL_MoreSettings_ServerPortNumber_title", "Help_Email_OutServerPort");

		return formBuilder.getForm();
	}

	@Override
	protected void onCancel() {
		// Reverting the shared form model discards the dialog's edits, including radio and login
		// field changes, before the base class handles the cancel.
		formModel.revert();
		super.onCancel();
	}

	@Override
	protected boolean onFinish() {

		// Returning true closes the dialog, leaving the edited values in the form model.
		return true;
	}
}
