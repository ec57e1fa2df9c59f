/*
 * Downloads the unassigned voicemail of every active box into a chosen directory in two phases.
 * Listing runs each box's list command; every returned parameter whose value is "FILE" gets a
 * unique local file, an open output stream and a queued FTP transfer entry. Downloading then
 * transfers the entries in order and reports progress; a failed transfer is logged and the rest
 * still run, giving FAILED at the end. Cancellation is checked between boxes and between files,
 * and discards the created files.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.impl.FtpFileTransferEntry;
import com.welvotor.model.Box;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DownloadUnallocatedVoicemailTask extends Task {

	/** Standard logging facility */
    protected static Log logger = LogFactory.getLog(DownloadUnallocatedVoicemailTask.class);

	/**
	 * {0} is replaced by the box ID, so box 2 gives "/db/mailbox/box[2]/listUnassignedCommand".
	 */
	private static final MessageFormat LIST_TMPL = new MessageFormat("/db/mailbox/box[{0}]/listUnassignedCommand");
	private static final String FILE_VALUE = "FILE";
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private CommunicationManager communicationManager;
	private final File saveDir;

	public DownloadUnallocatedVoicemailTask(File saveDir) {
		super(false, true);
		this.saveDir = saveDir;
	}

	@Override
	public String getName() {
		return getMessage("DownloadUnallocatedVoicemailTask.label");
	}
	
	@Override
	public TaskStatus process() {
		List<FileTransferEntry> entries = new ArrayList<FileTransferEntry>();
		List<FileOutputStream> streams = new ArrayList<FileOutputStream>();
		List<File> files = new ArrayList<File>();
		try {
		    for(Box box: getDataManager().getDb().getBox()) {
		    	if (!box.isActive())
		    		continue;
		    	if(isCanceled()) {
		    		// A cancel during listing discards every stream and file opened so far,
		    		// passing 0 because nothing has been downloaded yet.
		    		FileHelper.discard(streams, files, 0);
		    		return TaskStatus.CANCELED;
		    	}
		    	appendInfo("DownloadUnallocatedVoicemailTask.list.label", box.getBoxId());
			    String path = LIST_TMPL.format(new Object[] { box.getBoxId() });
			    CommandEntry cmdEntry = new CommandEntry(path);
			    getDataManager().execute(cmdEntry);
			    Map<String, String> params = cmdEntry.getParamters();
			    for(String remotePath: params.keySet()) {
			    	// Each parameter key is a remote path, and only keys whose value is exactly
			    	// "FILE" are downloaded.
			    	if(FILE_VALUE.equals(params.get(remotePath))) {
			    		File file = new File(saveDir, remotePath);
			    		// Only the last name component is kept, so every file lands directly in
			    		// saveDir; "a/b/msg1.wav" becomes saveDir/msg1.wav.
			    		file = new File(saveDir, file.getName());
			    		// make the path unique
			    		file = FileHelper.findUniqueFile(file);
			    		// Creates saveDir if it does not exist yet.
			    		file.getParentFile().mkdirs();
			    		FileOutputStream stream;
						// Streams are opened during listing; a failure later in the listing
						// closes and deletes the files already created before returning FAILED.
						stream = new FileOutputStream(file);
						streams.add(stream);
						files.add(file);
			    		FileTransferEntry ftEntry = new FtpFileTransferEntry(remotePath, stream);
			    		entries.add(ftEntry);
			    	}
			    }
		    }
		} catch (Exception e) {
			// Any failure, including opening a stream, ends the task before anything is
			// downloaded.
			appendError("DownloadUnallocatedVoicemailTask.list.error", e);
			FileHelper.discard(streams, files, 0);
			return TaskStatus.FAILED;
		}
		// The extra 1 keeps the progress from reaching the total inside the loop: with 4 entries
		// it reports 1/5 through 4/5.
		int total = entries.size() + 1;
		int current = 0;
		boolean downloadFailed = false;
		for(FileTransferEntry entry: entries) {
			if(isCanceled()) {
				// Passes how many entries were already attempted, whereas the listing-phase
				// discards pass 0.
				FileHelper.discard(streams, files, current);
	    		return TaskStatus.CANCELED;
			}
			try {
				current++;
				progressUpdate(current, total);
				appendInfo("DownloadUnallocatedVoicemailTask.download.label", entry.getRemotePath());
				// Uses the field directly, which was already filled because the listing phase
				// called getDataManager().
				communicationManager.getDataManager().download(entry);
			} catch (Exception e) {
				appendError("DownloadUnallocatedVoicemailTask.download.error", e, 
						entry.getRemotePath());
				// The flag only sets the final status; the loop goes on to the remaining entries.
				downloadFailed = true;
			}
		}
		return downloadFailed ? TaskStatus.FAILED : TaskStatus.DONE;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
	
	public CommunicationManager getCommunicationManager() {
		if(communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

}
