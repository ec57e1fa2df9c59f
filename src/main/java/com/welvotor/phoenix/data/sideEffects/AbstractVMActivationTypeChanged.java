/*
 * Base side effect for voicemail activation-type changes. When a new activation type disables
 * voicemail, it first removes the mailbox from voicemail distribution list subscribers, then runs
 * the inherited call-handling reset checks. Subclasses supply the watched path, the check rule and
 * the search values.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.lext.ActivationType;

import java.util.Map;

public abstract class AbstractVMActivationTypeChanged extends CallHandlingSideEffect<ActivationType>
{
	/**
	 * Inside the anonymous action an unqualified getSearchValues call resolves to the action's own
	 * method, so this reference routes it to the side effect.
	 */
	private AbstractVMActivationTypeChanged parent = this;
	
	private ResetAction vmDistributionListAction = new RemoveFromListAction("/db/voiceMailDistributionList/entry/subscribers", "/db/voiceMailDistributionList/entry/subscribers")
	{
		public String[] getSearchValues(Map<String, Integer> context)
		{
			return parent.getSearchValues(context);
		}
	};

	public AbstractVMActivationTypeChanged()
	{
		super(ActivationTypeDataAccessType.getInstance());
	}

	@Override
	public void onChange(Map<String, Integer> context, ActivationType value)
	{		
		if (!value.isVmEnabled())
		{
			// Remove this mailbox from the distribution list if it is getting disabled
			processResetActions(context, vmDistributionListAction);
		}
		// Runs the call-handling resets when the subclass's isCheckRequired says so.
		super.onChange(context, value);
	}		
}
