/*
 * Lets an object report a string target key and whether it is active.
 */
package com.welvotor.model;

public interface Targetable {

	boolean isTargetActive();
	String getTargetKey();
	
}
