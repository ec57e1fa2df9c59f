/*
 * Base class for add/remove master forms that keep their validation rules, input filters and
 * disable rules on the base form model, the parent of the form's own model. The rules object is
 * created once in the constructor and every addValidation overload adds to it through
 * PhoenixFormHelper.
 */
package com.welvotor.ui.form;

import com.welvotor.ui.component.filter.BaseTextComponentFilter;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.Rules;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;

public abstract class PhoenixAddRemoveMasterForm  extends AbstractAddRemoveMasterDetailForm{
	/**
	 * Rules set up against the base form model and shared by all addValidation calls.
	 */
	private Rules validationRules;
	
	
	public PhoenixAddRemoveMasterForm(ValidatingFormModel parentFormModel,
			String property, String formId, Class<?> detailType) {
		super(parentFormModel, property, formId, detailType);
		// Runs after the superclass constructor, so the form model and its parent already exist.
		validationRules = PhoenixFormHelper.setupValidationRules(getBaseFormModel());
	}

	public ValidatingFormModel getBaseFormModel() {
		// The parent of this form's model, cast to ValidatingFormModel.
		return (ValidatingFormModel) getFormModel().getParent();
	}
	
	public final void addValidation(CompoundConstraint compoundPredicate) {
		PhoenixFormHelper.addValidation(validationRules, compoundPredicate);
	}

	public final void addValidation(PropertyConstraint constraint) {
		PhoenixFormHelper.addValidation(validationRules, constraint);
	}

	public final void addValidation(String propertyName, Constraint valueConstraint) {
		PhoenixFormHelper.addValidation(validationRules, propertyName, valueConstraint);
	}

	public final void addValidation(String propertyName,
			Constraint[] valueConstraints) {
		PhoenixFormHelper.addValidation(validationRules, propertyName, valueConstraints);
	}

	public final void addComponentFilter(String propertyName, BaseTextComponentFilter filter) {
		// Filters and disable rules are registered on the base form model, not on this form's own
		// model.
		PhoenixFormHelper.addComponentFilter(getBaseFormModel(), propertyName, filter);
	}
	
	public final void addDisableRule(JComponent comp, String targetName, Object targetValue) {
		PhoenixFormHelper.addDisableRule(getBaseFormModel(), targetName, targetValue, comp);
	}
	
	public final void addDisableRule(String propertyName, String targetName, Object targetValue) {
		PhoenixFormHelper.addDisableRule(getBaseFormModel(), propertyName, targetName, targetValue);
	}
	

}
