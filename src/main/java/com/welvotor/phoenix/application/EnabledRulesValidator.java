package com.welvotor.phoenix.application;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.validation.support.RulesValidator;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.rules.RulesSource;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.PropertyResults;

/**
 * Variant of rules validator, which actually uses the
 * getFieldMetadata().isEnabled to check if a field has to be validated or not.
 * Prevents issues with hidden fields that have erroneous states.
 * 
 */
public class EnabledRulesValidator extends RulesValidator {

	private final FormModel formModel;
	
	private final RulesSource rulesSource;

	public EnabledRulesValidator(FormModel formModel, RulesSource rulesSource) {
		super(formModel, rulesSource);
		this.formModel = formModel;
		this.rulesSource = rulesSource;
	}

	/**
	 * Creates a rules validator to validate the form model using the rules
	 * source found in the application services.
	 * 
	 * @param formModel
	 */
	public EnabledRulesValidator(FormModel formModel) {
		super(formModel);
		this.formModel = formModel;
		this.rulesSource = (RulesSource) ApplicationServicesLocator.services()
				.getService(RulesSource.class);
	}

	/**
	 * Check if a value that failed the constraint also is disabled.
	 * If so, do not propagate this fact to the validation issue.
	 */
	@Override
	protected void constraintViolated(PropertyConstraint exp, PropertyResults propertyResults) {
		if(formModel.getFieldMetadata(exp.getPropertyName()).isEnabled()) {
			super.constraintViolated(exp, propertyResults);
		} else {
			super.constraintSatisfied(exp);
		}
	}

	public RulesSource getRulesSource() {
		return rulesSource;
	}
}
