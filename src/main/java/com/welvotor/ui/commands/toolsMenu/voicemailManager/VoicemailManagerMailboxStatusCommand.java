/*
 * Shows a refreshable voicemail memory usage dialog that reloads itself when the data manager
 * reports certain delete commands. The listener is registered in onAboutToShow and removed in
 * onWindowClosing, so it is attached only while the dialog is open. onReload asks the data manager
 * to clear its XML cache before running the inherited reload.
 */
package com.welvotor.ui.commands.toolsMenu.voicemailManager;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.commands.toolsMenu.memoryUsage.VoicemailUsageForm;
import com.welvotor.ui.dialog.LoadingDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoicemailManagerMailboxStatusCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand() {
		
		new LoadingDialog("VOICEMAIL_MEMORY_USAGE", 867, 336) {
			private final PropertyChangeListener reloadListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The property name is a command path, and any deleteMessagesCommand triggers
					// a reload.
					String path = evt.getPropertyName();
					if (path.endsWith("deleteMessagesCommand")) {
						onReload();
					} else if (path.endsWith("deleteUnassignedCommand")) {
						// For deleteUnassignedCommand, only the last active box in
						// getDb().getBox() order matters. With boxes 1, 2 and 3 active, only a
						// path containing "box[3]" reloads. With no active box the id stays -1, so
						// no real path matches.
						int lastActiveBox = -1;
						for (Box box : getDb().getBox()) {
							if (box.isActive()) {
								lastActiveBox = box.getBoxId();
							}
						}
						if (path.contains("box[" + lastActiveBox + "]")) {
							onReload();
						}
					}
				}
			};
			
			@Override
			protected void onAboutToShow() {
				getDataManager().addPropertyChangeListener(reloadListener);
			}

			@Override
			protected void onWindowClosing() {
				getDataManager().removePropertyChangeListener(reloadListener);
			}

			@Override
			protected void onReload() {
				// calculate and refresh data
				try {
					// A failure to clear the cache is ignored so that the reload below still runs.
					getDataManager().execute("/db/System/clearXMLCache");
				} catch (TSDataAccessException e) {
					// ignore
				}
				
				super.onReload();
			}
			
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb());
			}

			@Override
			protected Form createForm() {
				return new VoicemailUsageForm(getFormModel());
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
				return new Object[] { getReloadCommand(), getCancelCommand() };
			}
		}.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		}
		return false;
	}

}
