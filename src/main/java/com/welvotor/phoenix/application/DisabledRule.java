package com.welvotor.phoenix.application;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.support.ObservableEventList;

/**
 * An object describing a rule to disable a given component/field/property.
 *          						DisabledRule(targetField, 	checkField, 					checkValue)
 */
public class DisabledRule {

	private String targetField;
	
	private String checkField;
	/**
	 * The value to check against -- if
	 * checkField has this value, targetField is disabled. If it
	 * does not equal this value, targetField is enabled.
	 */
	private Object checkValue;
	
	private RuleComparator ruleComparator;
	
	/**
	 * @param targetField property to disable
	 * @param checkField property to check for checkValue
	 * @param checkValue value to check
	 */
	public DisabledRule(String targetField, String checkField,
			Object checkValue) {
		this(targetField, checkField, checkValue, EqualsRuleComparator.getInstance());
	}
	
	/**
	 * @param targetField property to disable
	 * @param checkField property to check for checkValue
	 * @param checkValue value to check
	 */
	public DisabledRule(String targetField, String checkField,
			Object checkValue, RuleComparator ruleComparator) {
		super();
		this.targetField = targetField;
		this.checkField = checkField;
		this.checkValue = checkValue;
		this.ruleComparator = ruleComparator;
	}
	
	/**
	 * Returns true when the check field's current value matches checkValue according to the
	 * comparator, meaning the target field should be disabled.
	 */
	public boolean disable(FormModel formModel) {
		
		formModel = getFormModelForField(formModel);
		String checkField = stripFieldName(getCheckField());
		Object fieldValue = formModel.getValueModel(checkField).getValue();
		
		return ruleComparator.accept(checkValue, fieldValue);
	}

	public FormModel getFormModelForField(FormModel baseModel) {
		
		String fieldName = getCheckField();
		HierarchicalFormModel formModel;
		
		// A ".." prefix means the check field belongs to the parent form model. If that parent
		// wraps an ObservableEventList, which is a list row, one more level is climbed. The cast
		// fails if baseModel is not hierarchical.
		if (fieldName.startsWith("..")) {
			formModel = ((HierarchicalFormModel) baseModel).getParent();
			if (formModel.getFormObject() instanceof ObservableEventList) {
				formModel = formModel.getParent();
			}
		} else {
			formModel = (HierarchicalFormModel) baseModel;
		}
		return formModel;
	}

	private String stripFieldName(String fieldName) {
		if(fieldName.startsWith("..")) {
			// For example, "..mode" becomes "mode".
			return fieldName.substring(2);
		} else {
			return fieldName;
		}
	}

	public String getTargetField() {
		return targetField;
	}


	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}


	public String getCheckField() {
		return checkField;
	}
	
	public String getCheckFieldStripped() {
		return stripFieldName(getCheckField());
	}


	public void setCheckField(String checkField) {
		this.checkField = checkField;
	}


	public Object getCheckValue() {
		return checkValue;
	}


	public void setCheckValue(Object checkValue) {
		this.checkValue = checkValue;
	}

}
