/*
 * Fills a caller-supplied list with display-name holders read through the data manager: one per
 * active entry of each display-name type, plus one per extra prefix of that type, and finally the
 * usernames of unknown VoIP trunks. fetchModel drives the whole pass. For each type not given to
 * the constructor, it asks getActiveDisplayNameBunchForType for that type's bunch, fetches the
 * bunch and wraps each entry's path and value. The OTHER type has no bunch. It is filled by
 * addUnknownRegisteredTrunks instead, which runs only when OTHER was not ignored.
 */
package com.welvotor.phoenix.dialplan;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for populating a list of display names that must be unique between one another.
 */
public class UniqueDisplayNameLoader extends AbstractModelLoader<List<Object>>
{
	/**
	 * Types to exclude from the pass. The no-argument constructor leaves this as an empty array,
	 * and a null array makes Arrays.asList in fetchModel throw.
	 */
	private DisplayNameType[] ignoreTypes;

	public UniqueDisplayNameLoader(DisplayNameType... ignoreTypes)
	{
		this.ignoreTypes = ignoreTypes;
	}

	public void fetchModel(List<Object> model) throws TSDataAccessException
	{
		List<Object> list = model;
		List<DisplayNameType> ignoreList = Arrays.asList(ignoreTypes);
		for(DisplayNameType type : DisplayNameType.values())
		{
			if(!ignoreList.contains(type))
			{
				// Types with no case in the switch below, such as OTHER, yield null here and add
				// nothing in this loop.
				DataBunch bunch = getActiveDisplayNameBunchForType(type);
				if(bunch != null)
				{
					// findActiveTSVoIPNumber returns digits entries that have not been read yet,
					// so the bunch is fetched here before any value is used.
					getDataManager().get(bunch);
					for(DataEntry entry : bunch.getEntries())
					{
						list.add(new DisplayNameHolder(entry.getPath(), entry.getValue(), type));
						// Each extra prefix adds a second holder with the same path. With an entry
						// value 201 and a prefix 9, the list gets both 201 and 9201, pointing at
						// one path.
						for(String prefix : type.getAdditionalPrefixes())
						{
							list.add(new DisplayNameHolder(entry.getPath(), prefix + entry.getValue(), type));
						}
					}
				}
			}
		}

		boolean ignoreOther = false;
		for(DisplayNameType type : ignoreTypes)
		{
			if( type == DisplayNameType.OTHER )
			{
				ignoreOther = true;
				break;
			}
		}

		if( !ignoreOther )
		{
			addUnknownRegisteredTrunks(list);
		}
	}

	private DataBunch getActiveDisplayNameBunchForType(DisplayNameType type) throws TSDataAccessException
	{
		switch(type)
		{
			case LEXT:
				return ChangeDialPlanModelLoader.findActiveLocalExt(getDataManager());
			case REXT:
				return ChangeDialPlanModelLoader.findActiveRemoteExt(getDataManager());
			case GVM:
				return ChangeDialPlanModelLoader.findActiveGeneralVM(getDataManager());
			case RG:
				return ChangeDialPlanModelLoader.findActiveRingGroup(getDataManager());
			case VM_LIST:
				return ChangeDialPlanModelLoader.findActiveVoiceMailDistributionList(getDataManager());
			case VOIP:
				return ChangeDialPlanModelLoader.findActiveVoIPDialNumber();
			case VOIP_NUMBER:
				return findActiveTSVoIPNumber();
			case SPEED_DIAL:
				return ChangeDialPlanModelLoader.findActiveSpeedDial(getDataManager());
		}
		return null;
	}

	private void addUnknownRegisteredTrunks(List<Object> list) throws TSDataAccessException
	{
		if( getCommunicationManager().isSystem() )
		{
			// The proxy setting becomes a box index once UNIT_ is removed, so a value UNIT_2 leads
			// to the path /db/platform/box[2]/operState.
			String proxy = getDataManager().get("/db/System/ipConfig/proxy").replace("UNIT_", "");
			String opertState = getDataManager().get("/db/platform/box[" + proxy + "]/operState");
			if("IN_SERVICE".equals(opertState))
			{
				// One more than the maximum occurrence count, so a maximum of 3 makes the loop
				// read the 1-based indexes 1, 2 and 3.
				int maxLength = QueryUtil.getMaxOccurrences("/db/VoIP/sys/unknownVoIPTrunks") + 1;
				MessageFormat UNKNOWN_TRUNKS_PATH = new MessageFormat("/db/VoIP/sys/unknownVoIPTrunks[{0}]/username");
				Object[] args = new Object[1];
				DataEntry entry;

				for(int i = 1; i < maxLength; i++)
				{
					args[0] = i;
					entry = new DataEntry(UNKNOWN_TRUNKS_PATH.format(args));
					getDataManager().get(entry);
					if(entry.hasValue())
					{
						list.add(new DisplayNameHolder(entry.getPath(), entry.getValue(), DisplayNameType.OTHER));
					}
					else
					{
						// Reading stops at the first index without a username, so trunks after a
						// gap are not listed.
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds an unfetched bunch of digits entries, one for each VoIP number box whose enabled flag
	 * translates to true and whose service provider is SP_TS. The enabled entries are fetched
	 * first. The provider and digits entries copy each enabled entry's context, so all three refer
	 * to the same box.
	 */
	protected DataBunch findActiveTSVoIPNumber() throws TSDataAccessException
	{
		DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/VoIP/number/box/enabled"), true);
		getDataManager().get(bunch);

		DataBunch activeBunch = new DataBunch();

		@SuppressWarnings("unchecked")
		DataAccessType<Boolean> dataType = DataAccessType.BOOLEAN;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		DataAccessType<ServiceProviderEnum> spDataType = new EnumDataAccessType(ServiceProviderEnum.class);
		for(DataEntry entry : bunch.getEntries())
		{
			if(dataType.translateValueForModel(entry.getPath(), entry.getValue()))
			{
				DataEntry spEntry = new DataEntry("/db/VoIP/number/box/serviceProvider");
				spEntry.setContext(entry.getContext());
				getDataManager().get(spEntry);
				ServiceProviderEnum sp = spDataType.translateValueForModel(spEntry.getPath(), spEntry.getValue());
				if(sp == ServiceProviderEnum.SP_TS)
				{
					DataEntry dnEntry = new DataEntry("/db/VoIP/number/box/digits");
					dnEntry.setContext(entry.getContext());
					activeBunch.add(dnEntry);
				}
			}
		}

		return activeBunch;
	}

	/**
	 * Non-static inner holder for one display name, together with its source path and type.
	 */
	private class DisplayNameHolder
	{
		private String path;
		private String displayName;
		private DisplayNameType displayNameType;

		private DisplayNameHolder(String path, String displayName, DisplayNameType type)
		{
			this.path = path;
			this.displayName = displayName;
			this.displayNameType = type;
		}

		/**
		 * @return always true
		 */
		public boolean isActive()
		{
			return true;
		}

		/**
		 * @return always true
		 */
		public boolean isEnabled()
		{
			return true;
		}

		public String getPath()
		{
			return path;
		}

		public void setPath(String path)
		{
			this.path = path;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		public void setDisplayName(String displayName)
		{
			this.displayName = displayName;
		}

		/**
		 * getBaseVoIPNumber and getDigits both return displayName, and getServiceProvider always
		 * returns SP_TS, so one holder answers to several property names.
		 */
		public String getBaseVoIPNumber()
		{
			return displayName;
		}

		public String getDigits()
		{
			return displayName;
		}

		public ServiceProviderEnum getServiceProvider()
		{
			return ServiceProviderEnum.SP_TS;
		}
	}
}
