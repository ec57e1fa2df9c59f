/*
 * Opens the memory usage dialog, which shows total, time, voicemail and attendant usage forms over
 * one form model built from the database object. While the dialog is showing it listens to the
 * data manager. It reloads when messages are deleted, or when unassigned messages are deleted on
 * the last active box. Each reload first executes the clearXMLCache command.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class MemoryUsageCommand extends PhoenixCommand {
	
	@Override
	protected void doExecuteCommand() {
		new LoadingDialog("MEMORY_USAGE", 900, 600){
			
			// The listener is held in a field so the same instance can be removed on close.
			private final PropertyChangeListener reloadListener = new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					String path = evt.getPropertyName();
					if(path.endsWith("deleteMessagesCommand")){
						onReload();
					} else if(path.endsWith("deleteUnassignedCommand")){
						// Finds the id of the last active box in list order. It stays -1 if no box
						// is active, and then a reload happens only for a path containing box[-1].
						int lastActiveBox = -1;
						for(Box box : getDb().getBox()){
							if(box.isActive()){
								lastActiveBox = box.getBoxId();
							}
						}
						
						// Matches on the box id, not the list index: if the last active box has id
						// 3, a path containing box[3] matches.
						if(path.contains("box[" + lastActiveBox + "]")){
							onReload();
						}
					}
					
				}
		    };
		    
			protected void onAboutToShow() {
				getDataManager().addPropertyChangeListener(reloadListener);
			}
			
			// Pairs with onAboutToShow so the data manager stops calling a closed dialog.
			protected void onWindowClosing() {
				getDataManager().removePropertyChangeListener(reloadListener);
			}
			
			protected void onReload(){
				try{
					// A failed cache clear is ignored, so the reload below still happens.
					getDataManager().execute("/db/System/clearXMLCache");
				} catch(TSDataAccessException ex){}
				
				super.onReload();
			}

			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb());
			}
			
			@Override
			protected Form[] createForms() {
				return new Form[] {
						new TotalUsageForm(getFormModel()),
						new TimeUsageForm(getFormModel()),
						new VoicemailUsageForm(getFormModel()),
						new AttendantUsageForm(getFormModel()) };
			}	

			@Override
			protected String getHelpKey() {
				return "Help_Tools_MemUsage";
			}

			@Override
			protected String getBorderKey() {
				return "MEMORY_USAGE";
			}

			@Override
			public String getReloadCommandId() {
				return "Button_Refresh";
			}
			
			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}
			
			@Override
			protected Object[] getCommandGroupMembers() {
				return new Object[]{getReloadCommand(), getCancelCommand()};
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// The command is available only in the SYSTEM state.
		switch(newState){
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
