/*
 * Builds the trunk port form: a ports panel bound to the SIP and RTP port properties, and below it
 * a proxy panel with the proxy field and a button for the shared change-proxy command. Validation
 * is set up in the constructor, so it applies as soon as the form exists. Each port must be
 * non-empty, free of port conflicts, and limited by an input filter to 1..65535.
 */
package com.welvotor.ui.commands.optionsMenu.voipTrunking;

import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PortConflictConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.portConflict.PortInfo;

import java.util.Properties;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoIPTrunkingForm extends PhoenixForm {

	public VoIPTrunkingForm(FormModel formModel) {
		super(formModel);

		// The port descriptors take the port values read when the form is built. The casts expect
		// both properties to hold Integer values.
		PortInfo sipPortInfo = new PortInfo("SIP", (Integer)getValue("voIPSys.trunkSipPort"), PortInfo.Protocol.UDP);
		PortInfo rtpPortInfo = new PortInfo("RTPWAN", (Integer)getValue("voIPSys.trunkRtpPort"), PortInfo.Protocol.UDP);
		// The SIP check is given the RTP property and the RTP check is given the SIP property, so
		// each port's conflict check also knows about its sibling trunk port.
		Properties otherPropsforSip = new Properties();
		otherPropsforSip.setProperty("voIPSys.trunkRtpPort", "trunkRtpPort");
		Properties otherPropsforRtp = new Properties();
		otherPropsforRtp.setProperty("voIPSys.trunkSipPort", "trunkSipPort");

		// Each port gets its empty check registered before its conflict check.
		addValidation(new NotEmptyConstraint("voIPSys.trunkSipPort"));
		addValidation(new PortConflictConstraint("voIPSys.trunkSipPort", sipPortInfo, true, otherPropsforSip));
		addValidation(new NotEmptyConstraint("voIPSys.trunkRtpPort"));
		addValidation(new PortConflictConstraint("voIPSys.trunkRtpPort", rtpPortInfo, true, otherPropsforRtp));

		// Limits typed values to the valid UDP port range, so 0 or 70000 cannot be entered.
		addComponentFilter("voIPSys.trunkSipPort", new LimitedValueNumberTextComponentFilter(1, 65535));
		addComponentFilter("voIPSys.trunkRtpPort", new LimitedValueNumberTextComponentFilter(1, 65535));
	}

	@Override
	protected JComponent createFormControl() {

		// "sgx 1" puts both panels in one size group, so the ports and proxy panels share the same
		// width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		builder.add(createPortsPanel(), "sgx 1, growx");
		builder.row();
		builder.add(createProxyPanel(), "sgx 1, growx");
		builder.row();
		return builder.getPanel();
	}

	private JComponent createProxyPanel() {
		// Requires an active window. The proxy button reuses the command registered under
		// "changeProxyCommand", and the cast expects it to be an AbstractCommand.
		CommandManager commandManager = getActiveWindow().getCommandManager();
		BindingFactory bindingFactory = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
				"ins 10", // Layout Constraints
				"[][]20[]"); // Column Constraints
		builder.add(getComponentFactory().createLabel("IP_ProxyUnit"), "right");
		builder.addSingle("system.ipConfig.proxy");
		AbstractCommand changeProxyCommand = (AbstractCommand) commandManager.getCommand("changeProxyCommand");
		builder.add(changeProxyCommand.createButton(), "wmin button");
		builder.addHelpBorder("ipconfiguration.proxy.title", "Help_IPCfg_TSProxy");

		return builder.getForm();
	}
	
	private JComponent createPortsPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory )getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		
		builder.add("voIPSys.trunkSipPort",  
				"w 50"); // Width.
		builder.row();
		builder.add("voIPSys.trunkRtpPort",  
				"w 50"); // Width.
		
		builder.addHelpBorder("OPT_VoIP_PanelTitle2", "Help_Options_VOIPTrunks_PORTS");
		
		return builder.getForm();
	}



}
