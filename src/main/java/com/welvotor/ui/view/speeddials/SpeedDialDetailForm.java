/*
 * Shows the detail form for one speed dial entry in a master list, bound to the "SpeedDial" child
 * of a parent form model. It stacks three panels: entry details, import and export, with the
 * export panel taking the spare height. The details use the same field filters and validations as
 * the add wizard page's form: typed input is limited per field, the number is checked as a phone
 * number, and the display name must be a valid, unique speed dial dial-plan number. Import and
 * export are commands set up by the form's command configurer and shown as buttons.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.PhoneNumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.PhoneNumberConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class SpeedDialDetailForm extends PhoenixDetailForm {
	public SpeedDialDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder,
			ObservableList masterList) {
		super(parentFormModel, "SpeedDial", childFormObjectHolder, masterList);
		
		addComponentFilter("displayName", new SpeedDialDisplayNameComponentFilter(0, 99999));
		addComponentFilter("firstName", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("lastName", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("number", new PhoneNumberTextComponentFilter());
		addComponentFilter("number", new LimitedDigitTextComponentFilter(19));
		
		addValidation(new PhoneNumberConstraint("number"));
		addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.SPEED_DIAL));
		addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.SPEED_DIAL));
	}

	@Override
	protected JComponent createFormControl() {
		// Row constraints "[][][grow]" give the third row, the export panel, all spare vertical
		// space, which matches its "growy".
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill", "", "[][][grow]");
		builder.add(createDetailsControl(), "growx");
		builder.row();
		builder.add(createImportControl(), "growx");
		builder.row();
		builder.add(createExportControl(), "growx, growy");
		return builder.getPanel();
	}

	private JComponent createDetailsControl() {
		BindingFactory bindingFactory = getBindingFactory();
		// The column constraints leave a 20 pixel gap between the two label and field pairs, so
		// first and last name sit side by side on the first row.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10", "[][]20[][]");
		builder.add("firstName", "sgx 1");
		// The fields share size group 1, so they get equal widths.
		builder.add("lastName", "sg 1");
		builder.row();
		builder.add("displayName", "sg 1");
		builder.row();
		builder.add("number", "sg 1");
		
		// Hunt group combo box offering only active hunt groups
		Map<String, Object> context = new HashMap<String, Object>();
		// The root model holds the hunt groups, so the SpeedDial child model is walked up to its
		// root first.
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		context.put("selectableItems", parentFormModel.getValueModel("huntGroups.huntGroup"));
		context.put("filter", new PropertyEqualsConstraint("active", true));
        context.put("renderer", new TranslatedListRenderer(""));
		Binding binding = bindingFactory.createBinding(JComboBox.class, "huntGroup", context);
		builder.add(binding, "sg 1");
		
		builder.addHelpBorder("Help_SDD_Activate", "SpeedDial.DetailsPanel.label", "displayName");
		return builder.getForm();
	}
	
	private JComponent createImportControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gapy 10");

		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// The instruction label gets one argument: the default speed dial display name for index 0
		// under the dial plan mode read from the root model's "system.dialPlanMode".
		DialPlanMode dialPlanMode = (DialPlanMode) parentFormModel.getValueModel("system.dialPlanMode").getValue();
		Object[] args = {DialPlanNumberType.SPEED_DIAL.getDefaultDisplayName(dialPlanMode, 0)};
		builder.add(componentFactory.createLabel("SysSpeedDial_Import_Instruction", args));
		
		builder.row();
		AbstractCommand importCommand = new SpeedDialImportCommand();
		// The command is configured before createButton so that the button made next picks up the
		// command's configured face.
		getCommandConfigurer().configure(importCommand);
		
		builder.add(importCommand.createButton(), "wmin button");
		
		builder.addHelpBorder("SpeedDial.ImportPanel.label", "Help_SDD_Import");
		return builder.getPanel();
	}
	
	private JComponent createExportControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gapy 10");
		builder.add(new JLabel(getMessage("SysSpeedDial_Export_Instruction")));
		
		builder.row();
		AbstractCommand exportCommand = new SpeedDialExportCommand();
		getCommandConfigurer().configure(exportCommand);
		
		// "top" keeps the export button at the top of its cell, and "pushy" lets this row take the
		// extra height.
		builder.add(exportCommand.createButton(), "top, wmin button, pushy");
		
		builder.addHelpBorder("SpeedDial.ExportPanel.label", "Help_SDD_Export");
		return builder.getPanel();
	}
}
