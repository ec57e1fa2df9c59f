/*
 * Builds the VoIP troubleshooting form from stacked panels for the trunk ports, the SIP server
 * registration interval, the UPnP switch, the WAN IP checker and, when a host and HTTP port were
 * given, a link to the blocked-IP page. The constructor registers all validation, input filters
 * and disable rules on the form model before any control exists. It reads the current SIP and RTP
 * port values once to build the port descriptions that the conflict checks use, and both ports
 * must be non-empty.
 */
package com.welvotor.ui.commands.troubleshootingMenu.voipTroubleshooting;

import com.welvotor.model.WanIpType;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PortConflictConstraint;
import com.welvotor.ui.dialog.HTMLWindowDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.portConflict.PortInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.BindingFactory;

public class VoIPTroubleshootingForm extends PhoenixForm {

	protected static final String DEFAULT_CHECKER = "checkip.pbxvendor.example";
	/**
	 * Host and HTTP port of the live system; both are null when built by the one-argument
	 * constructor, which hides the blocked-IP panel.
	 */
	private final String ipAddress;
	private final String httpPort;

	public VoIPTroubleshootingForm(FormModel formModel) {
		this(formModel, null, null);
	}

	public VoIPTroubleshootingForm(FormModel formModel, String ipAddress, String httpPort) {
		super(formModel);

		this.ipAddress = ipAddress;
		this.httpPort = httpPort;

		// Port values are read once here, so these PortInfo objects carry the values current at
		// construction; both are described as UDP.
		PortInfo sipPortInfo = new PortInfo("SIP",
				(Integer) getValue("voIPSys.trunkSipPort"),
				PortInfo.Protocol.UDP);

		PortInfo rtpPortInfo = new PortInfo("RTPWAN",
				(Integer) getValue("voIPSys.trunkRtpPort"),
				PortInfo.Protocol.UDP);

		// Each conflict constraint is given a Properties naming the other trunk port property,
		// with that name as both key and value.
		Properties otherPropsforSip = new Properties();
		otherPropsforSip.setProperty("voIPSys.trunkRtpPort",
				"voIPSys.trunkRtpPort");

		Properties otherPropsforRtp = new Properties();
		otherPropsforRtp.setProperty("voIPSys.trunkSipPort",
				"voIPSys.trunkSipPort");
		
		addValidation(new NotEmptyConstraint("voIPSys.trunkSipPort"));
		addValidation(new PortConflictConstraint("voIPSys.trunkSipPort",
				sipPortInfo, true, otherPropsforSip));
				
		addValidation(new NotEmptyConstraint("voIPSys.trunkRtpPort"));
		addValidation(new PortConflictConstraint("voIPSys.trunkRtpPort",
				rtpPortInfo, true, otherPropsforRtp));

		// Typed input is restricted to numbers in the UDP port range 1 to 65535.
		addComponentFilter("voIPSys.trunkSipPort",
				new LimitedValueNumberTextComponentFilter(1, 65535));
		addComponentFilter("voIPSys.trunkRtpPort",
				new LimitedValueNumberTextComponentFilter(1, 65535));
		
		// The WAN IP checker field is disabled while the WAN IP type is STATIC; its default button
		// gets the same rule when the panel is built.
		addDisableRule("system.ipConfig.wanIpChecker", "system.ipConfig.wanIpType", WanIpType.STATIC);
	}

	protected JComponent createFormControl() {
		// Every panel joins size group 1, so all panels share one width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");

		builder.add(createPortsPanel(), "growx, sgx 1");
		builder.row();
		builder.add(createServerRegPanel(), "growx, sgx 1");
		builder.row();
		builder.add(createUPNPPanel(), "growx, sgx 1");
		builder.row();
		builder.add(createWANIpCheckerPanel(), "growx, sgx 1");
		builder.row();
		// Only the live-system path of the command supplies both values.
		if(ipAddress != null && httpPort != null) {
			builder.add(createBlockedPanel(), "growx, sgx 1");
		}

		return builder.getPanel();
	}

	private JComponent createPortsPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "gapy 10");

		builder.add("voIPSys.trunkSipPort", "w 50");
		builder.row();
		builder.add("voIPSys.trunkRtpPort", "w 50");

		builder.addHelpBorder("VoIPTroubleshootingForm.Panel1",
				"Help_TRBLshoot_VOIP");

		return builder.getForm();
	}

	private JComponent createServerRegPanel() {

		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				bindingFactory, "gapy 10");

		builder.add(componentFactory
				.createLabel("VoIPTroubleshootingForm.Label2"), "spanx");
		
		builder.row();

		builder.add("voIPSys.sipServerRegistrationInterval");

		builder.addHelpBorder("VoIPTroubleshootingForm.Panel2",
				"Help_TRBLshoot_VOIP");

		return builder.getForm();
	}

	private JComponent createUPNPPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "gapy 10");

		builder.add("voIPSys.upnpEnabled");

		builder.addHelpBorder("VoIPTroubleshootingForm.Panel3",
				"Help_TRBLshoot_VOIP");

		return builder.getForm();
	}
	
	private JComponent createBlockedPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "gapy 10");

		// The URL is built only when the link is clicked, by filling the host and port into the
		// blocked-IP URL message, and is opened in an HTML window.
		builder.add(new JHyperlink(getMessage("VoIPTroubleshootingForm.blockedIP.label"), new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String url = getMessage("VoIPTroubleshootingForm.blockedIP.url", new Object[] {ipAddress, httpPort});
				new HTMLWindowDialog(url).showDialog();

			}
		}));

		builder.addHelpBorder("VoIPTroubleshootingForm.Panel4",
				"Help_TRBLshoot_VOIP");

		return builder.getForm();
	}
	
	private JComponent createWANIpCheckerPanel() {		
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				getBindingFactory(), "gapy 10");
		
		ComponentFactory componentFactory = getComponentFactory();

		builder.add(
				componentFactory.createLabel("IP_WanAddrChecker"),
				"right");
		builder.addSingle("system.ipConfig.wanIpChecker");
		// The button writes DEFAULT_CHECKER straight into the checker's value model, replacing
		// whatever was typed, and is disabled with the field while the WAN IP type is STATIC.
		final JButton defaultWanChecker = componentFactory.createButton("ipconfiguration.defaultButton.label");
		this.addDisableRule("system.ipConfig.wanIpType", WanIpType.STATIC, defaultWanChecker);
		
		defaultWanChecker.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getFormModel().getValueModel("system.ipConfig.wanIpChecker").setValue(DEFAULT_CHECKER);
			}
		});
		
		// skip leaves the label cell empty, so the button lines up under the checker field.
		builder.add(defaultWanChecker, "skip");

		builder.addHelpBorder("VoIPTroubleshootingForm.Panel5",
				"Help_TRBLshoot_VOIP");

		return builder.getForm();
	}
	

}
