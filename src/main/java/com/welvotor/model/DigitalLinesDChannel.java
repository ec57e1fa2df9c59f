/*
 * D-channel choices for the digital lines, loaded by DigitalLinesSystem from
 * /db/digitalLines/System/DChannel; thirty constants, one per channel number from 1 to 30.
 */
package com.welvotor.model;

public enum DigitalLinesDChannel {	
	D_CHANNEL_1,
	D_CHANNEL_2, 
	D_CHANNEL_3, 
	D_CHANNEL_4, 
	D_CHANNEL_5, 
	D_CHANNEL_6, 
	D_CHANNEL_7, 
	D_CHANNEL_8, 
	D_CHANNEL_9, 
	D_CHANNEL_10, 
	D_CHANNEL_11, 
	D_CHANNEL_12, 
	D_CHANNEL_13, 
	D_CHANNEL_14, 
	D_CHANNEL_15, 
	D_CHANNEL_16, 
	D_CHANNEL_17, 
	D_CHANNEL_18, 
	D_CHANNEL_19, 
	D_CHANNEL_20, 
	D_CHANNEL_21, 
	D_CHANNEL_22, 
	D_CHANNEL_23, 
	D_CHANNEL_24, 
	D_CHANNEL_25, 
	D_CHANNEL_26, 
	D_CHANNEL_27, 
	D_CHANNEL_28, 
	D_CHANNEL_29, 
	D_CHANNEL_30;
}
