/*
 * Task that has each active box delete its unassigned voicemail by executing one command path per
 * box through the data manager. The data manager comes from the communication manager, which is
 * looked up in the application context when the field is unset. The first data access failure
 * stops the loop and returns FAILED; boxes handled before it are not rolled back.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.Box;
import com.welvotor.phoenix.common.Task;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DeleteUnallocatedVoicemailTask extends Task {

	/** Standard logging facility */
    protected static Log logger = LogFactory.getLog(DeleteUnallocatedVoicemailTask.class);

	/**
	 * {0} is replaced by the box ID, so box 3 gives "/db/mailbox/box[3]/deleteUnassignedCommand".
	 */
	private static final MessageFormat DELETE_TMPL = new MessageFormat("/db/mailbox/box[{0}]/deleteUnassignedCommand");
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private CommunicationManager communicationManager;

	public DeleteUnallocatedVoicemailTask() {
		super(true, false);
	}

	@Override
	public String getName() {
		return getMessage("DeleteUnallocatedVoicemailTask.label");
	}
	
	@Override
	public TaskStatus process() {
		try {
		    for(Box box: getDataManager().getDb().getBox()) {
		    	// Inactive boxes are skipped without an info line.
		    	if (!box.isActive())
		    		continue;
		    	
		    	appendInfo("DeleteUnallocatedVoicemailTask.delete.label", box.getBoxId());
			    String path = DELETE_TMPL.format(new Object[] { box.getBoxId() });
			    getDataManager().execute(path);
		    }
	    	return TaskStatus.DONE;		
		} catch (TSDataAccessException e) {
			appendError("DeleteUnallocatedVoicemailTask.delete.error", e);
			return TaskStatus.FAILED;
		}
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
	
	public CommunicationManager getCommunicationManager() {
		// The bean found here is cached in the field, so later calls skip the lookup and the
		// warning.
		if(communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

}
