/*
 * Master-detail form base whose validation rules, text filters and disable rules all attach to the
 * parent of its own form model rather than to that model itself. The rule set is fetched once in
 * the constructor and reused by every addValidation overload. The ".." paths given to the filter
 * and disable rules are resolved starting from that parent model.
 */
package com.welvotor.ui.form;

import com.welvotor.ui.component.filter.BaseTextComponentFilter;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.Rules;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;

public abstract class PhoenixMasterForm extends AbstractHorizontalMasterDetailForm {

    public PhoenixMasterForm(ValidatingFormModel parentFormModel, String propertyName, String formId, Class<?> detailType) {
        super(parentFormModel, propertyName, formId, detailType);
        // The parent model must exist once super returns, and the rules are keyed by the parent's
        // form object class, so that object must be non-null.
        validationRules = PhoenixFormHelper.setupValidationRules(getBaseFormModel());
    }
    
    public ValidatingFormModel getBaseFormModel() {
    	// The parent must be a ValidatingFormModel, or this cast fails.
    	return (ValidatingFormModel)this.getFormModel().getParent();
    }
    
    private Rules validationRules;
    
    public final void addValidation(CompoundConstraint compoundPredicate) {
    	PhoenixFormHelper.addValidation(validationRules, compoundPredicate);
    }
    
    public final void addValidation(PropertyConstraint constraint) {
    	PhoenixFormHelper.addValidation(validationRules, constraint);
    }
    
    public final void addValidation(String propertyName, Constraint valueConstraint) {
    	PhoenixFormHelper.addValidation(validationRules, propertyName, valueConstraint);
    }
    
    public final void addValidation(String propertyName, Constraint[] valueConstraints) {
    	PhoenixFormHelper.addValidation(validationRules, propertyName, valueConstraints);
    }
    
    
	/**********************************************************************************
     * ===================== Field Component Filter Functions =========================
     **********************************************************************************/
    public final void addComponentFilter(String propertyName, BaseTextComponentFilter filter) {
    	PhoenixFormHelper.addComponentFilter(getBaseFormModel(), propertyName, filter);
    }
    
    
	/**********************************************************************************
     * =================================== Rules ======================================
     **********************************************************************************/
    /**
	 * Disables a component (comp) when target property (targetName) matches a specific value (targetValue).
	 * @param comp
	 * @param targetName
	 * @param targetValue
	 */
    public final void addDisableRule(JComponent comp, String targetName, Object targetValue) {
    	// The component is disabled while targetName, resolved from the parent model, matches
    	// targetValue; each change of enabled state makes the listener revalidate the parent
    	// model.
    	PhoenixFormHelper.addDisableRule(getBaseFormModel(), targetName, targetValue, comp);
    }
    
    /**
	 * Disables a field when target property (targetName) matches a specific value (targetValue).
	 * @param propertyName
	 * @param targetName
	 * @param targetValue
	 */
    public final void addDisableRule(String propertyName, String targetName, Object targetValue) {
    	PhoenixFormHelper.addDisableRule(getBaseFormModel(), propertyName, targetName, targetValue);
    }
}
