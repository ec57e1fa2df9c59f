/*
 * Lists how far a feature reaches: no scope set, the whole system, or one box.
 */
package com.welvotor.model;

public enum FeatureScope {
	NULL_SCOPE,
	SYSTEM_WIDE,
	BOX_WIDE;
}
