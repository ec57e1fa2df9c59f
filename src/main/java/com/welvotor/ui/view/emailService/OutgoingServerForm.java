/*
 * Builds the outgoing (SMTP) server settings page on a child form model bound to
 * "system.emailConfig". A derived boolean property, "logonRequired", is computed from
 * "serverReqLogon" by AuthRequiredValueModel and kept in sync both ways: it drives the checked
 * border, the disable rule on the logon choice list, and hide rules on the POP and SMTP credential
 * panels. Unchecking writes NO_SERVER_AUTH_REQ back into "serverReqLogon", and checking with no
 * mode chosen picks IN_MAIL_SERVER. The port panel adds a button that restores port 25.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.model.EmailServerReqLogon;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class OutgoingServerForm extends PhoenixForm {

	public OutgoingServerForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, "OutgoingServerForm", "system.emailConfig")); //$NON-NLS-1$ //$NON-NLS-2$

		// The derived model is registered on this form's model only when the parent form model has
		// none under that name.
		if (!formModel.hasValueModel(AUTH_REQUIRED_PROP)) {
			ValueModel authRequiredVM = new AuthRequiredValueModel(getValueModel("serverReqLogon")); //$NON-NLS-1$
			FormHelper.addValueModelToFormModel(getFormModel(), AUTH_REQUIRED_PROP, authRequiredVM);
		}

		addComponentFilter("serverPOP",			new LimitedDigitTextComponentFilter(127)); //$NON-NLS-1$
		addComponentFilter("usernamePOP",		new LimitedDigitTextComponentFilter(31)); //$NON-NLS-1$
		addComponentFilter("passwordPOP",		new LimitedDigitTextComponentFilter(31)); //$NON-NLS-1$
		addComponentFilter("usernameSMTP", 		new LimitedDigitTextComponentFilter(127)); //$NON-NLS-1$
		addComponentFilter("passwordSMTP",		new LimitedDigitTextComponentFilter(31)); //$NON-NLS-1$

		// Ties the "serverReqLogon" list to "logonRequired" so the list is disabled while that
		// flag is false.
		addDisableRule("serverReqLogon", AUTH_REQUIRED_PROP, false); //$NON-NLS-1$
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("ins 0, flowy, fill"); //$NON-NLS-1$
		// Fixed heights of 200 and 60 keep the layout steady while the credential panels are shown
		// and hidden.
		layoutBuilder.add(createAuthenticationSettingsPanel(), "growx, h 200!"); //$NON-NLS-1$
		layoutBuilder.add(createServerPortPanel(), "growx, h 60!"); //$NON-NLS-1$
		return layoutBuilder.getPanel();
	}

	@SuppressWarnings("unchecked")
	private JComponent createAuthenticationSettingsPanel() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10"); //$NON-NLS-1$
		Map<String, Object> context = new HashMap<String, Object>();
		// Only two modes are offered as radio items; the third, NO_SERVER_AUTH_REQ, is expressed
		// by unchecking the border's checkbox instead.
		context.put("selectableItems", new Object[] {EmailServerReqLogon.SMTP_LOGON_INFO, EmailServerReqLogon.IN_MAIL_SERVER}); //$NON-NLS-1$
		context.put("renderer", new TranslatedRadioButtonListRender()); //$NON-NLS-1$
		// The flag's name matches the case here: the bound property may hold NO_SERVER_AUTH_REQ,
		// which is not among the offered items.
		context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", true); //$NON-NLS-1$
		Binding binding = bindingFactory.createBinding(JList.class, "serverReqLogon", context); //$NON-NLS-1$
		builder.addSingle(binding);

		builder.row();

		JComponent popAuthComp = createPOPLoginPanel();
		// The POP panel has hide rules for "logonRequired" equal to false and for the
		// SMTP_LOGON_INFO mode, so it is left visible for IN_MAIL_SERVER.
		addHideRule(AUTH_REQUIRED_PROP, false, popAuthComp);
		addHideRule("serverReqLogon", EmailServerReqLogon.SMTP_LOGON_INFO, popAuthComp); //$NON-NLS-1$
		// "hidemode 3" makes a hidden panel take no space, so the visible one moves up.
		builder.add(popAuthComp, "hidemode 3, grow"); //$NON-NLS-1$

		builder.row();

		JComponent smtpAuthComp = createSMTPLoginPanel();
		// Mirror of the POP panel: hide rules for "logonRequired" false and for IN_MAIL_SERVER
		// leave it visible only for SMTP_LOGON_INFO.
		addHideRule(AUTH_REQUIRED_PROP, false, smtpAuthComp);
		addHideRule("serverReqLogon", EmailServerReqLogon.IN_MAIL_SERVER, smtpAuthComp); //$NON-NLS-1$
		builder.add(smtpAuthComp, "hidemode 3, grow"); //$NON-NLS-1$

		// The border's checkbox is bound to "logonRequired", so toggling it goes through
		// AuthRequiredValueModel.setValue.
		builder.addCheckedBorder(AUTH_REQUIRED_PROP, "Help_Email_OutAuth"); //$NON-NLS-1$
		return builder.getForm();
	}

	@SuppressWarnings("unchecked")
	private JPanel createPOPLoginPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10"); //$NON-NLS-1$
		builder.add("serverPOP"); //$NON-NLS-1$
		builder.row();
		builder.add("usernamePOP"); //$NON-NLS-1$
		builder.row();
		builder.add("passwordPOP"); //$NON-NLS-1$
		return builder.getForm();
	}

	@SuppressWarnings("unchecked")
	private JPanel createSMTPLoginPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10"); //$NON-NLS-1$
		builder.add("usernameSMTP"); //$NON-NLS-1$
		builder.row();
		builder.add("passwordSMTP"); //$NON-NLS-1$
		return builder.getForm();
	}

	@SuppressWarnings("unchecked")
	private JComponent createServerPortPanel() {
		final ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10"); //$NON-NLS-1$
		builder.add("portSMTP"); //$NON-NLS-1$
		final JButton defaultsBtn = componentFactory.createButton("email.outgoingserver.defaults"); //$NON-NLS-1$
		defaultsBtn.setOpaque(false);
		defaultsBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Writes 25, the standard SMTP port, into the bound property.
				getValueModel("portSMTP").setValue(25); //$NON-NLS-1$
			}
		});

		builder.add(defaultsBtn);
		builder.addHelpBorder("EMAIL_MoreSettings_ServerPortNumber_title", "Help_Email_OutServerPort"); //$NON-NLS-1$ //$NON-NLS-2$
		return builder.getForm();
	}

	/**
	 * Name of the derived property; it is not a property of the email configuration object.
	 */
	private static final String AUTH_REQUIRED_PROP = "logonRequired"; //$NON-NLS-1$

	/**
	 * Boolean view of "serverReqLogon": true whenever the mode is anything other than
	 * NO_SERVER_AUTH_REQ.
	 */
	private static class AuthRequiredValueModel extends AbstractValueModel {
		@SuppressWarnings("hiding")
		private final ValueModel serverReqLogonVM;

		/**
		 * Cached flag returned by getValue; the constructor sets it from the current mode.
		 */
		private boolean value = false;

		public AuthRequiredValueModel(ValueModel serverReqLogonVM) {
			this.serverReqLogonVM = serverReqLogonVM;
			this.serverReqLogonVM.addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Keeps the flag current when the mode is changed elsewhere, for example by
					// the radio list.
					setValue(isAuthRequired());
				}
			});
			setValue(isAuthRequired());
		}

		private boolean isAuthRequired() {
			// Identity comparison on the enum constant, so a null mode also counts as auth
			// required.
			return (serverReqLogonVM.getValue() != EmailServerReqLogon.NO_SERVER_AUTH_REQ);
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public void setValue(Object newValue) {
			Object oldValue = value;
			// Any value other than Boolean.TRUE, null included, is stored as false.
			value = Boolean.TRUE.equals(newValue);

			// Trace, checking the box while the mode is NO_SERVER_AUTH_REQ: value goes from false
			// to true, isAuthRequired() is false, so the mode becomes IN_MAIL_SERVER. The listener
			// then calls setValue(true), and with the old value already true it finds no change,
			// which ends the loop before the event fires.
			if (hasValueChanged(oldValue, newValue)) {
				if (!value) {
					serverReqLogonVM.setValue(EmailServerReqLogon.NO_SERVER_AUTH_REQ);
				} else if (!isAuthRequired()) {
					serverReqLogonVM.setValue(EmailServerReqLogon.IN_MAIL_SERVER);
				}
				fireValueChange(oldValue, value);
			}
		}
	}
}
