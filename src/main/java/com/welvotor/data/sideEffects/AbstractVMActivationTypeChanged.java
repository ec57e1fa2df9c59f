/*
 * When a voicemail's activation type changes to one whose mailbox is disabled, removes that
 * voicemail from the distribution list subscribers and then runs the inherited call-handling
 * resets. Subclasses choose the voicemail class used to parse the value and supply the search
 * values used by both steps.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.model.ActivationType;
import com.welvotor.model.LoadableActivationType;
import com.welvotor.model.Voicemail;

import java.util.Map;

/**
 * If the type of a voicemail is switched to something besides a voicemail, it
 * should remove itself from the voicemail distribution list
 *
 */
public abstract class AbstractVMActivationTypeChanged extends CallHandlingSideEffect
{
	/**
	 * Lets the anonymous action below reach this object's getSearchValues. An unqualified call
	 * inside the action would hit its own override and recurse.
	 */
	private AbstractVMActivationTypeChanged parent = this;

	private ResetAction vmDistributionListAction = new RemoveFromListAction(
		"/db/voiceMailDistributionList/entry/subscribers",
		"/db/voiceMailDistributionList/entry/subscribers")
	{
		public String[] getSearchValues(Map<String, Integer> context)
		{
			return parent.getSearchValues(context);
		}
	};

	public void onChange(Map<String, Integer> context, String value)
	{
		if (!getActivationType(value).isMailboxEnabled())
			processResetActions(context, vmDistributionListAction);

		// Runs after the list removal. It still applies its own isCheckRequired test before
		// touching any call-handling action.
		super.onChange(context, value);
	}

	protected ActivationType getActivationType(String value)
	{
		return LoadableActivationType.objFromString(value, getActivationTypeClass());
	}

	protected abstract Class<? extends Voicemail> getActivationTypeClass();
}
