package com.welvotor.ui.form;

import com.welvotor.ui.component.filter.BaseTextComponentFilter;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.rules.Rules;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;

/**
 * Base form that routes validation, component filters and hide/disable rules through
 * PhoenixFormHelper, all bound to this form's own form model.
 */
public abstract class PhoenixForm extends AbstractForm {

	/**
     * Creates a Form for the given form model.
     * @param formModel the model backing this form.
     */
    public PhoenixForm(FormModel formModel) {
        super(formModel);
    }

    /**
     * Create a form from an hierarchical parent form, a formId, and a property
     * path to the child Form object.
     *
     * @param parentFormModel
     *            The hierarchical parent form.
     * @param formId
     *            The identifier for the form.
     * @param childFormObjectPropertyPath
     *            The property path to the formObject of this form, relative to
     *            the parent's formObject.
     */
    public PhoenixForm(HierarchicalFormModel parentFormModel, String formId, String childFormObjectPropertyPath) {
        super(parentFormModel, formId, childFormObjectPropertyPath);
    }

    /**
     * Create a form from an hierarchical parent form, a formId, and a value
     * holder for the child Form object.
     *
     * @param parentFormModel
     *            The hierarchical parent form.
     * @param formId
     *            The identifier for the form.
     * @param childFormObjectHolder
     *            A ValueModel whose value will hold the formObject of this form
     */
    public PhoenixForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder) {
        super(parentFormModel, formId, childFormObjectHolder);
    }
    
    /**
     * Built lazily on first use, so the form model's validator and form object must be set by
     * then; later calls return the same Rules instance.
     */
    public Rules getValidationRules() {
    	if (validationRules == null) {
    		// May replace the form model's validator with an EnabledRulesValidator when it is not
    		// one already.
    		validationRules = PhoenixFormHelper.setupValidationRules(getFormModel());
    	}
    	return validationRules;
    }
    private Rules validationRules = null;
    
    /**
     * Each addValidation overload appends to the shared Rules, so a constraint added twice is kept
     * twice.
     */
    public final void addValidation(CompoundConstraint compoundPredicate) {
    	PhoenixFormHelper.addValidation(getValidationRules(), compoundPredicate);
    }
    
    public final void addValidation(PropertyConstraint constraint) {
    	PhoenixFormHelper.addValidation(getValidationRules(), constraint);
    }
    
    public final void addValidation(String propertyName, Constraint valueConstraint) {
    	PhoenixFormHelper.addValidation(getValidationRules(), propertyName, valueConstraint);
    }
    
    public final void addValidation(String propertyName, Constraint[] valueConstraints) {
    	PhoenixFormHelper.addValidation(getValidationRules(), propertyName, valueConstraints);
    }
    
    
    

	/**********************************************************************************
     * ===================== Field Component Filter Functions =========================
     **********************************************************************************/
    public final void addComponentFilter(String propertyName, BaseTextComponentFilter filter) {
    	// A second filter on the same property is combined with the first rather than replacing
    	// it.
    	PhoenixFormHelper.addComponentFilter(getFormModel(), propertyName, filter);
    }
    
    
    
    
    
    /**********************************************************************************
     * ===================== Hide/Show Field Component Functions ======================
     **********************************************************************************/
	/**
	 * Hides a component (comp) when target property (targetName) matches a specific value (targetValue).  targetName may reference a property on some other form model tree if targetName starts with "..".
	 * @param targetName
	 * @param targetValue
	 * @param comp
	 */
    public final void addHideRule(String targetName, Object targetValue, JComponent... comp) {
    	// All rules on one component share a single listener, so several hide rules combine as
    	// "hidden if any matches".
    	PhoenixFormHelper.addHideRule(getFormModel(), targetName, targetValue, comp);
    }
    
    public final void addHideRule(PropertyConstraint constraint, JComponent... comp) {
    	PhoenixFormHelper.addHideRule(getFormModel(), constraint, comp);
    }
    
	/**
	 * Disables a component (comp) when target property (targetName) matches a specific value (targetValue).  targetName may reference a property on some other form model tree if targetName starts with "..".
	 * @param targetName
	 * @param targetValue
	 * @param comp
	 */
    public final void addDisableRule(String targetName, Object targetValue, JComponent... comp) {
    	// Disables the component when any of its disable rules matches, and enables it only when
    	// none does.
    	PhoenixFormHelper.addDisableRule(getFormModel(), targetName, targetValue, comp);
    }
    
	/**
	 * Disables a field when target property (targetName) matches a specific value (targetValue).  targetName may reference a property on some other form model tree if targetName starts with "..".
	 * @param propertyName
	 * @param targetName
	 * @param targetValue
	 */
    public final void addDisableRule(String propertyName, String targetName, Object targetValue) {
    	// Works on field metadata rather than a component, so the rule applies to whichever
    	// component is bound to that property.
    	PhoenixFormHelper.addDisableRule(getFormModel(), propertyName, targetName, targetValue);
    }
    
    public final void addDisableRule(PropertyConstraint constraint, JComponent... comp) {
    	PhoenixFormHelper.addDisableRule(getFormModel(), constraint, comp);
    }

    
    /**
     * The constraint is tested against this form's model, while propertyName may climb to a parent
     * through a ".." prefix.
     */
    public final void addDisableRule(String propertyName, PropertyConstraint constraint) {
    	PhoenixFormHelper.addDisableRule(getFormModel(), propertyName, constraint);
    }
}
