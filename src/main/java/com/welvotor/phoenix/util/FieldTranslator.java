/*
 * Contract for mapping a field name to another name, given a caller-supplied context.
 */
package com.welvotor.phoenix.util;

public interface FieldTranslator {
	public String translateField(String fieldName, Object context);
}
