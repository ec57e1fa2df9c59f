/*
 * Lists the interval choices, from two up to thirty minutes.
 */
package com.welvotor.model;

public enum EmailRequestInterval {
	MIN_2,
	MIN_3,
	MIN_4,
	MIN_5,
	MIN_10,
	MIN_15,
	MIN_20,
	MIN_25,
	MIN_30,
}
