/*
 * Builds a form of three stacked drop-down panels, for active channels, D channel and line
 * build-out, each bound to a property under digitalLinesSystem in the form model. Every panel is
 * made the same way: a fresh context map gives the combo box its enum values, a
 * PRIChannelsRegionConstraint filter and a TranslatedListRenderer, and then a titled help border
 * is added. The database passed in is read only to decide whether the line build-out combo can be
 * edited.
 */
package com.welvotor.ui.commands.optionsMenu.priSettings;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLinesActiveChannels;
import com.welvotor.model.DigitalLinesBuildOut;
import com.welvotor.model.DigitalLinesDChannel;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PRIChannelsRegionConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.binding.Binding;

public class PRISettingsForm extends PhoenixForm {

	/**
	 * Kept only for the region check in getSystemRegion; the bound values come from the form
	 * model.
	 */
	ConfigurationDb db;
	
	public PRISettingsForm(ValidatingFormModel formModel, ConfigurationDb db) {
		super(formModel);
		this.db = db;
	}
	@Override
	protected JComponent createFormControl() {
		//construct the form
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		
		// The shared size group sgx 1 gives the three panels the same width, and growx stretches
		// them across the fillx container.
		builder.add(createChannelsPanel(), "sgx 1, growx");
		builder.row();
		builder.add(createAdvancedSettingsPanel(), "sgx 1, growx");
		builder.row();		
		builder.add(createLineBuildOutSettingsPanel(), "sgx 1, growx");
		builder.row();
		
		return builder.getPanel();
	}
	
	private JComponent createChannelsPanel(){
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());
		
		// Each panel gets a new map, so no filter or renderer instance is shared between the
		// combos.
		HashMap<String,Object> context = new HashMap<String, Object>();
		context.put("selectableItems", DigitalLinesActiveChannels.values());
		context.put("filter", new PRIChannelsRegionConstraint());
		context.put("renderer", new TranslatedListRenderer());
		
		Binding binding = getBindingFactory().createBinding(JComboBox.class, "digitalLinesSystem.activeChannels", context);
		builder.add(binding,"growx, sgx 1");
		builder.row();
		builder.addHelpBorder("PRISettingsForm.channels.title", "Help_ActiveChannels");
		
		return builder.getForm();
	}

	private JComponent createAdvancedSettingsPanel(){
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());
		
		HashMap<String,Object> context = new HashMap<String, Object>();
		context.put("selectableItems", DigitalLinesDChannel.values());
		context.put("filter", new PRIChannelsRegionConstraint());
		context.put("renderer", new TranslatedListRenderer());
		
		Binding binding = getBindingFactory().createBinding(JComboBox.class, "digitalLinesSystem.DChannel", context);
		builder.add(binding, "growx, sgx 1");
		builder.row();
		builder.addHelpBorder("PRISettingsForm.advancedSettings.title", "Help_PRIAdvSetting");
		
		return builder.getForm();
	}

	private JComponent createLineBuildOutSettingsPanel(){
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());
		
		HashMap<String,Object> context = new HashMap<String, Object>();
		context.put("selectableItems", DigitalLinesBuildOut.values());
		context.put("filter", new PRIChannelsRegionConstraint());
		context.put("renderer", new TranslatedListRenderer());
		
		Binding binding = getBindingFactory().createBinding(JComboBox.class, "digitalLinesSystem.lineBuildOut", context);
		builder.add(binding, "growx, sgx 1");
		// The combo stays bound when disabled; only editing is blocked outside the US region.
		binding.getControl().setEnabled(getSystemRegion());
		builder.row();
		builder.addHelpBorder("PRISettingsForm.LineBuildOutSettings.title", "Help_LineBuildOut");
		
		return builder.getForm();
	}

	private boolean getSystemRegion(){
		// Case is ignored, so a suffix of us or Us also counts. The chain needs country info with
		// a non-null country code and suffix, or a NullPointerException is thrown.
		if(this.db.getCountryInfo().getCountryCode().getRegionSuffix().equalsIgnoreCase("US")){
			return true;
		}
			return false;
	}
	
}
