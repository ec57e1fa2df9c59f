/*
 * Downloads the .wav messages named by one or more list command paths into a folder the user
 * chose. The first phase executes each list command and, for each returned remote path marked FILE
 * that ends in ".wav", opens a local output stream and queues an FTP transfer. The second phase
 * downloads the queued entries in order with progress updates. Cancellation is checked before each
 * list command and each download, and FileHelper.discard cleans up local files on cancel or on a
 * listing failure. DownloadOrDeleteVoicemailDialog creates this task with one listMessagesCommand
 * path.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DownloadVoicemailTask extends Task {
	protected static Log logger = LogFactory.getLog(DownloadVoicemailTask.class);	
	
	private static final String FILE_VALUE = "FILE";	
	
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;
	
	private final File saveDir;
	private final String[] listPaths;

	public DownloadVoicemailTask(final File saveDir, final String... listPaths) {
		super(false, true);
		this.saveDir = saveDir;
		this.listPaths = listPaths;		
	}

	@Override
	public String getName() {
		return getMessage("DownloadVoicemailTask.label");
	}

	@Override
	public TaskStatus process() {
		List<FileTransferEntry> entries = new ArrayList<FileTransferEntry>();
		List<FileOutputStream> streams = new ArrayList<FileOutputStream>();
		List<File> files = new ArrayList<File>();
		try {
			// Any exception here, from a list command or from creating a local file, skips all
			// downloads and returns FAILED.
			for (String listPath : listPaths) {
				if (isCanceled()) {
					FileHelper.discard(streams, files, 0);
					return TaskStatus.CANCELED;
				}
				
				appendInfo("DownloadVoicemailTask.list.label", listPath);
				CommandEntry cmdEntry = new CommandEntry(listPath);
				
				getDataManager().execute(cmdEntry);
				Map<String, String> params = cmdEntry.getParamters();
				for (String remotePath : params.keySet()) {
					// Both tests must pass: a FILE entry named "m.txt" is skipped, and so is a
					// ".wav" path with another marker; the suffix test is case-sensitive, so
					// ".WAV" is excluded.
					if (FILE_VALUE.equals(params.get(remotePath)) && remotePath.endsWith(".wav")) {
						File file = new File(saveDir, remotePath);
						// Only the final name segment of the remote path is kept under saveDir,
						// and FileHelper.findUniqueFile then chooses the actual target.
						file = new File(saveDir, file.getName());
						file = FileHelper.findUniqueFile(file);
						file.getParentFile().mkdirs();
						// Streams are opened while listing; if a later list command throws, files
						// already created are closed and deleted.
						FileOutputStream stream = new FileOutputStream(file);
						streams.add(stream);
						files.add(file);
						FileTransferEntry ftEntry = new FtpFileTransferEntry(remotePath, stream);				  
						entries.add(ftEntry);
					}
				}
			}			
		} catch (Exception e) {
			appendError("DownloadVoicemailTask.list.error", e);
			FileHelper.discard(streams, files, 0);
			return TaskStatus.FAILED;
		}
		
		// There is one step more than the number of files, e.g. 2 files give a total of 3, and
		// this loop reports 1/3 and 2/3.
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
				appendInfo("DownloadVoicemailTask.download.label", entry.getRemotePath());			
				// The field is read directly: with a non-empty listPaths, getDataManager during
				// listing has already filled it, and with an empty one no entries exist, so this
				// line never runs.
				communicationManager.getDataManager().download(entry);				
			} catch (Exception e) {
				// A single failed download is logged and the loop continues; any failure makes the
				// final status FAILED.
				appendError("DownloadVoicemailTask.download.error", e, entry.getRemotePath());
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
			final Application app = Application.instance();
			final ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);			
		}
		return communicationManager;
	}
}
