/*
 * Builds the fax detection form as two stacked panels with help borders that share one width size
 * group. The first panel binds voIPSys.faxoipEnabled. The second shows every
 * SystemFaxDetectionTone constant in a list, drawn by a translated radio-button renderer and bound
 * to system.fax.detectionCngTones.
 */
package com.welvotor.ui.commands.troubleshootingMenu.faxDetection;

import com.welvotor.model.SystemFaxDetectionTone;
import com.welvotor.ui.component.renderer.TranslatedRadioButtonListRender;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class FaxDetectionSettingsForm extends AbstractForm {
	
	public FaxDetectionSettingsForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
		
		builder.add(createEnabledControl(), "growx, sgx 1");
		builder.row();
		builder.add(createDetectionControl(), "growx, sgx 1");

		return builder.getPanel();
	}
	
	protected JComponent createEnabledControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		// No control type is given here, so the binding factory picks the control for this
		// property itself.
		builder.add("voIPSys.faxoipEnabled");
		builder.addHelpBorder("FaxDetectionSettingsForm.Panel1", "Help_TRBLShoot_FaxDetect");
		return builder.getForm();
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected JComponent createDetectionControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add(componentFactory.createLabel("FaxDetectionSettingsForm.Label2"));
		builder.row();
		
		Map<String, Object> context = new HashMap<String, Object>();
		// values() supplies every enum constant in declaration order, so a new constant shows up
		// in the list without any change to this form.
		context.put("selectableItems", SystemFaxDetectionTone.values());
		context.put("renderer", new TranslatedRadioButtonListRender());
		Binding binding = bindingFactory.createBinding(JList.class, "system.fax.detectionCngTones", context);
		builder.addSingle(binding);

		builder.addHelpBorder("FaxDetectionSettingsForm.Panel2", "Help_TRBLShoot_FaxDetect");
		return builder.getForm();
	}
}
