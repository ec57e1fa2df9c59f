package com.welvotor.ui.form;

import com.welvotor.ui.component.filter.BaseTextComponentFilter;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableEventList;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.rules.Rules;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;

/**
 * Base class for detail forms that keeps validation rules, input filters and hide or disable rules
 * on the form's own model, and clears the form object when nothing is selected. Each constructor
 * creates the rules object once, and every rule method passes it or the form model to
 * PhoenixFormHelper.
 */
public abstract class PhoenixDetailForm  extends AbstractDetailForm{
	/**
	 * Created once per form and shared by every addValidation overload.
	 */
	private Rules validationRules;

	public PhoenixDetailForm(FormModel formModel, String formId, ObservableList editableItemList) {
		super(formModel, formId, editableItemList);
		// Both constructors set up the rules only after the superclass has created the form model.
		validationRules = PhoenixFormHelper.setupValidationRules(getFormModel());
	}

	public PhoenixDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		validationRules = PhoenixFormHelper.setupValidationRules(getFormModel());
	}
	
	public HierarchicalFormModel getParentFormModel() {
		// Starts from the parent of this form's model.
		HierarchicalFormModel formModel = (HierarchicalFormModel) getFormModel().getParent();
		
		// When that parent holds an observable event list, it is the model for the list itself, so
		// the method goes one level higher to the model that owns the list.
		if (formModel.getFormObject() instanceof ObservableEventList<?>) {
			formModel = (HierarchicalFormModel) formModel.getParent();
		}
		
		return formModel;
	}
	
	/**
	 * Empty hook; subclasses may override it to act after a commit.
	 */
	public void postCommit(FormModel formModel) {
	}

	@Override
	public void setSelectedIndex(int index) {		
		super.setSelectedIndex(index);
		
		// An index of -1 means no row is selected, so the form object is set to null to clear the
		// fields.
		if (index == -1) {
			setFormObject(null);
		}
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
		// Unlike the add/remove master form, every filter, hide and disable rule here targets this
		// form's own model.
		PhoenixFormHelper.addComponentFilter(getFormModel(), propertyName, filter);
	}
	
	public final void addHideRule(String targetName, Object targetValue, JComponent... comp) {
		// All the given components share one rule, keyed on the target property having the target
		// value.
		PhoenixFormHelper.addHideRule(getFormModel(), targetName, targetValue, comp);
	}
	
	public final void addHideRule(PropertyConstraint constraint, JComponent... comp) {
		PhoenixFormHelper.addHideRule(getFormModel(), constraint, comp);
	}
	
	public final void addDisableRule(String targetName, Object targetValue, JComponent... comp) {
		PhoenixFormHelper.addDisableRule(getFormModel(), targetName, targetValue, comp);
	}
	
	public final void addDisableRule(String propertyName, String targetName, Object targetValue) {
		PhoenixFormHelper.addDisableRule(getFormModel(), propertyName, targetName, targetValue);
	}
	
	public final void addDisableRule(PropertyConstraint constraint, JComponent... comp) {
		// Constraint-based variants take a PropertyConstraint in place of a target property and
		// value.
		PhoenixFormHelper.addDisableRule(getFormModel(), constraint, comp);
	}
	
	public final void addDisableRule(String propertyName, PropertyConstraint constraint) {
		PhoenixFormHelper.addDisableRule(getFormModel(), propertyName, constraint);
	}
	
}
