/*
 * Provides the single page of the add speed dial wizard: a form over a "SpeedDial" child form
 * model whose parent is built from the configuration database. When the page is shown, it takes
 * the wizard's selected entry, applies its defaults, marks it active and makes it the form object,
 * so edits land on that entry. The inner form limits what can be typed in the name, display name
 * and number fields. It checks the number as a phone number and the display name as a valid,
 * unique speed dial dial-plan number. Its layout puts an info label above the fields and a hunt
 * group chooser below them.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.PhoneNumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.PhoneNumberConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddSpeedDialWizardPage extends PhoenixWizardPage {
	private final AddSpeedDialWizard wizard;
	private final ConfigurationDb db;
	
	protected AddSpeedDialWizardPage(AddSpeedDialWizard wizard, ConfigurationDb db) {
		super("AddSpeedDialWizardPage");

		setTitle(getMessage("SpeedDial.add.title"));
		this.wizard = wizard;
		this.db = db;
	}
	
	@Override
	public void onAboutToShow() {
		SpeedDialEntry selectedSpeedDial = wizard.getSelectedSpeedDial();
		// Expects the wizard to still hold an entry; the wizard constructor sets it, and only a
		// cancel clears it.
		selectedSpeedDial.applyDefaults();
		selectedSpeedDial.setActive(true);
		
		getForm().setFormObject(selectedSpeedDial);
	}
	
	@Override
	protected ValidatingFormModel createFormModel() {
		HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
		// The empty SpeedDialEntry only seeds the child model until onAboutToShow sets the real
		// form object.
		ValueModel childValueModel = new ValueHolder(new SpeedDialEntry());
		return FormModelHelper.createChildPageFormModel(parentFormModel, "SpeedDial", childValueModel);
	}

	@Override
	protected Form createForm() {
		return new ConfigureSpeedDialForm(getFormModel());
	}
	
	private class ConfigureSpeedDialForm extends PhoenixForm {
		public ConfigureSpeedDialForm(FormModel formModel) {
			super(formModel);
			
			// The display name filter accepts an optional leading '*' followed by a number from 0
			// to 99999 with no leading zero.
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
			// Hunt groups live on the root form model, not on the SpeedDial child, so the root is
			// looked up to supply the combo box items.
			FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			builder.add(getInfoLabel(), "spanx");
			builder.add("firstName", "sgx 1");
			builder.row();
			builder.add("lastName", "sgx 1");
			builder.row();
			builder.add("displayName", "sgx 1");
			builder.row();
			builder.add("number", "sgx 1");
			builder.row();
			
			// Hunt group combo box offering only active hunt groups
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", parentFormModel.getValueModel("huntGroups.huntGroup"));
			context.put("filter", new PropertyEqualsConstraint("active", true));
	        context.put("renderer", new TranslatedListRenderer(""));
			Binding binding = bindingFactory.createBinding(JComboBox.class, "huntGroup", context);
			// "wmin 0" lets the combo box shrink below its preferred width while it stays in size
			// group 1 with the fields above.
			builder.add(binding, "sgx 1, wmin 0");
			return builder.getForm();
		}
	
		private JComponent getInfoLabel() {
			// The info label's two arguments depend on the dial plan mode: "0" and "9" in
			// four-digit mode, "00" and "99" in five-digit mode, and blank strings in any other
			// mode.
			DialPlanMode mode = db.getSystem().getDialPlanMode();
			Object[] args;
			if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
				args = new Object[] {"0", "9"};
			} else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
				args = new Object[] {"00", "99"};
			} else {
				args = new Object[] {"", ""};
			}
			
			return getComponentFactory().createLabel("SpeedDial.add.info", args);
		}
	}
}
