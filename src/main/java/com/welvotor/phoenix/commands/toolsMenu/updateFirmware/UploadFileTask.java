/*
 * Uploads one file through the data manager and forwards the transfer's progress into this task's
 * own progress. The task registers itself as a monitor on the entry before the upload, so progress
 * callbacks reach it while the upload runs; its other monitor callbacks do nothing. The result is
 * DONE when upload returns, or FAILED with an error when anything throws.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.impl.FileTransferEntry;

public class UploadFileTask extends Task implements FileTransferMonitor {
    private CommunicationManager communicationManager;
    private FileTransferEntry fileTransferEntry;

    public UploadFileTask(CommunicationManager communicationManager,
            FileTransferEntry fileTransferEntry) {
        this.communicationManager = communicationManager;
        this.fileTransferEntry = fileTransferEntry;
    }

    @Override
    public String getName() {
        // The entry's path is itself passed through getMessage before it is inserted into the
        // label text.
        return getMessage("UploadFileTask.label", getMessage(fileTransferEntry
                .getPath()));
    }

    @Override
    public TaskStatus process() {
        try {
            // The log line shows the remote path when the entry has one and the local path
            // otherwise.
            if (this.fileTransferEntry.hasRemotePath()) {
                appendInfo("UploadFileTask.uploading", fileTransferEntry
                        .getRemotePath());
            } else {
                appendInfo("UploadFileTask.uploading", fileTransferEntry
                        .getPath());
            }

            // The monitor is added before upload is called so that progress updates during the
            // transfer reach progressUpdate.
            fileTransferEntry.addMonitor(this);
            communicationManager.getDataManager().upload(fileTransferEntry);
        }
        catch (Exception e) {
            appendError("UploadFileTask.error", e);
            return TaskStatus.FAILED;
        }

        return TaskStatus.DONE;
    }

    @Override
    public void progressUpdate(FileTransferEntry entry, long current, long total) {
        // Forwards the current and total counts to the task's progress, whatever entry is
        // reported.
        super.progressUpdate(current, total);
    }

    /**
     * These callbacks are no-ops; success or failure is taken from upload returning or throwing.
     */
    @Override
    public void cloned(FileTransferEntry entry) { }

    @Override
    public void done(FileTransferEntry entry) { }

    @Override
    public void fail(FileTransferEntry entry) { }

    @Override
    public void start(FileTransferEntry entry) { }

}
