/*
 * Lays out and validates the VoIP trunk settings: a registration interval field and two port
 * fields for SIP and RTP. The constructor reads the current port values from the form model to
 * build UDP PortInfo descriptors. It then registers a non-empty constraint, a port conflict
 * constraint and a 1–65535 input filter for each port. createFormControl stacks two help-bordered
 * panels built by the private helpers.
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
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoIPTrunkingForm extends PhoenixForm {

	public VoIPTrunkingForm(FormModel formModel) {
		super(formModel);
		// The port values are read once, as Integer, at construction, so each PortInfo holds the
		// value loaded when the form was built.
		PortInfo sipPortInfo = new PortInfo("SIP", (Integer) getValue("trunkSipPort"), PortInfo.Protocol.UDP);
		PortInfo rtpPortInfo = new PortInfo("RTPWAN", (Integer) getValue("trunkRtpPort"), PortInfo.Protocol.UDP);

		// Each conflict constraint gets the other port's property name as an extra entry: the SIP
		// check names trunkRtpPort and the RTP check names trunkSipPort.
		Properties otherPropsforSip = new Properties();
		otherPropsforSip.setProperty("trunkRtpPort", "trunkRtpPort");

		Properties otherPropsforRtp = new Properties();
		otherPropsforRtp.setProperty("trunkSipPort", "trunkSipPort");

		addValidation(new NotEmptyConstraint("trunkSipPort"));
		addValidation(new PortConflictConstraint("trunkSipPort", sipPortInfo, true, otherPropsforSip));

		addValidation(new NotEmptyConstraint("trunkRtpPort"));
		addValidation(new PortConflictConstraint("trunkRtpPort", rtpPortInfo, true, otherPropsforRtp));

		// The filters keep typed values within 1..65535, the range of non-zero port numbers.
		addComponentFilter("trunkSipPort", new LimitedValueNumberTextComponentFilter(1, 65535));
		addComponentFilter("trunkRtpPort", new LimitedValueNumberTextComponentFilter(1, 65535));

	}

	@Override
	protected JComponent createFormControl() {

		// "sgx 1" places both panels in one size group so they share a width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		builder.add(createServerRegPanel(), "sgx 1, growx");
		builder.row();
		builder.add(createPortsPanel(), "sgx 1, growx");

		return builder.getPanel();
	}

	private JComponent createServerRegPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add("sipServerRegistrationInterval");
		builder.addHelpBorder("OPT_VoIP_PanelTitle1", "Help_Options_VOIPTrunks_REREG");
		return builder.getForm();
	}

	private JComponent createPortsPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		// The two port fields are fixed at width 50, each on its own row.
		builder.add("trunkSipPort", "w 50");
		builder.row();
		builder.add("trunkRtpPort", "w 50");
		builder.addHelpBorder("OPT_VoIP_PanelTitle2", "Help_Options_VOIPTrunks_PORTS");
		return builder.getForm();
	}

}
