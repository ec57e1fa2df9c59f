/*
 * Framing formats for the digital lines; FF_OTHER comes first, ahead of the named formats.
 */
package com.welvotor.model;

public enum DigitalLinesFraming {	
	FF_OTHER,
	FF_ESF, 
	FF_D4, 
	FF_E1, 
	FF_E1_CRC, 
	FF_E1_MF, 
	FF_E1_CRC_MF, 
	FF_SLC96;
}
