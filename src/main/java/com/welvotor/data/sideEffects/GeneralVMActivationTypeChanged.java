/*
 * Runs the distribution-list and call-handling clean-up for a general voicemail box, and only when
 * its new activation type has the mailbox disabled.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.model.ActivationType;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.Voicemail;

import java.text.MessageFormat;
import java.util.Map;

/**
 * The distribution list should only contain the general voicemail if the
 * voicemail is enabled.
 *
 */
public class GeneralVMActivationTypeChanged extends AbstractVMActivationTypeChanged
{
	private static final String GVM_ACTION_FORMAT = "GVM_BOX{0}_POS{1}";

	public String getDependantPath()
	{
		return "/db/generalVM/box/activationType";
	}

	public boolean isCheckRequired(String value)
	{
		ActivationType activationType = getActivationType(value);
		// Uses the same test as the inherited distribution-list removal, so both clean-ups happen
		// together.
		return !activationType.isMailboxEnabled();
	}

	public String[] getSearchValues(Map<String, Integer> context)
	{
		Integer gvmId = context.get("/db/generalVM");
		Integer boxId = context.get("/db/generalVM/box");
		// The box id fills the first slot and the voicemail id the second. For example, voicemail
		// 0 and box 5 give GVM_BOX5_POS0.
		return new String[] {MessageFormat.format(GVM_ACTION_FORMAT, boxId, gvmId)};
	}

	protected Class<? extends Voicemail> getActivationTypeClass()
	{
		return GeneralVM.class;
	}
}
