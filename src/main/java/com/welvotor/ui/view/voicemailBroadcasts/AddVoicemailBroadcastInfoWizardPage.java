/*
 * First wizard page for a new voicemail broadcast list, where the user edits its label and
 * dial-plan number. Each time the page is shown, it resets the wizard's shared list to its
 * defaults, marks it active and makes it the form object. The form limits what can be typed and
 * checks that the number is valid and unique for voicemail lists. A label above the fields gets
 * two arguments that depend on the system's dial-plan mode.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.VoicemailDistributionList;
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

public class AddVoicemailBroadcastInfoWizardPage extends PhoenixWizardPage {

	private final AdVoicemailBroadcastWizard wizard;
	private final ConfigurationDb db;

	protected AddVoicemailBroadcastInfoWizardPage(AdVoicemailBroadcastWizard wizard, ConfigurationDb db) {
		super("AddVoicemailBroadcastInfoWizardPage");
		this.setTitle(getMessage("VoicemailBroadcast.add.title"));
		this.wizard = wizard;
		this.db = db;
	}

	@Override
	public void onAboutToShow() {
		// The list's own defaults are applied each time the page is shown, so values from earlier
		// edits of the same object are overwritten.
		VoicemailDistributionList selected = wizard.getSelectedVoicemailDistributionList();
		selected.applyDefaults();
		// Active marks the list as in use; the master form shows only active lists, so without
		// this flag the saved list would stay hidden.
		selected.setActive(true);
		getForm().setFormObject(selected);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ValidatingFormModel createFormModel() {
		// The parent model wraps the whole configuration database, and the number constraints are
		// attached within it.
		HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
		// This empty list is only a placeholder until onAboutToShow sets the wizard's list as the
		// form object.
		ValueModel childValueModel = new ValueHolder(new VoicemailDistributionList());
		return FormModelHelper.createChildPageFormModel(parentFormModel, "VoicemailBroadcast", childValueModel);
	}

	@Override
	protected Form createForm() {
		return new ConfigureForm(getFormModel());
	}

	private class ConfigureForm extends PhoenixForm {

		public ConfigureForm(HierarchicalFormModel formModel) {
			super(formModel);
			addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
			// The filter stops typed input outside 0 to 99999, and the two constraints then check
			// the value against the voicemail-list dial-plan rules and against numbers already in
			// use.
			addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
			addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.VM_LIST));
			addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.VM_LIST));
		}

		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

			builder.add(getInfoLabel(), "spanx");
			builder.add("label", "sgx 1");
			builder.row();
			builder.add("displayName", "sgx 1");
			builder.addHelpBorder("Help_VMBroadcastAddEdit");

			return builder.getForm();
		}

		private JComponent getInfoLabel() {
			Object args[];
			DialPlanMode mode = db.getSystem().getDialPlanMode();
			// Four-digit mode passes "0" and "9" and five-digit mode passes "00" and "99"; any
			// other mode passes two empty strings.
			if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
				args = new Object[] { "0", "9" };
			} else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
				args = new Object[] { "00", "99" };
			} else {
				args = new Object[] { "", "" };
			}
			return getComponentFactory().createLabel("VoicemailBroadcast.add.info", args);
		}
	}
}
