/*
 * Copies every writable, persistent setting from one communication manager's data store to
 * another's, after checking that the target can hold the source configuration.
 * areSystemsCompatible pairs boxes by id and rejects the target when any matched pair differs in
 * hardware version or the target has fewer extensions, auto attendants or broadcast lists.
 * doTransfer reads all selected paths from the source in one bunch, then writes each one to the
 * target, either as a plain set or, for paths listed in commandEntries, as a command.
 * setSideEffectManager must be called before doTransfer.
 */
package com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDataTransferCommand extends PhoenixCommand {
	private SideEffectManager sideEffectManager;

	/**
	 * Maps a source path to the command that applies its value on the target in place of a direct
	 * set.
	 */
	private Map<String, CommandEntry> commandEntries = new HashMap<String, CommandEntry>();
	
	public AbstractDataTransferCommand() {
		commandEntries.put("/db/mode/currentMode", new CommandEntry("/db/mode/setCurrentModeCommand"));
	}
	
	public boolean areSystemsCompatible(CommunicationManager source,
			CommunicationManager target) throws TSDataAccessException {
		boolean systemsCompatible = true;
		TSProperties fileProps = TSPropertiesLoader.getSystemProperties(source);
		TSProperties systemProps = TSPropertiesLoader.getSystemProperties(target);

		for (TSBox box : fileProps.getAllBoxes()) {
			for (TSBox box2 : systemProps.getAllBoxes()) {
				// A box found in only one of the two systems is never compared, so it does not
				// affect the result.
				if (box.getId() == box2.getId()) {
					String hw1 = box.getHardwareVer();
					int exts1 = box.getExtensions();
					int ipExts1 = box.getIpExtensions();
					int rExts1 = box.getRemoteExtensions();
					int aas1 = box.getAvailableAutoAttendants();
					int vmBroadcasts1 = box.getAvailableVoiceMailDistributions();
					
					String hw2 = box2.getHardwareVer();
					int exts2 = box2.getExtensions();
					int ipExts2 = box2.getIpExtensions();
					int rExts2 = box2.getRemoteExtensions();
					int aas2 = box2.getAvailableAutoAttendants();
					int vmBroadcasts2 = box2.getAvailableVoiceMailDistributions();
					
					logger.info("Comparing hardware versions \nUnit:            "  + box.getId() + " - " + box2.getId()
															+ "\nOperation State: " + box.getOperState() + " - " + box2.getOperState()
															+ "\nHardware:        "  + hw1 + " - " + hw2        
															+ "\nAnalog Exts:     " + exts1 + " - " + exts2   
															+ "\nIP Exts:         " + ipExts1 + " - " + ipExts2
															+ "\nRemote Exts:     " + rExts1 + " - " + rExts2
															+ "\nAuto Attendants: " + aas1 + " - " + aas2            
															+ "\nVM Broadcasts:   " + vmBroadcasts1 + " - " + vmBroadcasts2);
					// Compatible only when hardware versions match and each target count is at
					// least the source count; for example, 8 IP extensions in the source against 4
					// in the target makes it incompatible.
					if(!hw1.equals(hw2)
							|| exts1 > exts2
							|| ipExts1 > ipExts2
							|| rExts1 > rExts2
							|| aas1 > aas2
							|| vmBroadcasts1 > vmBroadcasts2){
						systemsCompatible = false;
						// This break ends only the inner loop; the outer loop goes on checking the
						// remaining boxes, but the flag cannot return to true.
						break;
					}
					break;
				}
			}
		}
		return systemsCompatible;
	}

	public void doTransfer(CommunicationManager source, CommunicationManager target) throws TSDataAccessException {
		try {
			// Side effects stay off for the whole copy and are switched back on in the outer
			// finally, even when the transfer throws.
			sideEffectManager.disableSideEffects();

			DataBunch bunch = new DataBunch();
			List<String> allPaths = QueryUtil.resolvePath("//*");
			for (String path : allPaths) {
				// Keeps a path only when it is neither read-only nor non-persistent, that is,
				// writable and persistent.
				if (!(QueryUtil.isReadOnlyPath(path) || !QueryUtil.isPersistentPath(path))) {
					DataEntry entry = bunch.createEntry(path);
					bunch.add(entry);
				}
			}

			SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();

			// One bulk read fills every entry with its source value before anything is written to
			// the target.
			source.getDataManager().get(bunch);
			try{
					TSDataAccessException requestException = null;
					// The interceptor is attached only for these writes and is removed in the
					// finally below on every exit path.
					target.getDataManager().addRequestErrorInterceptor(errorInterceptor);
					for (DataEntry entry : bunch.getEntries()) {
						try {
							if(commandEntries.containsKey(entry.getPath())) {
								CommandEntry cmd = commandEntries.get(entry.getPath());
								// The shared CommandEntry is reused on each transfer, and its
								// value is overwritten from the source entry.
								cmd.setValue(entry.getValue());
								logger.info("Importing using command: " + cmd.getPath()+ " - " + cmd.getValue());
								target.getDataManager().execute(cmd);
							}
							else {
								logger.info("Importing: " + entry.getPath()+ " - " + entry.getValue());
								entry.setDirectToBox(true);
								target.getDataManager().set(entry);
							}
						} catch(TSDataAccessException e) {
							// A failing entry does not stop the loop; every entry is still
							// attempted, and only the last exception is kept and rethrown
							// afterwards.
							requestException = e;
						}
					}	
					
					if (requestException != null){
						throw requestException;
					}
				}
				catch (TSDataAccessException e) { 
					logger.error("Failed settings transfer", e);
					if(errorInterceptor.wasErrorFound()){
						// If the interceptor recorded errors and resetting them to defaults
						// succeeds, the transfer ends normally; otherwise the exception
						// propagates.
						if(errorInterceptor.setErrorsToDefaults(target.getDataManager())){
							return;
						}
					}
					throw e;
				} finally {
					target.getDataManager().removeRequestErrorInterceptor(errorInterceptor);
				}
		} finally {
			sideEffectManager.enableSideEffects();
		}
	}
	
	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}
}
