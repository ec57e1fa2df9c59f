package com.welvotor.model;

/**
 * Whether an extension is internal, external or both.
 */
public enum ExtLocation {
	LOC_INTERNAL, LOC_EXTERNAL, LOC_BOTH
}
