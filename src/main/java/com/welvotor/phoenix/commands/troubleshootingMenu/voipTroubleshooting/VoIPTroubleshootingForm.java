/*
 * Builds the VoIP troubleshooting form over a VoIPTroubleshooting model as stacked panels: SIP and
 * RTP ports, server registration interval, the UPnP switch and, when an HTTP address is known, a
 * link for checking a blocked address. Fields bind to model properties by name through the form
 * model created in the constructor. Every panel carries a help border pointing to the same help
 * topic.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting;

import com.welvotor.phoenix.commands.optionsMenu.voipTrunking.RegistrationInterval;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.HTMLWindowDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoIPTroubleshootingForm extends AbstractPhoenixForm {

	public VoIPTroubleshootingForm(VoIPTroubleshooting model) {
		super(FormModelHelper.createFormModel(model, "VoIPTroubleshootingForm"));
	}

	@Override
	protected JComponent createFormControl() {
		// sgx 1 puts every panel in one horizontal size group, so all panels share the same width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		builder.add(createPortsPanel(), "growx, sgx 1");
		builder.row();
		builder.add(createServerRegPanel(), "growx, sgx 1");
		builder.row();
		builder.add(createUPNPPanel(), "growx, sgx 1");
		builder.row();
		// Read from the form model when the control is built; the loader sets the address only in
		// system mode, so otherwise the fourth panel is left out.
		if(getValue("httpIPAddress") != null) {
			builder.add(createBlockedPanel(), "growx, sgx 1");
		}

		return builder.getPanel();
	}

	private JComponent createPortsPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add("sipPort", null, "w 50");
		builder.row();
		builder.add("rtpPort", null, "w 50");
		builder.addHelpBorder("VoIPTroubleshootingForm.Panel1", "Help_TRBLshoot_VOIP");
		return builder.getForm();
	}

	private JComponent createServerRegPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(new JLabel(getMessage("VoIPTroubleshootingForm.Label2")), "spanx 2");
		builder.row();
		// The combo lists every RegistrationInterval constant, and the renderer set on its control
		// replaces the default display of each constant.
		Binding binding = bindingFactory.createBoundComboBox("serverRegInterval", RegistrationInterval.values());
		((JComboBox)binding.getControl()).setRenderer(new PropertiesListRenderer());
		builder.add(binding);
		builder.addHelpBorder("VoIPTroubleshootingForm.Panel2", "Help_TRBLshoot_VOIP");
		return builder.getForm();
	}

	private JComponent createUPNPPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add("upnpEnabled");
		builder.addHelpBorder("VoIPTroubleshootingForm.Panel3", "Help_TRBLshoot_VOIP");
		return builder.getForm();
	}

	private JComponent createBlockedPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		final String key = getMessage("VoIPTroubleshootingForm.blockedIP.url");
		// The message is used as a MessageFormat pattern: {0} receives the address and {1} the
		// port, so address A and port P turn the pattern {0}:{1} into A:P. The port is a String,
		// so 8080 stays 8080 with no grouping separator. The URL is fixed when the panel is built,
		// and later model edits do not change it.
		final String url = MessageFormat.format(key, new Object[] {getValue("httpIPAddress"), getValue("httpPort")});
		
		
		builder.add(new JHyperlink(getMessage("VoIPTroubleshootingForm.blockedIP.label"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click opens a new HTMLWindowDialog on the URL captured above, which is why
				// key and url are final.
				new HTMLWindowDialog(url).showDialog();
			}
		}));
		builder.addHelpBorder("VoIPTroubleshootingForm.Panel4", "Help_TRBLshoot_VOIP");
		return builder.getForm();
	}
}
