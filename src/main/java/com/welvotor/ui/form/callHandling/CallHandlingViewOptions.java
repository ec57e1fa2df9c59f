/*
 * Holds the ordered list of call-handling target types that the CallHandlingModeForm factories
 * hand to each mode as its choices.
 */
package com.welvotor.ui.form.callHandling;

import com.welvotor.model.CallHandlingTargetType;

public class CallHandlingViewOptions {
	public static final CallHandlingTargetType[] callRoutingMode = {
		CallHandlingTargetType.AA,
		CallHandlingTargetType.LEXT,
		CallHandlingTargetType.REXT,
		CallHandlingTargetType.RG, 
		CallHandlingTargetType.VM,
		CallHandlingTargetType.VOIPLOC,
		CallHandlingTargetType.ANN,
		CallHandlingTargetType.NOTHING,
	};
}
