/*
 * Edits the system name and a numeric password with a confirmation field. The constructor
 * registers the length and match validation, a rule disabling the confirmation field, and
 * keystroke filters. init adds confirmPassword as an extra value model held only in the form, and
 * createFormControl binds the name, password and confirmation fields in a MiGLayout grid. The
 * confirmation binding depends on init having added that value model first.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.EqualValuesContraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class SystemCredentialsForm extends PhoenixForm {

	private static final String CONFIRM_PASSWORD_PROP = "confirmPassword";

	public SystemCredentialsForm(FormModel formModel) {
		super(formModel);

		// An empty password passes. Otherwise it must be 4 to 8 characters, so "12" fails and
		// "1234" passes.
		PropertyConstraint passLengthConstraint = new IfNotEmptyConstraint(
				new StringLengthConstraint("system.password", 4, 8));
		addValidation(passLengthConstraint);
		
		// The match check applies only when the length rule holds. For example, "12345" against a
		// confirmation of "1234" reports Administration.confirmPassword.error.
		addValidation(new IfThenConstraint(
				passLengthConstraint,
				new EqualValuesContraint(CONFIRM_PASSWORD_PROP,
						"system.password",
						"Administration.confirmPassword.error")));

		// The rule ties the confirmation field's enabled state to system.password holding the
		// empty string.
		addDisableRule(CONFIRM_PASSWORD_PROP, "system.password", "");

		addComponentFilter("system.name", new LimitedDigitTextComponentFilter(
				24));
		// Each password field stacks two filters, capped at 8 to match the constraint's upper
		// bound and restricted to numbers.
		addComponentFilter("system.password",
				new LimitedDigitTextComponentFilter(8));
		addComponentFilter("system.password", new NumberTextComponentFilter());
		addComponentFilter(CONFIRM_PASSWORD_PROP,
				new LimitedDigitTextComponentFilter(8));
		addComponentFilter(CONFIRM_PASSWORD_PROP, new NumberTextComponentFilter());
	}

	@Override
	protected void init() {
		// Seeding the confirmation with the current password makes the two values equal at start,
		// so validation passes until the password is edited.
		FormHelper.addValueModelToFormModel(getFormModel(),
				CONFIRM_PASSWORD_PROP,
				new ValueHolder(getValue("system.password")));
	}

	@Override
	protected JComponent createFormControl() {

		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

		// "sgx 1" puts all three fields in one horizontal size group so they share a width.
		formBuilder.add("system.name", "sgx 1");
		formBuilder.row();
		Binding binding = bindingFactory.bindControl(
				componentFactory.createPasswordField(), "system.password");
		formBuilder.add(binding, "sgx 1");
		formBuilder.row();
		binding = bindingFactory.bindControl(
				componentFactory.createPasswordField(), CONFIRM_PASSWORD_PROP);
		formBuilder.add(binding, "sgx 1");
		
		formBuilder.addHelpBorder("Administration.title",
				"Help_Admin_Admin");

		return formBuilder.getForm();
	}
}
