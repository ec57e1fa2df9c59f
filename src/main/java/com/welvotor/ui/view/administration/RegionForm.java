/*
 * Builds the region panel: a combo box bound to countryInfo.countryCode whose choices are the
 * allowed country codes, framed by a help border. The allowed codes are read once when the control
 * is built, and the whole panel is hidden unless there is more than one to choose from.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class RegionForm extends PhoenixForm {

	public RegionForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {

		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

		// The array is read once at build time, so later changes to the allowed codes do not reach
		// the combo box. The value must be non-null for the length check below.
		TSCountryInformation[] countryInfo = (TSCountryInformation[]) getValue("countryInfo.allowedCountryCodes");

		Map<String, Object> boundProperties = new HashMap<String, Object>();
		boundProperties.put("selectableItems", countryInfo);
		Binding binding = bindingFactory.createBinding(JComboBox.class,
				"countryInfo.countryCode", boundProperties);
		
		formBuilder.add(componentFactory.createLabel("REGION_SELECTION_LABEL"));
		formBuilder.addSingle(binding);
		
		formBuilder.addHelpBorder("REGION_SELECTION",
				"Help_Admin_Region");
		
		// only offer a choice when more than one region is allowed
		JPanel form = formBuilder.getForm();
		// With exactly one allowed code, the combo box is still bound but is hidden from the user.
		form.setVisible(countryInfo.length > 1);
		return form;
	}

}
