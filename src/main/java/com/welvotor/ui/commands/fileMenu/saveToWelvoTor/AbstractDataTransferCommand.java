/*
 * Copies persistent settings from one connected system to another and checks beforehand whether
 * the target's hardware can hold the source's configuration. The two compatibility methods pair
 * boxes of both databases by id and compare hardware version and five capacity counts. One returns
 * a yes/no answer; the other returns a localized message for each shortfall. doTransfer reads
 * every writable persistent path from the source in one bunch, writes each entry to the target,
 * and uses an error interceptor to fall back to defaults for entries the target rejects. Side
 * effects are switched off for the whole transfer, so a SideEffectManager must be injected first.
 */
package com.welvotor.ui.commands.fileMenu.saveToWelvoTor;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.data.sideEffects.SideEffectManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.util.BuildTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public abstract class AbstractDataTransferCommand extends PhoenixCommand {

	private SideEffectManager sideEffectManager;
	/**
	 * Paths that must be written by executing a command rather than by a plain set; the key is the
	 * data path and the value is the command entry reused for it.
	 */
	private Map<String, CommandEntry> commandEntries = new HashMap<String, CommandEntry>();
	
	public AbstractDataTransferCommand() {
		commandEntries.put("/db/mode/currentMode", new CommandEntry("/db/mode/setCurrentModeCommand"));
	}
	
	private static MessageSourceAccessor messageSource;
	static {
		// Resolved once when the class loads, so the application services must be available before
		// this class is first used.
		messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	public boolean areSystemsCompatible(CommunicationManager source, CommunicationManager target) throws TSDataAccessException {
		boolean systemsCompatible = true;
		ConfigurationDb db1 = source.getDataManager().getDb();
		ConfigurationDb db2 = target.getDataManager().getDb();
		// Each source box is compared with the target box of the same id; source boxes without a
		// match in the target are not checked and leave the result true.
		for ( Box box : db1.getBox() ) {
			for ( Box box2 : db2.getBox() ) {
				//compare hardware versions
				if (box.getBoxId() == box2.getBoxId()) {
					//if box 1 is less than box 2 they are not compatible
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
					
					logger.info(
						"Comparing hardware versions \n"+
						"Unit:            " +box.getBoxId()+" - "+box2.getBoxId()+"\n"+
						"Operation State: " +box.getOperState()+" - "+box2.getOperState()+"\n"+
						"Hardware:        "+hw1+" - "+hw2+"\n"+
						"Analog Exts:     "+exts1+" - "+exts2+"\n"+
						"IP Exts:         "+ipExts1+" - "+ipExts2+"\n"+
						"Remote Exts:     "+rExts1+" - "+rExts2+"\n"+
						"Auto Attendants: "+aas1+" - "+aas2+"\n"+
						"VM Broadcasts:   "+vmBroadcasts1+" - "+vmBroadcasts2);
					
					// When both sides report HW_NONE, no comparison is done and the pair counts as
					// compatible; HW_NONE on only one side fails the equality test below.
					if (hw1.equals(hw2) && hw1.equals("HW_NONE")){  //special case for older systems, no hw info set
						break;
					}else if( (hw1.equals(hw2) && exts1 <= exts2
								&& ipExts1 <= ipExts2
								&& rExts1 <= rExts2
								&& aas1 <= aas2
								&& vmBroadcasts1 <= vmBroadcasts2
							) == false) {
						//the systems are not compatible
						systemsCompatible = false;
						logger.error(
								"Comparing hardware versions did not match \n"+
								"Unit:            " +box.getBoxId()+" - "+box2.getBoxId()+"\n"+
								"Operation State: " +box.getOperState()+" - "+box2.getOperState()+"\n"+
								"Hardware:        "+hw1+" - "+hw2+"\n"+
								"Analog Exts:     "+exts1+" - "+exts2+"\n"+
								"IP Exts:         "+ipExts1+" - "+ipExts2+"\n"+
								"Remote Exts:     "+rExts1+" - "+rExts2+"\n"+
								"Auto Attendants: "+aas1+" - "+aas2+"\n"+
								"VM Broadcasts:   "+vmBroadcasts1+" - "+vmBroadcasts2);
						break;
					}
					// Stops at the first target box with the same id; the outer loop goes on, but
					// a later compatible pair cannot reset the result to true.
					break;
				}
			}
		}
		return systemsCompatible;
	}
	
	/**
	 * Collects one localized message per failed check instead of stopping at the first one. Boxes
	 * are paired by id as in areSystemsCompatible, but every target box with that id is checked.
	 */
	public List<String> getSystemCompabilityErrors(CommunicationManager source, CommunicationManager target) throws TSDataAccessException {
		List<String> errors = new ArrayList<String>();
		ConfigurationDb dbSource = source.getDataManager().getDb();
		ConfigurationDb dbTarget = target.getDataManager().getDb();
		for ( Box boxSource : dbSource.getBox() ) {
			for ( Box boxTarget : dbTarget.getBox() ) {
				//compare hardware versions
				if (boxSource.getBoxId() == boxTarget.getBoxId()) {
					//if box 1 is less than box 2 they are not compatible
					String hwSource = boxSource.getHardwareVer();
					int extsSource = boxSource.getExtensions();
					int ipExtsSource = boxSource.getIpExtensions();
					int rExtsSource = boxSource.getRemoteExtensions();
					int aasSource = boxSource.getAvailableAutoAttendants();
					int vmBroadcastsSource = boxSource.getAvailableVoiceMailDistributions();
					
					String hwTarget = boxTarget.getHardwareVer();
					int extsTarget = boxTarget.getExtensions();
					int ipExtsTarget = boxTarget.getIpExtensions();
					int rExtsTarget = boxTarget.getRemoteExtensions();
					int aasTarget = boxTarget.getAvailableAutoAttendants();
					int vmBroadcastsTarget = boxTarget.getAvailableVoiceMailDistributions();	
					
					// Both sides HW_NONE: nothing is reported for this pair.
					if (hwSource.equals(hwTarget) && hwSource.equals("HW_NONE")) {  //special case for older systems, no hw info set
						
					} else {
						if (!hwSource.equals(hwTarget)) {
							String error = messageSource.getMessage(
								"INCOMPATIBLE_HW_VERSIONS",
						        new Object[]{boxSource.getBoxId(),
										BuildTypeHelper.tranlsateHardwareModel(hwSource),
										BuildTypeHelper.tranlsateHardwareModel(hwTarget)
									} );
							errors.add(error);
						}
						if (extsSource > extsTarget) {
							// Example: box 1 with 24 source extensions and 16 target extensions
							// yields INCOMPATIBLE_EXTENSIONS with the arguments 1, 24, 16.
							String error = messageSource.getMessage(
									"INCOMPATIBLE_EXTENSIONS",
							        new Object[]{boxSource.getBoxId(),extsSource,extsTarget} );
							errors.add(error);
						}
						if (ipExtsSource > ipExtsTarget) {
							String error = messageSource.getMessage(
									"INCOMPATIBLE_IP_EXTENSIONS",
							        new Object[]{boxSource.getBoxId(),ipExtsSource,ipExtsTarget} );
							errors.add(error);
						}
						if (rExtsSource > rExtsTarget) {
							String error = messageSource.getMessage(
									"INCOMPATIBLE_REMOTE_EXTENSIONS",
							        new Object[]{boxSource.getBoxId(),rExtsSource,rExtsTarget} );
							errors.add(error);
						}
						if (aasSource > aasTarget) {
							String error = messageSource.getMessage(
									"INCOMPATIBLE_AUTO_ATTENDANTS",
							        new Object[]{boxSource.getBoxId(),aasSource,aasTarget} );
							errors.add(error);
						}
						if (vmBroadcastsSource > vmBroadcastsTarget) {
							String error = messageSource.getMessage(
									"INCOMPATIBLE_VM_BROADCASTS",
							        new Object[]{boxSource.getBoxId(),vmBroadcastsSource,vmBroadcastsTarget} );
							errors.add(error);
						}	
					}
				}
			}
		}
		return errors;
	}
	
	public void doTransfer(CommunicationManager source, CommunicationManager target) throws TSDataAccessException {
		
		try {
			// Disabled first and re-enabled in the outer finally, so even a failed transfer
			// restores side effects.
			sideEffectManager.disableSideEffects();
			
			DataBunch bunch = new DataBunch();
			// Every resolvable path is considered; read-only and non-persistent ones are filtered
			// out below.
			List<String> allPaths = QueryUtil.resolvePath("//*");
			for ( String path : allPaths ) {
				if ( !QueryUtil.isReadOnlyPath(path) && QueryUtil.isPersistentPath(path)) {  //only take the persisted, writable paths
					DataEntry entry = bunch.createEntry(path);
					bunch.add(entry);
				}
			}
	
			// create interceptor
			SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();
	
			// get settings
			source.getDataManager().get(bunch);
	
			try {
				// import the data
				TSDataAccessException requestException = null;
				// Registered before writing so the interceptor sees failed target requests; it is
				// removed in the finally whatever the outcome.
				target.getDataManager().addRequestErrorInterceptor(errorInterceptor);
				for ( DataEntry entry : bunch.getEntries() ) {
					try {
						// Mapped paths go through their command with the source value; all other
						// entries are set with direct-to-box marked.
						if ( commandEntries.containsKey(entry.getPath()) ) {
							CommandEntry cmd = commandEntries.get(entry.getPath());
							cmd.setValue(entry.getValue());
							logger.info("Importing using command: " + cmd.getPath() + " - " + cmd.getValue());
							target.getDataManager().execute(cmd);
						} else {
							logger.info("Importing: " + entry.getPath() + " - " + entry.getValue());
							entry.setDirectToBox(true);
							target.getDataManager().set(entry);
						}
					} catch ( TSDataAccessException e ) {
						// Each failure is caught so the remaining entries are still written; only
						// the last exception is kept and thrown after the loop.
						requestException = e;
					}
				}
				if ( requestException != null ) {
					throw requestException;
				}
			} catch ( TSDataAccessException e ) {
				// reset the failed entries to defaults, rethrow if that is not possible
				logger.error("Failed settings transfer", e);
				// The failure is swallowed only when the interceptor recorded errors and managed
				// to reset them to defaults on the target; otherwise the exception reaches the
				// caller.
				if ( !errorInterceptor.wasErrorFound() || !errorInterceptor.setErrorsToDefaults(target.getDataManager()) ) {
					throw e;
				}
			} finally {
				target.getDataManager().removeRequestErrorInterceptor(errorInterceptor);
			}			
		} finally {
			sideEffectManager.enableSideEffects();			
		}
	}
	
	/**
	 * Must be called before doTransfer, which uses the manager without a null check.
	 */
	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}
	
	
}
