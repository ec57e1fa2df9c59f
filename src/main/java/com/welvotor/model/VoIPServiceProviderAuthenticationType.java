/*
 * Defines three fixed constants naming VoIP service provider authentication types.
 */
package com.welvotor.model;

public enum VoIPServiceProviderAuthenticationType {
	NO_AUTHENTICATION,
	NUMBER_SPECIFIC_AUTHENTICATION,
	SP_SPECIFIC_AUTHENTICATION
}
