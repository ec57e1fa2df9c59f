/*
 * Line coding choices held by DigitalLinesSystem, including a catch-all OTHER.
 */
package com.welvotor.model;

public enum DigitalLinesCoding {
	LINE_CODING_AMI, 
	LINE_CODING_B8ZS, 
	LINE_CODING_JBZS, 
	LINE_CODING_HDB3, 
	LINE_CODING_ZBTSI, 
	LINE_CODING_OTHER;
}
