package com.welvotor.ui.constraints;

import com.welvotor.model.DialPlanNumberType;

/**
 * A number of the system's own VoIP service provider is dialled inside the system, so it must fit
 * the bounds of the dial plan mode.
 */
public class RestrictedDialNumberConstraint extends RestrictedDialPlanNumberConstraint {

	/**
	 * Fixes the number type to VOIP_NUMBER, so callers only name the property.
	 */
	public RestrictedDialNumberConstraint(String dialNumberProperty) {
		super(dialNumberProperty, DialPlanNumberType.VOIP_NUMBER);
	}
}
