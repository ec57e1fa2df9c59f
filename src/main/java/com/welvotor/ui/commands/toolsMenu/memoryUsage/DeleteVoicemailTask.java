/*
 * Executes each given command path in order through the data manager and logs an info line for
 * each; the voicemail dialog uses it to delete a box's messages. The first data access failure
 * stops the loop and returns FAILED, and an empty path list returns DONE at once. The
 * communication manager is looked up lazily in the application context and cached.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.phoenix.common.Task;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DeleteVoicemailTask extends Task {
	
	/** Standard logging facility */
    protected static Log logger = LogFactory.getLog(DeleteVoicemailTask.class);
	
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;
	private final String[] deletePaths;

	/**
	 * The paths array is held as passed, and process() walks it in that order.
	 */
	public DeleteVoicemailTask(String ... deletePaths) {
		super(true, false);
		this.deletePaths = deletePaths;
	}

	@Override
	public String getName() {
		return getMessage("DeleteVoicemailTask.label");
	}
	
	@Override
	public TaskStatus process() {
		try {
		    for(String path: deletePaths) {
		    	
		    	appendInfo("DeleteVoicemailTask.delete.label", path);
			    getDataManager().execute(path);
		    }
	    	return TaskStatus.DONE;		
		} catch (TSDataAccessException e) {
			appendError("DeleteVoicemailTask.delete.error", e);
			return TaskStatus.FAILED;
		}
	}
	
	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
	
	public CommunicationManager getCommunicationManager() {
		// Looks the bean up only on first use and caches it; later calls return the cached
		// instance.
		if(communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}
	
}
