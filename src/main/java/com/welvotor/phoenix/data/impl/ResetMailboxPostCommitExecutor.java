/*
 * Queues mailbox reset commands and sends them in one batch after a client commit.
 * addMailboxToReset turns each mailbox into a command path and appends it to the shared
 * commandBunch. postCommit executes that bunch through the DataManager held by the
 * CommunicationManager, then replaces it with an empty one. setCommunicationManager must be called
 * before postCommit has anything to send, and preCommit does nothing.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.data.CommitCommandExecutor;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client side post commit command executor. This executor will orchestrate the resetting of all mailboxes after
 * a commit by a client.
 */
public class ResetMailboxPostCommitExecutor implements CommitCommandExecutor
{
	private static Log logger = LogFactory.getLog(ResetMailboxPostCommitExecutor.class);

	/**
	 * The `#` number pattern prints plain digits without grouping, so a local mailbox with vm id 2
	 * and box 5 becomes /db/localVM[2]/box[5]/defaultMailboxCommand.
	 */
	private static final MessageFormat DEFAULT_PATH_TMPL = new MessageFormat("/db/{0}VM[{1,number,#}]/box[{2,number,#}]/defaultMailboxCommand");

	private CommunicationManager communicationManager;
	private CommandBunch commandBunch = new CommandBunch();	
	
	public void addMailboxToReset(AbstractVoicemail mailbox)
	{		
		// A VmType not handled by the switch leaves the prefix empty, giving a path that starts
		// /db/VM[.
		String prefix = "";
		AbstractVoicemail.VmType type = mailbox.getVmType();
		switch (type)
		{
			case LEXT:
				prefix = "local";
				break;
			case REXT:
				prefix = "remote";
				break;
			case GENERAL:
				prefix = "general";
				break;
		}

		Object[] args = {prefix, mailbox.getVmId(), mailbox.getBoxId()};
		commandBunch.add(new CommandEntry(DEFAULT_PATH_TMPL.format(args)));
	}

	public void postCommit(Map<String, String> resetMap)
	{
		// Send all queued mailbox resets, then start a fresh batch
		if (commandBunch.hasEntries())
		{
			try
			{
				getDataManager().execute(commandBunch);
				// The fresh bunch is only created on success, so after a failure the queued resets
				// stay and are sent again with any new ones on the next postCommit.
				commandBunch = new CommandBunch();
			}
			catch (TSDataAccessException ex)
			{
				logger.error("Failed to reset all mailboxes", ex);
			}
		}
	}

	public void preCommit(Map<String,String> map)
	{
		// Do nothing
	}

	public void setCommunicationManager(CommunicationManager communicationManager)
	{
		this.communicationManager = communicationManager;
	}

	private DataManager getDataManager()
	{
		return communicationManager.getDataManager();
	}
}
