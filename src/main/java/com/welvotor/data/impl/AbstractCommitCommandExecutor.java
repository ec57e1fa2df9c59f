/*
 * Base for commit hooks: preCommit and postCommit only log at debug level, so a subclass overrides
 * just the side it needs. The paths array is left open to subclasses, and getCommand finds the
 * command whose id was given to setCommandId.
 */
package com.welvotor.data.impl;

import com.welvotor.data.CommitCommandExecutor;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;

public abstract class AbstractCommitCommandExecutor implements CommitCommandExecutor {
	private static final Log LOG = LogFactory.getLog(AbstractCommitCommandExecutor.class);
	
	protected String[] paths;
	private String commandId;

	/* (non-Javadoc)
	 * @see com.welvotor.data.CommitCommandExecutor#postCommit(java.util.Map)
	 */
	public void postCommit(Map<String, String> dirtyEntries) {
		if (LOG.isDebugEnabled())
			LOG.debug("postCommit() - does nothing");
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.CommitCommandExecutor#preCommit(java.util.Map)
	 */
	public void preCommit(Map<String, String> dirtyEntries) {
		if (LOG.isDebugEnabled())
			LOG.debug("preCommit() - does nothing");
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}
	
	/**
	 * Looks the command up in the active window's command manager on every call instead of caching
	 * it, so an active window and a commandId must exist first.
	 */
	protected AbstractCommand getCommand() {
		return (AbstractCommand) Application.instance().getActiveWindow().getCommandManager().getCommand(commandId);
	}
}
