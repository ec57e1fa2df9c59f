/*
 * Validates a form model against rules from a RulesSource, but reports violations only for fields
 * whose metadata marks them enabled. A violation on a disabled field is passed on as satisfied, so
 * it produces no error.
 */
package com.welvotor.ui.support;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.validation.support.RulesValidator;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.rules.RulesSource;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.PropertyResults;

public class EnabledRulesValidator extends RulesValidator {
	private final FormModel formModel;
	private final RulesSource rulesSource;
	
	public EnabledRulesValidator(FormModel formModel, RulesSource rulesSource) {
		super(formModel, rulesSource);
		this.formModel = formModel;
		this.rulesSource = rulesSource;
	}
	
	public EnabledRulesValidator(FormModel formModel) {
		super(formModel);
		this.formModel = formModel;
		// Without an explicit source, the rules source is looked up from the application services.
		this.rulesSource = (RulesSource) ApplicationServicesLocator.services().getService(RulesSource.class);
	}
	
	@Override
	protected void constraintViolated(PropertyConstraint constraint, PropertyResults propertyResults) {
		FieldMetadata fm = formModel.getFieldMetadata(constraint.getPropertyName());
		if (fm.isEnabled()) {
			super.constraintViolated(constraint, propertyResults);
		} else {
			// A disabled field's violation is routed to constraintSatisfied, the same path a
			// passing constraint takes.
			super.constraintSatisfied(constraint);
		}
	}
	
	public RulesSource getRulesSource() {
		return rulesSource;
	}
}
