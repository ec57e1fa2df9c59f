/*
 * Queues mailbox reset commands in a CommandBunch and sends them to the data manager in one
 * execute call after a commit has finished. Each command is a data path naming one mailbox's
 * defaultMailboxCommand. The add methods only queue; postCommit does the sending, and preCommit
 * does nothing. The communication manager must be set before postCommit runs with entries queued.
 */
package com.welvotor.data.impl;

import com.welvotor.data.CommitCommandExecutor;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalVM;
import com.welvotor.model.RemoteVM;
import com.welvotor.model.Voicemail;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Execute the queued mailbox reset commands after a commit.
 *
 */
public class ResetMailboxPostCommitExecutor implements CommitCommandExecutor
{
    private static Log logger = LogFactory.getLog(ResetMailboxPostCommitExecutor.class);

    /**
     * The # pattern prints the ids without grouping separators. For example, type local, VM 3 and
     * box 2 give /db/localVM[3]/box[2]/defaultMailboxCommand.
     */
    private static final MessageFormat DEFAULT_PATH_TMPL = new MessageFormat("/db/{0}VM[{1,number,#}]/box[{2,number,#}]/defaultMailboxCommand");

    private CommunicationManager communicationManager;

    private CommandBunch commandBunch = new CommandBunch();


    public void addMailboxToReset(Voicemail mailbox)
    {
        // A mailbox of none of the three listed types keeps this empty prefix, so its path starts
        // with /db/VM[.
        String type = "";
        if (mailbox instanceof LocalVM)
            type = "local";
        else if (mailbox instanceof RemoteVM)
            type = "remote";
        else if (mailbox instanceof GeneralVM)
            type = "general";

        Object[] arguments = {type, mailbox.getVMId(), mailbox.getBoxId()};
        commandBunch.add(new CommandEntry(DEFAULT_PATH_TMPL.format(arguments)));
    }

    public void addLocalVoicemailToReset(int extId, int boxId)
    {
        Object[] arguments = {"local", extId, boxId};
        commandBunch.add(new CommandEntry(DEFAULT_PATH_TMPL.format(arguments)));
    }

    public void postCommit(Map<String, String> dirtyEntries)
    {
        if (commandBunch.hasEntries())
        {
            try
            {
                getDataManager().execute(commandBunch);

                // The queue is replaced only after a successful execute. On a
                // TSDataAccessException the commands stay queued and are sent again on the next
                // postCommit.
                commandBunch = new CommandBunch();
            }
            catch (TSDataAccessException e)
            {
                logger.error("Failed to reset all mailboxes", e);
            }
        }
    }

    public void preCommit(Map<String, String> dirtyEntries)
    {
        // do nothing
    }

    public void setCommunicationManager(CommunicationManager communicationManager)
    {
        this.communicationManager = communicationManager;
    }

    private DataManager getDataManager()
    {
        // Fails if setCommunicationManager was never called, so wiring must happen before any
        // commit with queued resets.
        return communicationManager.getDataManager();
    }
}
