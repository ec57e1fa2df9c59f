/*
 * Confirms that each given box reports the expected CRC value at every checked path, and logs each
 * mismatch. After a failure, the first run reads the cloning status and inserts a recovery chain
 * of tasks (clone if still in progress, then reboot, then a second verify that will not retry) and
 * returns WARN. Any other status, or a failure on the second verify, gives FAILED.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.List;
import java.util.Map;

public class VerifyCRCsTask extends Task {
    private static final String PLATFORM_BOX_CONTEXT_PATH = "/db/platform/box";

    private CommunicationManager communicationManager;

    /**
     * Keys are data paths resolved per box through the platform box context; values are the
     * expected CRC strings.
     */
    private Map<String, String> crcCheckMap;

    private List<TSBox> checkBoxes;
    /**
     * True for the first run only; the verify tasks it inserts pass false, so there is at most one
     * retry round.
     */
    private boolean retryReboot = false;

    public VerifyCRCsTask(CommunicationManager communicationManager, Map<String, String> crcCheckMap, List<TSBox> checkBoxes) {
        this(communicationManager, crcCheckMap, checkBoxes, true);
    }

    public VerifyCRCsTask(CommunicationManager communicationManager, Map<String, String> crcCheckMap, List<TSBox> checkBoxes, boolean retryReboot) {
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
            DataManager dataManager = this.communicationManager.getDataManager();
            for (TSBox box : checkBoxes) {
                for (String crcPath : crcCheckMap.keySet()) {
                    DataEntry entry = new DataEntry(crcPath);
                    // Binds this box's id into the path under /db/platform/box before the value is
                    // read.
                    entry.setPathContext(PLATFORM_BOX_CONTEXT_PATH, box.getId());
                    String newCRC = crcCheckMap.get(crcPath);
                    appendInfo("VerifyCRCsTask.crcCheck", entry.getPath(), newCRC);
                    // Each mismatch is logged and the loops continue, so every box and path is
                    // checked before the result is decided.
                    dataManager.get(entry);
                    String checkCRC = entry.getValue();
                    if (!newCRC.equals(checkCRC)) {
                        appendError("VerifyCRCsTask.crcCheck.error", entry.getPath(), checkCRC);
                        returnStatus = TaskStatus.FAILED;
                    }
                }
            }

            // The retry runs only on the first run and only after some mismatch; a completed clone
            // inserts reboot and re-verify, an in-progress clone inserts clone, reboot and
            // re-verify, and any other status fails.
            if (retryReboot && returnStatus.isFailure()) {
                String cloningStatus = this.communicationManager.getDataManager().get("/db/System/cloningStatus");
                if ("CLONING_STATUS_COMPLETED".equals(cloningStatus)) {
                    insertTask(new RebootTask(communicationManager, null, true));
                    insertTask(new VerifyCRCsTask(communicationManager, crcCheckMap, checkBoxes, false));
                    return TaskStatus.WARN;
                } else if ("CLONING_STATUS_IN_PROGRESS".equals(cloningStatus)) {
                    insertTask(new CloneTask(communicationManager, false, true));
                    insertTask(new RebootTask(communicationManager, null, true));
                    insertTask(new VerifyCRCsTask(communicationManager, crcCheckMap, checkBoxes, false));
                    return TaskStatus.WARN;
                } else {
                    return TaskStatus.FAILED;
                }
            }
        } catch (Exception e) {
            // Any exception, including one while reading the cloning status, makes the result
            // FAILED.
            appendError("VerifyCRCsTask.error", e);
            returnStatus = TaskStatus.FAILED;
        }
        return returnStatus;
    }

}
