/*
 * First page of the add-voicemail wizard, collecting the voicemail's label and its dial-plan
 * number, held in displayName. Each time the page is shown, it applies defaults to the wizard's
 * shared GeneralVM, marks it active and loads it into the form. The form's fields are limited by
 * input filters and checked by dial-plan validations. A header label describes the number format
 * using the system's dial plan mode.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.GeneralVM;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddGeneralVoicemailInfoWizardPage extends PhoenixWizardPage {

	private final AddGeneralVoicemailWizard wizard;
	private final ConfigurationDb db;

	protected AddGeneralVoicemailInfoWizardPage(AddGeneralVoicemailWizard wizard, ConfigurationDb db) {
		super("AddGeneralVoicemailInfoWizardPage");
		this.setTitle(getMessage("voicemail.add.title"));
		this.wizard = wizard;
		this.db = db;
	}

	@Override
	public void onAboutToShow() {
		GeneralVM selectedVM = wizard.getSelectedVoicemail();
		// Defaults and the active flag are set on the shared voicemail before it is bound, so the
		// form opens with them and the voicemail is saved as active.
		selectedVM.applyDefaults();
		selectedVM.setActive(true);
		this.getForm().setFormObject(selectedVM);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// Built like the extensions page's model; the empty GeneralVM is replaced in
		// onAboutToShow.
		HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
		ValueModel childValueModel = new ValueHolder(new GeneralVM());
		return FormModelHelper.createChildPageFormModel(parentFormModel, "voicemail", childValueModel);
	}

	@Override
	protected Form createForm() {
		return new ConfigureVoicemailForm(getFormModel());
	}

	private class ConfigureVoicemailForm extends PhoenixForm {

		@SuppressWarnings("unchecked")
		public ConfigureVoicemailForm(HierarchicalFormModel formModel) {
			super(formModel);
			// The label field gets an input filter with a bound of 24.
			addComponentFilter("label", new LimitedDigitTextComponentFilter(24));

			// displayName only accepts typed numbers from 0 to 99999. The two constraints then
			// check it against the GVM dial-plan number rules and for uniqueness as a GVM number.
			LimitedValueNumberTextComponentFilter displayNameFilter = new LimitedValueNumberTextComponentFilter(0, 99999);
			addComponentFilter("displayName", displayNameFilter);
			addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.GVM));
			addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.GVM));
		}

		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

			// label and displayName share size group 1 so their fields line up, and the info label
			// spans the columns above them.
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
			builder.add(getInfoLabel(), "spanx");
			builder.add("label", "sgx 1");
			builder.row();
			builder.add("displayName", "sgx 1");

			return builder.getForm();
		}

		private JComponent getInfoLabel() {
			DialPlanMode mode = db.getSystem().getDialPlanMode();
			Object[] args;
			// For example, four-digit mode passes 0 and 9 as the message arguments and five-digit
			// mode passes 00 and 99; any other mode passes empty arguments.
			if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
				args = new Object[] { "0", "9" };
			} else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
				args = new Object[] { "00", "99" };
			} else {
				args = new Object[] { "", "" };
			}
			return getComponentFactory().createLabel("voicemail.add.info", args);
		}
	}
}
