/*
 * When a hunt group's active flag becomes anything but 1, runs reset actions over entries that
 * target that group. Overflow targets become OVERFLOW_DISABLED, and ARS actions containing the
 * group are blanked. The group is removed from the call bridge and callback access lists. Speed
 * dials to it move to another usable group or are switched off. Each action builds its target
 * string by reading the group's display name for the changed context and prefixing HG_.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.Constants;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * If the hunt group is disabled, then there a number of actions that need to be
 * removed or changed.
 *
 */
public class HuntGroupDisabled extends SideEffect
{
	private static Log logger = LogFactory.getLog(HuntGroupDisabled.class);

	private ResetValueAction[] resetActions = new ResetValueAction[] {
		new HuntGroupResetAction("/db/huntGroups/huntGroup/overflow/value", "OVERFLOW_DISABLED"),
		new HuntGroupResetAction("/db/ars/entry/action", "")
		{
			public boolean checkValue(String searchValue, String entryValue)
			{
				// Matches by substring rather than equality, so an ARS action that holds the
				// group's target among other text also matches.
				return entryValue.contains(searchValue);
			}
		},
		new HuntGroupListResetAction("/db/callBridge/huntGroupAccess"),
		new HuntGroupListResetAction("/db/callback/auto/box/huntGroupAccess"),
		new HuntGroupListResetAction("/db/callback/prompted/huntGroupAccess"),
		new UpdateSpeedDialsAction("/db/speedDial/entry/huntGroup")
	};

	public String getDependantPath()
	{
		return "/db/huntGroups/huntGroup/active";
	}

	public void onChange(Map<String, Integer> context, String value)
	{
		if (!"1".equals(value))
			processResetActions(context, resetActions);
	}


	/**
	 * Update every entry which uses the hunt group that has been disabled.
	 */
	private class HuntGroupResetAction extends ResetValueAction
	{
		public HuntGroupResetAction(String searchPath, String resetValue)
		{
			super(searchPath, searchPath, resetValue);
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{
			// A display name of Sales gives the search value HG_Sales. If the read fails, the
			// empty array leaves this action nothing to match.
			DataEntry e = new DataEntry("/db/huntGroups/huntGroup/displayName");
			e.setContext(context);

			try
			{
				getDataManager().get(e);
				return new String[] {"HG_" + e.getValue()};
			}
			catch (Exception ex)
			{
				return new String[] {};
			}
		}
	}

	/**
	 * Remove all hunt groups which have been disabled from lists which contain them.
	 */
	private class HuntGroupListResetAction extends RemoveFromListAction
	{
		public HuntGroupListResetAction(String searchPath)
		{
			super(searchPath, searchPath);
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{
			DataEntry e = new DataEntry("/db/huntGroups/huntGroup/displayName");
			e.setContext(context);

			try
			{
				getDataManager().get(e);
				return new String[] {"HG_" + e.getValue()};
			}
			catch (Exception ex)
			{
				return new String[] {};
			}
		}
	}

	/**
	 * Update all speed dials that go to the hunt group.
	 */
	private class UpdateSpeedDialsAction extends ResetValueAction
	{
		/**
		 * Holds the result of the latest scan made by getResetPath, which getResetValue then
		 * reads, so getResetPath must run first.
		 */
		String firstActiveHuntGroup = null;
		
		public UpdateSpeedDialsAction(String searchPath)
		{
			super(searchPath, "");
		}
		
		public String[] getSearchValues(Map<String, Integer> context)
		{
			DataEntry e = new DataEntry("/db/huntGroups/huntGroup/displayName");
			e.setContext(context);

			try
			{
				getDataManager().get(e);
				return new String[] {"HG_" + e.getValue()};
			}
			catch (Exception ex)
			{
				return new String[] {};
			}
		}
		
		public String getResetPath()
		{
			// Scans again on every call, so the choice reflects the data at reset time.
			updateFirstActiveHuntGroupValue();
			
			// If another usable group exists, the speed dial is re-pointed to it; if not, its
			// active flag is cleared instead.
			if (firstActiveHuntGroup != null)
				return "/db/speedDial/entry/huntGroup";
			else
				return "/db/speedDial/entry/active";
		}
		
		public String getResetValue(Map<String, Integer> searchContext, DataEntry entryValue)
		{
			// The value 0 pairs with the active path that getResetPath chose when no group was
			// found.
			if (firstActiveHuntGroup != null)
				return firstActiveHuntGroup;
			else
				return "0";
		}
		
		private void updateFirstActiveHuntGroupValue()
		{
			try
			{
				// Picks the lowest-numbered group that is active and has a non-empty type. For
				// example, if groups 1 and 3 both qualify, group 1 is chosen.
				for (int i = Constants.MIN_HUNT_GROUP; i <= Constants.MAX_HUNT_GROUP; i++)
				{
					String active = getDataManager().get("/db/huntGroups/huntGroup[" + i + "]/active");
					if (active.equals("1"))
					{
						String type = getDataManager().get("/db/huntGroups/huntGroup[" + i + "]/type");
						if (type.length() > 0)
						{
							String dn = getDataManager().get("/db/huntGroups/huntGroup[" + i + "]/displayName");
							firstActiveHuntGroup = "HG_" + dn;
							return;
						}
					}
				}
			}
			catch (TSDataAccessException ex)
			{
				logger.error("Failed to find active hunt groups", ex);
			}
			
			// Reached when no group qualifies or a read failed, so matching speed dials fall back
			// to being switched off.
			firstActiveHuntGroup = null;
		}
	}
}
