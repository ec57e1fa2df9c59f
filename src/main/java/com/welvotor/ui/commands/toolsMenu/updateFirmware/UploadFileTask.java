/*
 * A task that uploads one file through the data manager and reports the transfer's byte progress
 * as the task's own progress.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.phoenix.common.Task;

public class UploadFileTask extends Task implements FileTransferMonitor {

	private CommunicationManager communicationManager ;
	private FileTransferEntry fileTransferEntry;

	public UploadFileTask(CommunicationManager communicationManager,
			FileTransferEntry fileTransferEntry) {
		this.communicationManager = communicationManager;
		this.fileTransferEntry = fileTransferEntry;
	}

	@Override
	public String getName() {
		// The entry's local path is also passed through getMessage before it is put into the
		// label.
		return getMessage("UploadFileTask.label", getMessage(fileTransferEntry.getPath()));
}

	public TaskStatus process() {
		try{
			// The log shows the remote path when there is one, and the local path otherwise.
			if(fileTransferEntry.hasRemotePath()){
				appendInfo("UploadFileTask.uploading", fileTransferEntry.getRemotePath());
			}else{
				appendInfo("UploadFileTask.uploading", fileTransferEntry.getPath());
			}
			// The task registers itself as a monitor before the upload, so that progressUpdate
			// receives callbacks during the transfer.
			fileTransferEntry.addMonitor(this);
			communicationManager.getDataManager().upload(fileTransferEntry);
			return TaskStatus.DONE;
		}catch (Exception e) {
			appendError("UploadFileTask.error", e );
			return TaskStatus.FAILED;
		}
	}

	public void done(FileTransferEntry ent) {
	}

	public void fail(FileTransferEntry ent) {
	}

	/**
	 * Only progress is forwarded. Done, fail, start and cloned callbacks are ignored, and the
	 * result comes from whether upload throws.
	 */
	public void progressUpdate(FileTransferEntry ent, long current, long total) {
		super.progressUpdate(current, total);

	}

	public void start(FileTransferEntry ent)  {
	}

	public void cloned(FileTransferEntry ent) {

	}

}
