/*
 * Downloads voicemail recordings in two phases. First it runs each list path as a command and
 * keeps every returned key that is marked as a file and names a .wav recording, opening a local
 * output stream for each one. Then it downloads each kept entry into its stream and reports
 * progress. A failure while listing discards everything and fails the task, while a failed
 * download is logged and the rest go on. Cancellation is checked before each list path and before
 * each download.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.common.Task;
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

public class DownloadVoicemailTask extends Task{
	protected static Log logger = LogFactory.getLog(DownloadVoicemailTask.class);
	
	private static final String FILE_VALUE = "FILE";

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;
	
	private final File saveDir;
	private final String[] listPaths;
	
	public DownloadVoicemailTask(File saveDir, String... listPaths){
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
			for(String listPath : listPaths){
				if(isCanceled()){
					FileHelper.discard(streams, files, 0);
					return TaskStatus.CANCELED;
				}
				appendInfo("DownloadVoicemailTask.list.label", listPath);
				
				CommandEntry cmdEntry = new CommandEntry(listPath);
				getDataManager().execute(cmdEntry);
				
				Map<String, String> params = cmdEntry.getParamters();
				for(String remotePath : params.keySet()){
					// Only keys whose value is exactly FILE and whose name ends in lower-case .wav
					// are kept, so a key ending in .WAV is skipped.
					if(FILE_VALUE.equals(params.get(remotePath)) && remotePath.endsWith(".wav")){
						File file = new File(saveDir, remotePath);
						// Rebuilding the file from getName keeps only the last path segment, so
						// remote /box1/msg.wav is saved as saveDir/msg.wav and remote folders are
						// flattened.
						file = new File(saveDir, file.getName());
						file = FileHelper.findUniqueFile(file);
						// Creates the save directory if it is missing, before the stream is
						// opened.
						file.getParentFile().mkdirs();
						
						FileOutputStream stream = new FileOutputStream(file);
						streams.add(stream);
						files.add(file);
						FileTransferEntry ftEntry = new FtpFileTransferEntry(remotePath, stream); 
						entries.add(ftEntry);
					}
				}
			}
		} catch (Exception e) {
			// Any error while listing or opening files aborts the whole task before a single
			// download starts.
			FileHelper.discard(streams, files, 0);
			appendError("DownloadVoicemailTask.list.error", e, new Object[0]);
			return TaskStatus.FAILED;
		}
		
		// The extra step keeps the bar short of full while downloading: with 3 entries, total is 4
		// and progress stops at 3 of 4.
		int total = entries.size() + 1;
		int current = 0;
		boolean downloadFailed = false;
		for(FileTransferEntry entry : entries){
			if(isCanceled()){
				FileHelper.discard(streams, files, current);
				return TaskStatus.CANCELED;
			}
			
			try {
				progressUpdate(++current, total);
				
				appendInfo("DownloadVoicemailTask.download.label", entry.getRemotePath());
				// Uses the field directly. It was filled by getDataManager during listing, and
				// with no list paths there are no entries, so this line is never reached.
				communicationManager.getDataManager().download(entry);
			} catch (Exception e) {
				appendError("DownloadVoicemailTask.download.error", e, new Object[]{entry.getRemotePath()});
				// The failure is recorded rather than returned, so the remaining recordings are
				// still tried.
				downloadFailed = true;
			}
		}
		
		return downloadFailed ? TaskStatus.FAILED : TaskStatus.DONE;
	}
	
	public DataManager getDataManager(){
		return getCommunicationManager().getDataManager();
	}

	public CommunicationManager getCommunicationManager() {
		// Falls back to the bean named communicationManager when nothing has set the field, and
		// caches the result for later calls.
		if(communicationManager == null){
			logger.warn("Communication manager not set attempting to retrieve from app context");

			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext(); 
			
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME); 
		}

		return communicationManager;
	}
}
