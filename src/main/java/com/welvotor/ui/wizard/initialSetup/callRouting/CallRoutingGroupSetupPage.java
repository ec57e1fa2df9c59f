/*
 * Builds a wizard page that edits call handling on a blank VoIPNumber and, on commit, copies the
 * result onto every PSTN and VoIP number that the grouping page placed in this page's group. The
 * group map is read from the wizard context under CallRoutingGroupingPage.PSTN_GROUPING_KEY, so
 * that page's onNext must have stored it first. Without a map, the page is skipped and commit
 * copies nothing. PSTNs receive the copy in the call handling of their first Dist, and VoIP
 * numbers in their own call handling.
 */
package com.welvotor.ui.wizard.initialSetup.callRouting;

import com.welvotor.data.DataManager;
import com.welvotor.model.CallHandlingLocalExtRing;
import com.welvotor.model.CallHandlingModeWithExts;
import com.welvotor.model.CallHandlingWithMode3;
import com.welvotor.model.Dist;
import com.welvotor.model.PSTN;
import com.welvotor.model.VoIPNumber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * Setup page which modifies or initializes the call handling for one or more
 * PSTNs.
 * <p>
 * 
 */
public class CallRoutingGroupSetupPage extends CallRoutingSetupPage
{

	private final CallRoutingGroup group;

	/***************************************************************************
	 * CONSTRUCTOR
	 **************************************************************************/

	public CallRoutingGroupSetupPage(DataManager dataManager, CallRoutingGroup group)
	{
		// A fresh VoIPNumber is the form object, so the inherited form edits a scratch call
		// handling that belongs to no real number until commit spreads it to the group.
		super(dataManager, new VoIPNumber());
		this.group = group;
	}

	/***************************************************************************
	 * METHODS
	 **************************************************************************/

	@Override
	protected Object getBorderObject()
	{
		// The border label names the group instead of the scratch number.
		return group;
	}

	/**
	 * The page is shown only when at least one entry maps to this group; for example, if nobody is
	 * put in GROUP2, the GROUP2 page is skipped. super.isSkipPage is not consulted, so the
	 * parent's per-object checks do not apply here.
	 */
	@Override
	public boolean isSkipPage()
	{
		Object groupingObj = getWizardContextValue(CallRoutingGroupingPage.PSTN_GROUPING_KEY);
		if (groupingObj != null)
		{
			@SuppressWarnings("unchecked")
			Map<Object, CallRoutingGroup> pstnGroupMap = (Map<Object, CallRoutingGroup>) groupingObj;
			if (pstnGroupMap.containsValue(group))
				return false;
			return true;
		}
		return true;
	}

	@Override
	public void commit()
	{
		// The parent commit runs first so the scratch object holds the edited values before they
		// are copied out.
		super.commit();
		Object groupingObj = getWizardContextValue(CallRoutingGroupingPage.PSTN_GROUPING_KEY);
		// Iterate over PSTNs and assign this page's call routing to
		// the PSTNs/VoIPs that are part of this page's group
		if (groupingObj != null)
		{
			@SuppressWarnings("unchecked")
			Map<Object, CallRoutingGroup> pstnGroupMap = (Map<Object, CallRoutingGroup>) groupingObj;
			VoIPNumber source = (VoIPNumber) getForm().getFormObject();

			CallHandlingWithMode3 sourceCH = source.getCallHandling();

			for (Iterator iterator = pstnGroupMap.keySet().iterator(); iterator.hasNext();)
			{
				CallHandlingWithMode3 targetCH;
				Object target = iterator.next();
				// Entries in another group, or with a null group, are left unchanged.
				if (!group.equals(pstnGroupMap.get(target)))
					continue;
				if (target instanceof PSTN)
				{
					PSTN pstn = (PSTN) target;
					// Only the first Dist is written, matching the "dist[0]." prefix the setup
					// form uses for PSTNs.
					Dist firstDist = pstn.getDist().get(0);
					targetCH = firstDist.getCallHandling();
				} else if (target instanceof VoIPNumber)
				{
					VoIPNumber voIPNumber = (VoIPNumber) target;
					targetCH = voIPNumber.getCallHandling();
				} else
				{
					// Keys that are neither PSTN nor VoIPNumber are ignored.
					continue;
				}
				targetCH.setMode3Action(sourceCH.getMode3Action());
				targetCH.setMode3Rings(sourceCH.getMode3Rings());
				// Modes are matched by index, so each target needs at least as many modes as the
				// source.
				for (int j = 0; j < sourceCH.getMode().size(); j++)
				{
					CallHandlingModeWithExts sourceMode = sourceCH.getMode().get(j);
					CallHandlingModeWithExts targetMode = targetCH.getMode().get(j);

					targetMode.setAction(sourceMode.getAction());
					// Each target gets its own list, though the CallHandlingLocalExtRing elements
					// in it are the same objects as in the source list.
					targetMode.setExtRing(new ArrayList<CallHandlingLocalExtRing>(sourceMode.getExtRing()));
					targetMode.setRings(sourceMode.getRings());
				}
			}
		}
	}
}
