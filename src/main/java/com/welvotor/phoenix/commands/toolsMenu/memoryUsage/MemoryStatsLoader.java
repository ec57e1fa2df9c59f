/*
 * Builds the memory-usage model: one MemoryStats per active box plus voicemail stats. The results
 * go into an ObjectListHolder under fixed map keys. For each box it reads the unit times and the
 * connected-box id, then fills the box's callback, music and attendant stats through their own
 * loaders. setCommunicationManager passes the manager on to all sub-loaders, so it must be called
 * before a fetch.
 */
package com.welvotor.phoenix.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SecondsDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.AutoAttendantStatsLoader;
import com.welvotor.phoenix.loaders.CallBackStatsLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.MusicStatsLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStats;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStatsLoader;

import java.text.MessageFormat;
import java.util.List;

public class MemoryStatsLoader extends AbstractModelLoader<ObjectListHolder<MemoryStats>> {
	private VoiceMailStatsLoader voiceMailStatsLoader = new VoiceMailStatsLoader();
	private AutoAttendantStatsLoader autoAttendantStatsLoader = new AutoAttendantStatsLoader(); 
	private CallBackStatsLoader callBackStatsLoader = new CallBackStatsLoader();
	private MusicStatsLoader musicStatsLoader = new MusicStatsLoader();
	
	/**
	 * {0} is filled with the box id passed to loadModelObject. The connectedBox path has no
	 * placeholder, so the same value is read for each box.
	 */
	private DataAccessProperties[] accessProperties = {
		new DataAccessProperties ("unitTimeTotal", new MessageFormat("/db/memoryStats/box[{0}]/unitTimeTotal"), 
				new SecondsDataAccessType()),
		new DataAccessProperties ("unitTimeUsed", new MessageFormat("/db/memoryStats/box[{0}]/unitTimeUsed"), 
				new SecondsDataAccessType()),
		new DataAccessProperties ("connectedBox", new MessageFormat("/db/System/connectedBox"), DataAccessType.INTEGER),
	};
	
	@Override
	protected void fetchModel(ObjectListHolder<MemoryStats> listHolder) throws TSDataAccessException {
		// Clearing first keeps a reload from the Refresh button from adding boxes twice.
		listHolder.clear();
		
		TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		List<TSBox> boxes = properties.getActiveBoxes();
		
		for (TSBox box : boxes) {
			MemoryStats memoryStats = new MemoryStats(box); 
			loadModelObject(accessProperties, memoryStats, memoryStats.getBoxId());

			// The sub-loaders fill the objects that memoryStats already owns, so nothing needs to
			// be set back afterwards.
			callBackStatsLoader.fetchModel(box, memoryStats.getCallBackStats());
			musicStatsLoader.fetchModel(box, memoryStats.getMusicStats());
			autoAttendantStatsLoader.fetchModel(box, memoryStats.getAutoAttendantStats());
			
			// If no box matches, "connectedBoxStats" is never put in the map, and
			// MemoryUsageCommand then leaves out the attendant form.
			if (memoryStats.isConnectedBoxStats()) {
				listHolder.addValueToMap("connectedBoxStats", memoryStats);
			}
			
			listHolder.getList().add(memoryStats);
		}
		
		// Voicemail stats are loaded once for the whole system, not once per box.
		ObjectListHolder<VoiceMailStats> vmHolder = new ObjectListHolder<VoiceMailStats>();
		voiceMailStatsLoader.load(vmHolder);
		listHolder.addValueToMap("voicemailStats", vmHolder);
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		voiceMailStatsLoader.setCommunicationManager(communicationManager);
		autoAttendantStatsLoader.setCommunicationManager(communicationManager);
		callBackStatsLoader.setCommunicationManager(communicationManager);
		musicStatsLoader.setCommunicationManager(communicationManager);
	}
}
