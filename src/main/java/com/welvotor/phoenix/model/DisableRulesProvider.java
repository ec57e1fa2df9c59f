package com.welvotor.phoenix.model;

import com.welvotor.phoenix.application.DisabledRule;

/**
 * Provides a set of disable rules for froms.
 */
public interface DisableRulesProvider
{
	/**
	 * Provides disabled rules for forms.
	 */
	public DisabledRule[] getDisableRules();
}
