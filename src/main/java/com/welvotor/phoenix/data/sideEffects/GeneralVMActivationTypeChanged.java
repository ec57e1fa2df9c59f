/*
 * Activation-type side effect for general voicemail boxes. When a box stops being voicemail
 * enabled, it is removed from distribution lists, and call-handling actions naming that box are
 * reset.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.lext.ActivationType;

import java.text.MessageFormat;
import java.util.Map;

public class GeneralVMActivationTypeChanged extends AbstractVMActivationTypeChanged
{
	private static final String GVM_ACTION_FORMAT = "GVM_BOX{0}_POS{1}";

	public String getDependantPath()
	{
		return "/db/generalVM/box/activationType";
	}

	public boolean isCheckRequired(ActivationType value)
	{
		// Checks run only when voicemail is being disabled.
		return value.isVmEnabled() ? false : true;
	}

	public String[] getSearchValues(Map<String, Integer> context)
	{
		Integer gvmId = context.get("/db/generalVM");
		Integer boxId = context.get("/db/generalVM/box");
		// The box index comes first: general voicemail 2, box 7 gives GVM_BOX7_POS2.
		return new String[] {MessageFormat.format(GVM_ACTION_FORMAT, boxId, gvmId)};
	}
}
