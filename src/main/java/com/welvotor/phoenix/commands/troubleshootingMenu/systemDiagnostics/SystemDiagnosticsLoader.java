/*
 * Fills a SystemDiagnostics model from the connected system's data paths. fetchModel sets the
 * boxes and connection type from fresh system properties, then reads the fixed system paths, and
 * then builds the local extension list, the VoIP number list with its registration status, the IP
 * configuration and the memory stats. Each DataAccessProperties entry maps a model property name
 * to a data path and a type converter; {0} and {1} in a path are filled with the extension or
 * number index and the box index. Three helper loaders share the communication manager passed to
 * setCommunicationManager, which must be called before fetchModel.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.administration.LanguageSlotDataAccessType;
import com.welvotor.phoenix.commands.toolsMenu.memoryUsage.MemoryStats;
import com.welvotor.phoenix.commands.toolsMenu.memoryUsage.MemoryStatsLoader;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.ipconfiguration.IPConfiguration;
import com.welvotor.phoenix.ipconfiguration.IPConfigurationLoader;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.scheduling.RunningCalendarDataAccessType;
import com.welvotor.phoenix.voipconfiguration.ServiceProviderLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemDiagnosticsLoader extends AbstractModelLoader<SystemDiagnostics> {
	private ServiceProviderLoader serviceProviderLoader = new ServiceProviderLoader();
	private IPConfigurationLoader ipConfigurationLoader = new IPConfigurationLoader();
	private MemoryStatsLoader memoryStatsLoader = new MemoryStatsLoader();
	
	/**
	 * Paths with no placeholder are read once per fetch into the SystemDiagnostics itself. The
	 * language slots are offset by one: languageSlots[1] goes to prompts[0], and languageSlots[4]
	 * goes to prompts[3].
	 */
	private final DataAccessProperties[] sysAccessProperties = new DataAccessProperties[] {
			new DataAccessProperties("systemRunningCalendar",	 "/db/System/time/dateAndTime", 		RunningCalendarDataAccessType.instance()),
			new DataAccessProperties("lastConfigDate",			 "/db/System/lastConfigChangeDate",		DataAccessType.DATE),
			new DataAccessProperties("lastConfigTime",			 "/db/System/lastConfigChangeTime",		DataAccessType.TIME),
			new DataAccessProperties("defaultPrompts",			 "/db/languages/defaultLanguage", 		DataAccessType.STRING),
			new DataAccessProperties("prompts[0]",				 "/db/languages/languageSlots[1]/language", LanguageSlotDataAccessType.getInstance()),
			new DataAccessProperties("prompts[1]",				 "/db/languages/languageSlots[2]/language", LanguageSlotDataAccessType.getInstance()),
			new DataAccessProperties("prompts[2]",				 "/db/languages/languageSlots[3]/language", LanguageSlotDataAccessType.getInstance()),
			new DataAccessProperties("prompts[3]",				 "/db/languages/languageSlots[4]/language", LanguageSlotDataAccessType.getInstance()),
			new DataAccessProperties("countryInfo",				 "/db/countryInfo/countryCode", 			CountryInfoDataAccessType.instance()),
			new DataAccessProperties("upnpEnabled", 			 new MessageFormat("/db/VoIP/sys/upnpEnabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("sipOptimizationEnabled",	 new MessageFormat("/db/System/lineAppearanceOptimizationEnabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("sipSignalingPort", 		 new MessageFormat("/db/VoIP/sys/trunkSipPort"), DataAccessType.INTEGER),
			new DataAccessProperties("startingRtpPort", 		 new MessageFormat("/db/VoIP/sys/trunkRtpPort"), DataAccessType.INTEGER),
			new DataAccessProperties("httpPort",	 			 new MessageFormat("/db/System/httpPort"),       DataAccessType.INTEGER),
	};
	
	/**
	 * Indexed by the extension and box found under /db/localVM. For example, extension 3 on box 1
	 * reads /db/localExt[3]/box[1]/registered.
	 */
	private final DataAccessProperties[] lextAccessProperties = new DataAccessProperties[] {
			new DataAccessProperties("registered", 				"/db/localExt[{0}]/box[{1}]/registered", 		DataAccessType.BOOLEAN),
			new DataAccessProperties("displayName", 			"/db/localExt[{0}]/box[{1}]/displayName", 		DataAccessType.STRING),
			new DataAccessProperties("location", 				"/db/localExt[{0}]/box[{1}]/location", 			DataAccessType.STRING),
			new DataAccessProperties("firstName", 				"/db/localExt[{0}]/box[{1}]/firstName",			DataAccessType.STRING),
			new DataAccessProperties("lastName",	 			"/db/localExt[{0}]/box[{1}]/lastName",			DataAccessType.STRING),
			new DataAccessProperties("phoneModel",	 			"/db/localExt[{0}]/box[{1}]/phoneType",			new EnumDataAccessType<PhoneModelEnum>(PhoneModelEnum.class, true)),
			new DataAccessProperties("handsetId",	 			"/db/localExt[{0}]/box[{1}]/handsetID",			DataAccessType.STRING),
			new DataAccessProperties("macAddress",	 			"/db/localExt[{0}]/box[{1}]/macAddress",		DataAccessType.STRING),
			new DataAccessProperties("ipAddress", 				"/db/localExt[{0}]/box[{1}]/phoneURL",			DataAccessType.STRING),
			new DataAccessProperties("firmware", 				"/db/localExt[{0}]/box[{1}]/phoneFirmware",		DataAccessType.STRING),		
	};
	
	/**
	 * {0} is the number's index and {1} its box, both taken from the path of its enabled entry.
	 */
	private final DataAccessProperties[] voipNumAccessProperties = new DataAccessProperties[] {
			new DataAccessProperties("username", 		"/db/VoIP/number[{0}]/box[{1}]/username",			DataAccessType.STRING),
			new DataAccessProperties("password", 		"/db/VoIP/number[{0}]/box[{1}]/password",			DataAccessType.STRING),
			new DataAccessProperties("serviceProvider", "/db/VoIP/number[{0}]/box[{1}]/serviceProvider", 	new EnumDataAccessType<ServiceProviderEnum>(ServiceProviderEnum.class)),
			new DataAccessProperties("digits", 			"/db/VoIP/number[{0}]/box[{1}]/digits",				DataAccessType.STRING),
	};
	
	/**
	 * {0} is the registration index, matched to a number through its client value in
	 * updateRegistrationStatus.
	 */
	private final DataAccessProperties[] voipRegAccessProperties = new DataAccessProperties[] {
			new DataAccessProperties("status", 	  "/db/VoIP/sys/registration[{0}]/status", 		DataAccessType.STRING),
			new DataAccessProperties("expires", "/db/VoIP/sys/registration[{0}]/expires",		DataAccessType.STRING),
	};

	
	@Override
	protected void fetchModel(SystemDiagnostics diagnostics) throws TSDataAccessException {
		// The cache is cleared first so the active box list comes from the system now, not from an
		// earlier read.
		TSPropertiesLoader.clearCachedSystemProperties();
		TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());						
		diagnostics.setBoxes(systemProperties.getActiveBoxes());
		diagnostics.setConnectionType(getCommunicationManager().getSystemConnectionType());		
		// A fresh list on every fetch, so the prompts[0] to prompts[3] values written by the next
		// call go into an empty list instead of one left from an earlier load.
		diagnostics.setPrompts(new ArrayList<String>());
		loadModelObject(sysAccessProperties, diagnostics);

		loadLocalExtensionInfoList(diagnostics);
		loadVoIPNumberInfoList(diagnostics);
		loadIPConfiguration(diagnostics);
		loadMemoryStats(diagnostics);
	}
	
	private void loadLocalExtensionInfoList(SystemDiagnostics diagnostics) throws TSDataAccessException {
		List<LocalExtensionInfo> infolist = new ArrayList<LocalExtensionInfo>();
		ActivationTypeDataAccessType type = ActivationTypeDataAccessType.getInstance();
		// Each returned entry carries path contexts, and those give the extension and box indexes
		// used to format lextAccessProperties.
		DataBunch bunch = new DataBunch("/db/localVM/box/activationType", true);
		getDataManager().get(bunch);
		for (DataEntry entry : bunch.getEntries()) {
			// Only boxes whose activation type has the owner enabled get a LocalExtensionInfo; all
			// others are left out of the list.
			if (type.translateValueForModel(entry.getPath(), entry.getValue()).isOwnerEnabled()) {
				int extId = entry.getPathContext("/db/localVM");
				int boxId = entry.getPathContext("/db/localVM/box");
				LocalExtensionInfo info = new LocalExtensionInfo(extId, boxId);
				loadModelObject(lextAccessProperties, info, extId, boxId);
				infolist.add(info);
			}
		}
		diagnostics.setLocalExtensionInfoList(infolist);
	}	
	
	private void loadVoIPNumberInfoList(SystemDiagnostics diagnostics) throws TSDataAccessException {
		// Called before any number's serviceProvider value is converted to ServiceProviderEnum.
		serviceProviderLoader.fetchServiceProviderEnum();
		List<VoIPNumberInfo> infolist = new ArrayList<VoIPNumberInfo>();
		DataAccessType<Boolean> type = DataAccessType.BOOLEAN;
		DataBunch bunch = new DataBunch("/db/VoIP/number/box/enabled", true);
		getDataManager().get(bunch);
		for (DataEntry entry : bunch.getEntries()) {
			// Only numbers whose enabled flag converts to true are listed; the list keeps the
			// order in which entries come back.
			if (type.translateValueForModel(entry.getPath(), entry.getValue())) {
				int id = entry.getPathContext("/db/VoIP/number");
				int boxId = entry.getPathContext("/db/VoIP/number/box");
				VoIPNumberInfo info = new VoIPNumberInfo(id, boxId);
				loadModelObject(voipNumAccessProperties, info, id, boxId);
				infolist.add(info);
			}
		}
		if (getCommunicationManager().isSystem()) {
			// Keeps the host part of the connection info, for example "host:8080" becomes "host".
			// When not connected to a system, httpIPAddress is left as it was.
			String ip = getDataManager().getConnectionInfo().split(":")[0];
			diagnostics.setHttpIPAddress(ip);
		}
		// Must run after the list is complete, because registrations are matched only against
		// numbers already in it.
		updateRegistrationStatus(infolist);
		diagnostics.setVoipNumberInfoList(infolist);
	}	
	
	/**
	 * Registration client key for one number. Box 2 and number 5 format as "VOIPNUM_BOX2_POS5",
	 * with the box first and then the number id.
	 */
	private static final MessageFormat VOIP_CLIENT_FORMAT = new MessageFormat("VOIPNUM_BOX{0}_POS{1}");
	
	private void updateRegistrationStatus(List<VoIPNumberInfo> infolist) throws TSDataAccessException {
		
		// Keys are built from the listed numbers. A registration whose client value matches no key
		// is ignored, and a number with no matching registration keeps status and expires unset.
		Map<String,VoIPNumberInfo> infoMap = new HashMap<String,VoIPNumberInfo>();
		for (VoIPNumberInfo info : infolist) {
			Object[] args = {  info.getBoxId(), info.getId() };
			String key = VOIP_CLIENT_FORMAT.format(args);
			infoMap.put(key, info);
		}
		
		DataBunch bunch = new DataBunch("/db/VoIP/sys/registration/client", true);
		getDataManager().get(bunch);
		for (DataEntry entry : bunch.getEntries()) {
			String key = entry.getValue();
			VoIPNumberInfo info = infoMap.get(key);
			if (info != null) {
				int regId = entry.getPathContext("/db/VoIP/sys/registration");
				// The registration index is the only placeholder, filling
				// /db/VoIP/sys/registration[{0}]/status and expires into the matched number.
				loadModelObject(voipRegAccessProperties, info, regId);
			}
		}
	}
	
	private void loadIPConfiguration(SystemDiagnostics diagnostics) throws TSDataAccessException {
		IPConfiguration ipConfiguration = new IPConfiguration();
		ipConfigurationLoader.load(ipConfiguration);
		diagnostics.setIpConfiguration(ipConfiguration);
	}
	
	private void loadMemoryStats(SystemDiagnostics diagnostics) throws TSDataAccessException {
		ObjectListHolder<MemoryStats> memoryStats = new ObjectListHolder<MemoryStats>();
		memoryStatsLoader.load(memoryStats);
		diagnostics.setMemoryStats(memoryStats);
	}
	
	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		// All three helper loaders get the same connection; without this step the IP, memory and
		// service provider reads would have none.
		super.setCommunicationManager(communicationManager);
		serviceProviderLoader.setCommunicationManager(communicationManager);
		ipConfigurationLoader.setCommunicationManager(communicationManager);
		memoryStatsLoader.setCommunicationManager(communicationManager);
	}	
}
