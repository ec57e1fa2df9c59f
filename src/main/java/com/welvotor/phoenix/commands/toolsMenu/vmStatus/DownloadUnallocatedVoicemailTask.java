/*
 * Downloads unassigned voicemail from every active mailbox box into a folder the user chose.
 * process works in two phases. It first runs a list command for each active box and, for each
 * returned entry marked as a file, opens a local output stream and queues an FTP transfer entry;
 * it then downloads the queued entries one by one, updating progress. Cancellation is checked
 * before each box and each download, and FileHelper.discard cleans up local streams and files on
 * cancel or on a listing failure. The communication manager is looked up on first use and cached.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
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
	protected static Log logger = LogFactory.getLog(DownloadUnallocatedVoicemailTask.class);
	
	private static final MessageFormat LIST_TMPL = new MessageFormat("/db/mailbox/box[{0}]/listUnassignedCommand");
	/**
	 * This parameter value marks a listed remote path as a downloadable file; entries with any
	 * other value are skipped.
	 */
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
			// Any exception during listing, including failure to create a local file, aborts the
			// whole task as FAILED before any download starts.
			TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			for (TSBox box : properties.getActiveBoxes()) {
				if (isCanceled()) {
					FileHelper.discard(streams, files, 0);
					return TaskStatus.CANCELED;
				}
				
				appendInfo("DownloadUnallocatedVoicemailTask.list.label", box.getId());
				String path = LIST_TMPL.format(new Object[] { box.getId() });
				CommandEntry cmdEntry = new CommandEntry(path);
				
				getDataManager().execute(cmdEntry);
				// The result map is keyed by remote path, and only keys whose value equals
				// FILE_VALUE are queued.
				Map<String, String> params = cmdEntry.getParamters();
				for (String remotePath : params.keySet()) {
					if (FILE_VALUE.equals(params.get(remotePath))) {
						// Only the last name segment of the remote path is kept, so "a/b/m.wav"
						// maps to saveDir/m.wav, and FileHelper.findUniqueFile then chooses the
						// actual target.
						File file = new File(saveDir, remotePath);
						file = new File(saveDir, file.getName());
						file = FileHelper.findUniqueFile(file);
						file.getParentFile().mkdirs();
						// The output file is created during listing; a later failure or cancel
						// closes and deletes the files not yet downloaded.
						FileOutputStream stream = new FileOutputStream(file);
						streams.add(stream);
						files.add(file);
						FileTransferEntry ftEntry = new FtpFileTransferEntry(remotePath, stream);				  
						entries.add(ftEntry);
					}
				}
			}			
		} catch (Exception e) {
			appendError("DownloadUnallocatedVoicemailTask.list.error", e);
			FileHelper.discard(streams, files, 0);
			return TaskStatus.FAILED;
		}
		
		// There is one step more than the number of files, e.g. 3 files give a total of 4, and
		// this loop reports 1/4, 2/4 and 3/4.
		int total = entries.size() + 1;
		int current = 0;
		boolean downloadFailed = false;
		for (FileTransferEntry entry : entries) {
			if (isCanceled()) {
				// current counts the downloads already started, which tells discard where the
				// unfinished entries begin.
				FileHelper.discard(streams, files, current);
				return TaskStatus.CANCELED;
			}
			
			try {
				current++;
				progressUpdate(current, total);
				appendInfo("DownloadUnallocatedVoicemailTask.download.label", entry.getRemotePath());			
				// The field is read directly here; getCommunicationManager already filled it
				// during listing, which always runs before any entry exists.
				communicationManager.getDataManager().download(entry);				
			} catch (Exception e) {
				// A failed download is logged with its remote path and the loop moves on to the
				// next entry; the task ends FAILED if any download failed and DONE otherwise.
				appendError("DownloadUnallocatedVoicemailTask.download.error", e, entry.getRemotePath());
				downloadFailed = true;
			}
		}
		return downloadFailed ? TaskStatus.FAILED : TaskStatus.DONE;
	}
	
	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
	
	public CommunicationManager getCommunicationManager() {
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);			
		}
		return communicationManager;
	}
}
