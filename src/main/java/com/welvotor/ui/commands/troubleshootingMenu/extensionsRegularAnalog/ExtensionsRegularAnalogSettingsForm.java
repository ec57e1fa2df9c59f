/*
 * Lays out three stacked panels, each with a title label, bound controls and a help border: flash
 * length minimum and maximum, ringback termination tolerance, and audio level. The flash choices
 * come from form values under countryInfo and the tolerance choices from a fixed list, and all
 * timing values are drawn through a millisecond renderer. The audioLevel field depends on the
 * extra value model that ExtensionsRegularAnalogCommand adds to the form model.
 */
package com.welvotor.ui.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.ui.binding.ComboBoxIndexBinding;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ExtensionsRegularAnalogSettingsForm extends PhoenixForm {
	
	/**
	 * Seven choices from 400 to 1000 in steps of 100, shown in milliseconds by the combo renderer.
	 */
	private static Long[] TERMINATION_TOLLERANCE_OPTIONS = new Long[] {
		400L, 500L, 600L, 700L, 800L, 900L, 1000L	
	};
	
	public ExtensionsRegularAnalogSettingsForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		// sgx 1 puts all three panels in one width size group, so they line up at equal width.
		builder.add(createFlashControl(), "growx, sgx 1");
		builder.row();
		builder.add(createPhantomControl(), "growx, sgx 1");
		builder.row();
		builder.add(createAudioControl(), "growx, sgx 1");

		return builder.getPanel();
	}

	private JComponent createFlashControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
		builder.add(componentFactory.createLabel("ExtensionsRegularAnalogSettingsForm.Label1"), "spanx 2");
		builder.row();
		
		// The choices are read from the form value countryInfo.flashMin, which must be an array;
		// any other value fails the cast while the form is being built.
		ComboBoxIndexBinding binding = new ComboBoxIndexBinding(
				getFormModel(),
				"system.flash.acceptedMinLength",
				(Object[]) getValue("countryInfo.flashMin"));
		binding.setRenderer(new MillisecondsRenderer(false));
		// sgx 2 gives both flash combos one shared width inside this panel.
		builder.add(binding, null, "sgx 2");
		builder.row();
		binding = new ComboBoxIndexBinding(
				getFormModel(),
				"system.flash.acceptedMaxLength",
				(Object[]) getValue("countryInfo.flashMax") );
		binding.setRenderer(new MillisecondsRenderer(false));
		builder.add(binding, null, "sgx 2");

		builder.addHelpBorder("ExtensionsRegularAnalogSettingsForm.Panel1", "Help_TRBLShoot_AnalogExt");
		return builder.getForm();
	}

	private JComponent createPhantomControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.getLayoutBuilder().add(componentFactory.createLabel("ExtensionsRegularAnalogSettingsForm.Label2"), "spanx 2");
		builder.row();
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", TERMINATION_TOLLERANCE_OPTIONS);
		context.put("renderer", new MillisecondsRenderer(false));
		// The context hands the generic binding factory both the fixed option list and the
		// renderer, instead of using ComboBoxIndexBinding as the flash fields do.
		Binding binding = bindingFactory.createBinding(JComboBox.class,"system.ringbackCallTerminationTolerance", context);
		builder.add(binding, null, "sgx 2");
		builder.addHelpBorder("ExtensionsRegularAnalogSettingsForm.Panel2", "Help_TRBLShoot_AnalogExt");
		return builder.getForm();
	}
	
	private JComponent createAudioControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
		builder.getLayoutBuilder().add(componentFactory.createLabel("ExtensionsRegularAnalogSettingsForm.Label3"), "spanx 2");
		builder.row();
		// Binds the audioLevel value model registered in the command's createFormModel, so the
		// form model must contain that extra value.
		builder.add("audioLevel", null , "sgx 2");
		builder.addHelpBorder("ExtensionsRegularAnalogSettingsForm.Panel3", "Help_TRBLShoot_AnalogExt");
		return builder.getForm();
	}
}
