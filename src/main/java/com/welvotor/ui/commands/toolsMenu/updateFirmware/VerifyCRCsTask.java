/*
 * A task that compares expected CRC values, keyed by path, against the values each given box
 * reports, and fails on any mismatch. On a mismatch, when retrying is allowed, it checks the
 * cloning status and inserts follow-up tasks to clone if needed, reboot once and verify again,
 * returning WARN.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.Box;
import com.welvotor.phoenix.common.Task;

import java.util.List;
import java.util.Map;

public class VerifyCRCsTask extends Task {

	private static final String PLATFORM_BOX_CONTEXT_PATH = "/db/platform/box";
	private CommunicationManager communicationManager;
	private Map<String, String> crcCheckMap;
	private List<Box> checkBoxes;
	private boolean retryReboot = false;

	public VerifyCRCsTask(CommunicationManager communicationManager,
			Map<String, String> crcCheckMap, List<Box> checkBoxes) {
		this(communicationManager, crcCheckMap, checkBoxes, true);
	}

	public VerifyCRCsTask(CommunicationManager communicationManager,
			Map<String, String> crcCheckMap, List<Box> checkBoxes, boolean retryReboot) {
		this.communicationManager = communicationManager;
		this.crcCheckMap = crcCheckMap;
		this.checkBoxes = checkBoxes;
		this.retryReboot = retryReboot;
	}

	@Override
	public String getName() {
		return getMessage("VerifyCRCsTask.label");
	}

	@Override
	public TaskStatus process() {
		TaskStatus returnStatus = TaskStatus.DONE;
		try {
			DataManager dataManager = communicationManager.getDataManager();
			for ( Box box : checkBoxes ){
				for ( String crcPath :  crcCheckMap.keySet()) {
					DataEntry entry = new DataEntry(crcPath);
					// Each CRC path is resolved relative to /db/platform/box for the current box,
					// so one map is checked against every box.
					entry.setPathContext(PLATFORM_BOX_CONTEXT_PATH, box.getBoxId());
					String newCRC = crcCheckMap.get(crcPath);
					appendInfo("VerifyCRCsTask.crcCheck", entry.getPath(), newCRC);
					dataManager.get(entry);
					String checkCRC = entry.getValue() ;
					// A mismatch is logged and recorded but does not stop the loop, so every path
					// on every box is still checked.
					if( !newCRC.equals(checkCRC) ){
						appendError( "VerifyCRCsTask.crcCheck.error" , entry.getPath(), checkCRC);
						returnStatus = TaskStatus.FAILED;
					}
				}
			}

			// The result is returned as-is when it passed, or when retries are off, as in the
			// follow-up verification.
			if( !retryReboot || !returnStatus.isFailure() ){
				return returnStatus ;
			}

			// at this point the CRC's do not match.
			// check the cloning status
			String cloningStatus =  communicationManager.getDataManager().get( "/db/System/cloningStatus");
			if( "CLONING_STATUS_COMPLETED".equals(cloningStatus) ){
				// retry with a single reboot

				insertTask( new RebootTask( communicationManager , null , true ));
				// The follow-up verification is built with retryReboot false, so a second mismatch
				// fails instead of inserting more retries.
				insertTask( new VerifyCRCsTask( communicationManager, crcCheckMap, checkBoxes, false ) );
				return TaskStatus.WARN ;
			}
			else if( "CLONING_STATUS_IN_PROGRESS".equals( cloningStatus ) ){
				insertTask( new CloneTask(communicationManager, false, true));
				insertTask( new RebootTask( communicationManager , null , true ));
				insertTask( new VerifyCRCsTask( communicationManager, crcCheckMap, checkBoxes, false ) );

				return TaskStatus.WARN ;
			}

			// Any other cloning status, including null, leaves the mismatch as a failure.
			return TaskStatus.FAILED;

		} catch (Exception e) {
			appendError("VerifyCRCsTask.error", e);
			returnStatus = TaskStatus.FAILED;
		}
		return returnStatus;
	}

}
