/*
 * Build-out settings for the digital lines, stored at /db/digitalLines/System/lineBuildOut.
 */
package com.welvotor.model;

public enum DigitalLinesBuildOut {
	SH_0_TO_133_FT, 
	SH_134_TO_266_FT,
	SH_267_TO_399_FT,
	SH_400_TO_533_FT,
	SH_534_TO_655_FT,
	LH_ZERO_DB,
	LH_MINUS_SEVEN_POINT_FIVE,
	LH_MINUS_FIFTEEN,
	LH_MINUS_TWENTY_TWO_POINT_FIVE;
}
