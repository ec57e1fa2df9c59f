/*
 * Builds three stacked panels, each with a wrapped HTML label and a help border: flash length
 * limits, termination tolerance, and audio level. The form model wraps the settings bean. The two
 * flash combos store a selected index, and their choices are parsed from comma-separated strings
 * in countryInfo. Because of this, countryInfo must already be set in the model when
 * createFormControl runs. The tolerance combo binds the Milliseconds value itself from a fixed
 * list. The audio level control is left to the binding factory.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.ComboBoxIndexBinding;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ExtensionsRegularAnalogSettingsForm extends AbstractForm {
	/**
	 * This width wraps the labels of the first two panels; the audio panel label uses 450 instead.
	 */
	private static final int MAX_LABEL_WIDTH = 650;
	
	/**
	 * These fixed choices are built once and shared by every form instance.
	 */
	private static Milliseconds[] terminationTolleranceOptions = {
																new Milliseconds("SEC_0.4"),
																new Milliseconds("SEC_0.5"),
																new Milliseconds("SEC_0.6"),
																new Milliseconds("SEC_0.7"),
																new Milliseconds("SEC_0.8"),
																new Milliseconds("SEC_0.9"),
																new Milliseconds("SEC_1")
																};
	
	public ExtensionsRegularAnalogSettingsForm(ExtensionsRegularAnalogSettings voipTrunking) {
		super(FormModelHelper.createFormModel(voipTrunking, "ExtensionsRegularAnalogSettingsForm"));
	}
	
	@Override
	protected JComponent createFormControl() {
		// The "sgx 1" size group on each panel makes all three share one width.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		
		builder.add(createFlashControl(), "growx, sgx 1");
		builder.row();
		
		builder.add(createPhantomControl(), "growx, sgx 1");
		builder.row();
		
		builder.add(createAudioControl(), "growx, sgx 1");
		
		return builder.getPanel();
	}
	
	private JComponent createFlashControl(){
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		
		builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("ExtensionsRegularAnalogSettingsForm.Label1"), MAX_LABEL_WIDTH), "spanx 2");
		
		builder.row();
		// The selected index is written to minLength, and its choices come from
		// countryInfo.countryFlash_Min. Index i therefore refers to the i-th entry of that string.
		Binding binding = new ComboBoxIndexBinding(getFormModel(), "minLength", parseMSFromCountryInfo((String) getValue("countryInfo.countryFlash_Min")) );
		builder.add(binding, null, "sgx 2");
		
		builder.row();
		// This is the same index scheme for maxLength, using countryFlash_Max.
		binding = new ComboBoxIndexBinding(getFormModel(), "maxLength", parseMSFromCountryInfo((String) getValue("countryInfo.countryFlash_Max")) );
		builder.add(binding, null, "sgx 2");
		
		builder.addHelpBorder("ExtensionsRegularAnalogSettingsForm.Panel1", "Help_TRBLShoot_AnalogExt");
		
		return builder.getForm();
	}
	
	private JComponent createPhantomControl(){
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		
		builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("ExtensionsRegularAnalogSettingsForm.Label2"), MAX_LABEL_WIDTH), "spanx 2");
		
		builder.row();
		// Unlike the flash combos, this binds the chosen Milliseconds object directly into
		// terminationTolerance.
		Binding binding = bindingFactory.createBoundComboBox("terminationTolerance", terminationTolleranceOptions);
		builder.add(binding, null, "sgx 2");
		
		builder.addHelpBorder("ExtensionsRegularAnalogSettingsForm.Panel2", "Help_TRBLShoot_AnalogExt");
		
		return builder.getForm();
	}
	
	private JComponent createAudioControl(){
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		
		builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("ExtensionsRegularAnalogSettingsForm.Label3"), 450), "spanx 2");
		
		builder.row();
		// The property is added by name, so the binding factory picks the control for the enum
		// type.
		builder.add("audioLevel", null, "sgx 2");
		
		builder.addHelpBorder("ExtensionsRegularAnalogSettingsForm.Panel3", "Help_TRBLShoot_AnalogExt");
		
		return builder.getForm();
	}
	
	/**
	 * Splits on commas and trims each part before parsing it as a long. The order is kept, so
	 * combo indexes line up with the string. For example, "100, 200" gives ["100", " 200"], which
	 * becomes 100 and 200, yielding two Milliseconds. An empty string yields [""], and parseLong
	 * then throws NumberFormatException; any non-numeric part does the same.
	 */
	public Milliseconds[] parseMSFromCountryInfo(String commaSeparated) {
		List<Milliseconds> milliArray = new ArrayList<>();
		String[] values = commaSeparated.split(",");
		for(String value :  values){
			milliArray.add(new Milliseconds(Long.parseLong(value.trim())));
		}
		return milliArray.toArray(new Milliseconds[0]);
	}
}
