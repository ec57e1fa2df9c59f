package com.welvotor.phoenix.model;

import org.springframework.rules.RulesSource;

/**
 * Provides validation rules for a given object or Class. 
 */
public interface ValidationRulesProvider
{
	/**
	 * Returns the validation rules source.
	 */
	public RulesSource getValidationRules();
}
