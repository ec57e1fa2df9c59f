/*
 * Fifteen registration interval choices, declared from MIN_2 up to MIN_60.
 */
package com.welvotor.model;

public enum SipRegistrationInterval {

	MIN_2, 
	MIN_3, 
	MIN_4, 
	MIN_5, 
	MIN_10, 
	MIN_15 , 
	MIN_20 , 
	MIN_25 , 
	MIN_30 , 
	MIN_35 , 
	MIN_40 , 
	MIN_45 , 
	MIN_50 , 
	MIN_55 , 
	MIN_60
}
