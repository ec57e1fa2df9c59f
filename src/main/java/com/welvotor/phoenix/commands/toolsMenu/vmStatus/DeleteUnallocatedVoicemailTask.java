/*
 * Removes unassigned voicemail from every active mailbox box on the connected system. process
 * loads the system properties through the communication manager. For each active box it logs the
 * box id, fills DELETE_TMPL with that id and executes the resulting command path through the data
 * manager. The communication manager is looked up on first use and cached, so the properties load
 * and every delete share one instance.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DeleteUnallocatedVoicemailTask extends Task {
	protected static Log logger = LogFactory.getLog(DeleteUnallocatedVoicemailTask.class);
	
	/**
	 * The box id fills the single placeholder, e.g. id 3 gives
	 * "/db/mailbox/box[3]/deleteUnassignedCommand".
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
		// The first TSDataAccessException ends the loop, so boxes after the failing one are not
		// processed and the task reports FAILED; with no active boxes it returns DONE at once.
		try {
			TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			for (TSBox box : properties.getActiveBoxes()) {
				appendInfo("DeleteUnallocatedVoicemailTask.delete.label", box.getId());
				String path = DELETE_TMPL.format(new Object[] { box.getId() });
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
	
	/**
	 * On the first call this fetches the "communicationManager" bean from the application context
	 * and keeps it in the field; later calls reuse it.
	 */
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
