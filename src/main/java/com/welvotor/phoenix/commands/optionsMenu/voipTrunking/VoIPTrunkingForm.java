/*
 * Lays out the VoIP trunking settings as two stacked panels. The top panel holds the
 * registration-interval combo box, and the bottom one holds the SIP and RTP port fields. Each
 * panel has its own help border. Both panels use "sgx 1" to join one size group, so they get the
 * same width. The form model wraps the VoIPTrunking object passed to the constructor.
 */
package com.welvotor.phoenix.commands.optionsMenu.voipTrunking;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class VoIPTrunkingForm extends AbstractPhoenixForm {
	public VoIPTrunkingForm(VoIPTrunking voipTrunking) {
		super(FormModelHelper.createFormModel(voipTrunking, "VoIPTrunkingForm"));
	}

	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = 
				new MiGLayoutBuilder("fillx, ins 0, gap 10");

		builder.add(createServerRegPanel(), "sgx 1, growx");
		
		builder.row();
		builder.add(createPortsPanel(), "sgx 1, growx");
		
		return builder.getPanel();
	}

	private JComponent createServerRegPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		
		MiGLayoutFormBuilder builder = 
				new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		
		Binding binding;
		
		// Lists every RegistrationInterval constant, MIN_2 through MIN_60, in declaration order.
		binding = bindingFactory.createBoundComboBox("serverRegInterval",
				RegistrationInterval.values());
		((JComboBox) binding.getControl()).setRenderer(
				new PropertiesListRenderer());
		
		builder.add(binding);
		
		builder.addHelpBorder("OPT_VoIP_PanelTitle1", "Help_Options_VOIPTrunks_REREG");
		
		return builder.getForm();
	}
	
	private JComponent createPortsPanel() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		
		MiGLayoutFormBuilder builder = 
				new MiGLayoutFormBuilder(bindingFactory);
		
		// Fields are added by property name and get a fixed width of 50; row() puts the RTP port
		// on its own line below.
		builder.add("sipPort", "w 50");
		
		builder.row();
		builder.add("rtpPort", "w 50");
		
		builder.addHelpBorder("OPT_VoIP_PanelTitle2","Help_Options_VOIPTrunks_PORTS");
		
		return builder.getForm();
	}
}
