package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.CommitCommandExecutor;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;

/**
 * Base for commit executors whose pre and post hooks do nothing; subclasses override the ones they
 * need.
 */
public abstract class AbstractCommitCommandExecutor implements
		CommitCommandExecutor {

	private static final Log LOG = LogFactory
			.getLog(AbstractCommitCommandExecutor.class);

	/**
	 * Set by configuration; subclasses read it directly.
	 */
	protected String[] paths;
	private String commandId;

	/**
	 * Performs operations after a commit.
	 * 
	 * @param dirtyEntries
	 *            the set of dirty entries that were committed.
	 */
	public void postCommit(Map<String, String> dirtyEntries) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("postCommit() - does nothing");
		}
	}

	/**
	 * Performs operations before a commit.
	 * 
	 * @param dirtyEntries
	 *            the set of dirty entries in the commit.
	 */
	public void preCommit(Map<String, String> dirtyEntries) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("preCommit() - does nothing");
		}
	}

	/**
	 * Sets the command ID.
	 * 
	 * @param commandId
	 *            the command ID to set
	 */
	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	/**
	 * @param paths
	 *            the paths to set
	 */
	public void setPaths(String[] paths) {
		this.paths = paths;
	}
	
	/**
	 * Looks the command up by the configured id in the active window's command manager; needs an
	 * active window and setCommandId called first, and fails with a ClassCastException if the
	 * command is not an AbstractCommand.
	 */
	protected AbstractCommand getCommand() {
		return (AbstractCommand) Application.instance().getActiveWindow().
			getCommandManager().getCommand(commandId);
	}

}
