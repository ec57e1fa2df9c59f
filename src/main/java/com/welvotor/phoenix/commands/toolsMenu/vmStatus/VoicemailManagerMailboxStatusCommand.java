/*
 * Opens a dialog listing voicemail mailbox statistics, and is enabled only in the SYSTEM command
 * state. The anonymous LoadableApplicationDialog clears the system XML cache through the data
 * manager in preLoad, supplies the "voiceMailStatsLoader" bean as its loader, and builds its
 * content from VoicemailManagerMailboxStatusForm. One ObjectListHolder is both the dialog's model
 * object and the form's backing object. The finish command uses the id Button_Refresh, and
 * onFinish reloads the data and keeps the dialog open.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStats;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStatsLoader;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;

/**
 * Voicemail Manager Mailbox Status
 *
 */

public class VoicemailManagerMailboxStatusCommand extends PhoenixCommand
{
	@SuppressWarnings("serial")
	@Override
	protected void doExecuteCommand()
	{
		LoadableApplicationDialog<ObjectListHolder<VoiceMailStats>> dialog = new LoadableApplicationDialog<ObjectListHolder<VoiceMailStats>>("VOICEMAIL_MEMORY_USAGE", 867, 336)
		{
			// The same instance is handed to the form and returned by getModelObject, so the
			// dialog and the table's binding refer to one holder.
			private ObjectListHolder<VoiceMailStats> listHolder = new ObjectListHolder<VoiceMailStats>();
			
			@Override
			protected String getFinishCommandId()
			{
				return "Button_Refresh";
			}
			
			@Override
			protected String getCancelCommandId()
			{
				return "Button_Close";
			}
			
			@Override
			protected void preLoad() throws Exception
			{
				// Any exception from this call leaves preLoad, as its throws clause allows.
				VoicemailManagerMailboxStatusCommand.this.getDataManager().execute("/db/System/clearXMLCache");							
			}
			
			@Override
			protected JComponent createForm()
			{
				AbstractForm form = new VoicemailManagerMailboxStatusForm(listHolder, this);				
				return new FormBackedDialogPage(form).getControl();
			}
			
			@Override
			protected AbstractModelLoader<ObjectListHolder<VoiceMailStats>> getLoader()
			{
				// The cast means the bean must be a VoiceMailStatsLoader, or a ClassCastException
				// is thrown here.
				return (VoiceMailStatsLoader)getApplicationContext().getBean("voiceMailStatsLoader");
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider()
			{
				// No change set is supplied, because the table is only viewed and refreshed here.
				return null;
			}
			
			@Override
			protected ObjectListHolder<VoiceMailStats> getModelObject()
			{
				return listHolder;
			}
			
			@Override
			public boolean onFinish()
			{
				reload();
				// Returning false keeps the dialog open, so Refresh reloads the list in place
				// instead of closing the window.
				return false;
			}
		};		
		dialog.showDialog();
	}
	
	@Override
	public boolean isEnabled(CommandState newState)
	{
		// States not listed here fall through to the final return false, so SYSTEM is the only
		// state that enables the command.
		switch(newState)
		{
			case INITIAL: return false;
			case FILE: return false;
			case SYSTEM: return true;
		}
		
		return false;
	}
}
