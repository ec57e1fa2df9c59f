package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HuntGroupDisabled extends SideEffect<Boolean>
{
	private static Log logger = LogFactory.getLog(HuntGroupDisabled.class);
	private ResetValueAction[] resetActions;

	public HuntGroupDisabled()
	{
		super(DataAccessType.BOOLEAN);

		resetActions = new ResetValueAction[]
		{
			// Overflow Values			
			new HuntGroupResetAction("/db/huntGroups/huntGroup/overflow/value", "OVERFLOW_DISABLED"),

			// ARS Values
			new HuntGroupResetAction("/db/ars/entry/action", "")
			{
				// ARS actions embed the hunt group name within a longer value, so a substring
				// match is used, and the match is cleared to an empty string.
				public boolean checkValue(String searchValue, String entryValue)
				{
					return entryValue.contains(searchValue);
				}
			},

			// Generic list removals
			new HuntGroupListResetAction("/db/callBridge/huntGroupAccess"),			
			new HuntGroupListResetAction("/db/callback/auto/box/huntGroupAccess"),
			new HuntGroupListResetAction("/db/callback/prompted/huntGroupAccess"),

			// Special case to deal with speed dials			
			new UpdateSpeedDialsAction("/db/speedDial/entry/huntGroup")
		};
	}

	public String getDependantPath()
	{
		return "/db/huntGroups/huntGroup/active";
	}

	public void onChange(Map<String,Integer> cntx, Boolean value)
	{
		// Only clean up references when the hunt group is disabled
		if (!value)
		{
			// Run through any action lists that may run throughout the system
			processResetActions(cntx, resetActions);
		}
	}

	private class HuntGroupResetAction extends ResetValueAction
	{
		public HuntGroupResetAction(String searchPath, String resetValue)
		{
			super(searchPath, searchPath, resetValue);
		}

		public String[] getSearchValues(Map<String,Integer> context)
		{
			// The hunt group index in the context must map to a HuntGroupEnum value.
			Integer hgId = context.get("/db/huntGroups/huntGroup");
			// Find the hunt group in question
			return new String[]{HuntGroupEnum.valueOf(hgId).toString()};
		}
	}

	private class HuntGroupListResetAction extends RemoveFromListAction
	{
		public HuntGroupListResetAction(String searchPath)
		{
			super(searchPath, searchPath);
		}

		public String[] getSearchValues(Map<String,Integer> context)
		{
			Integer hgId = context.get("/db/huntGroups/huntGroup");
			// Find the hunt group in question
			return new String[]{HuntGroupEnum.valueOf(hgId).toString()};
		}		
	}

	private class UpdateSpeedDialsAction extends ResetValueAction
	{
		String firstActiveHuntGroup = null;

		public UpdateSpeedDialsAction(String searchPath)
		{
			super(searchPath, "");
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{
			Integer hgId = context.get("/db/huntGroups/huntGroup");
			// Find the hunt group in question
			return new String[]{HuntGroupEnum.valueOf(hgId).toString()};
		}

		/**
		 * The lookup runs here, so getResetValue depends on getResetPath having been called first
		 * for each reset.
		 */
		public String getResetPath()
		{
			// Update the key that will actually be used
			updateFirstActiveHuntGroupValue();

			if (firstActiveHuntGroup != null)
			{
				// If an active hunt group was found, the hunt group value will be replaced with a hunt group reference				
				return "/db/speedDial/entry/huntGroup";
			}
			else
			{
				// If an active hunt group was not found, deactivate the speed dial entry
				return "/db/speedDial/entry/active";
			}
		}

		/**
		 * The reset value is a hunt group enum value that represents the next hunt group
		 * to be set as a speed dial entry, or "0" to deactivate the entry if none is active.
		 */
		public String getResetValue(Map<String, Integer> searchContext, DataEntry entry)
		{
			if (firstActiveHuntGroup != null)
			{
				// A match for the hunt group was found, set the speed dial entries huntgroup to the match
				return firstActiveHuntGroup;
			}
			else
			{
				// If no hunt group is active, just set the active status off
				return "0";
			}
		}

		private void updateFirstActiveHuntGroupValue()
		{
			try
			{
				// Find the first active hunt group that has a type and store the result				
				for (HuntGroupEnum hg : HuntGroupEnum.values())
				{
					// Reads the live data, so the group being disabled must already be inactive or
					// it could be chosen again.
					String active = HuntGroupDisabled.this.getDataManager().get("/db/huntGroups/huntGroup[" + hg.getId() + "]/active");
					if (active.equals("1"))
					{
						String type = HuntGroupDisabled.this.getDataManager().get("/db/huntGroups/huntGroup[" + hg.getId() + "]/type");
						// An active group with an empty type is skipped as unusable.
						if (type.length() > 0)
						{
							firstActiveHuntGroup = hg.toString();
							return;
						}
					}
				}
			}
			catch (TSDataAccessException ex)
			{
				logger.error("Failed to find active hunt groups", ex);
			}
			// Reached after no match or after a read failure; either way the speed dial is
			// deactivated.
			firstActiveHuntGroup = null;
		}
	}

}
