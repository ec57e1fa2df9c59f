/*
 * Runs each command path given to the constructor through the data manager, in order, logging each
 * path before it executes. DownloadOrDeleteVoicemailDialog builds it with one
 * deleteMessagesCommand path. The communication manager behind the data manager is looked up on
 * first use and cached.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DeleteVoicemailTask extends Task {
	protected static Log logger = LogFactory.getLog(DeleteVoicemailTask.class);	
	
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	/**
	 * The varargs array is stored as passed; an empty array makes process return DONE without ever
	 * contacting the data manager.
	 */
	private final String[] deletePaths;
	
	public DeleteVoicemailTask(final String... deletePaths) {
		super(true, false);
		this.deletePaths = deletePaths;
	}

	@Override
	public String getName() {
		return getMessage("DeleteVoicemailTask.label");
	}

	@Override
	public TaskStatus process() {
		// A TSDataAccessException on any path stops the loop and returns FAILED, leaving later
		// paths unexecuted.
		try {
			for (String path : deletePaths) {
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
	
	/**
	 * On the first call this fetches the "communicationManager" bean from the application context
	 * and caches it in the field.
	 */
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
