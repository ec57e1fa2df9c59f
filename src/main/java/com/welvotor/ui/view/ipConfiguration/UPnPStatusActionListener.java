/*
 * On each action, reads upnpStatus.systemStatus from the form model and decides from it whether
 * forwarding is automatic. It then runs the matching command from the active window's command
 * manager: upnpStatusCommand when automatic, manualUPnPStatusCommand otherwise. The status is read
 * at click time, not when the listener is built.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.ui.commands.upnpStatus.UPnPStatusCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;

public class UPnPStatusActionListener implements ActionListener {

	private final FormModel formModel;

	public UPnPStatusActionListener(FormModel formModel) {
		this.formModel = formModel;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		boolean isAutomatic = false;
		
		String upnpSystemStatus = (String)formModel.getValueModel("upnpStatus.systemStatus").getValue(); //$NON-NLS-1$
		if (upnpSystemStatus != null && upnpSystemStatus.length() > 0) {
			// Takes the text between the first colon and any second one, drops its first character
			// and parses the rest. For example "x: 0" gives " 0", then "0", so 0 means manual and
			// any non-zero number means automatic; a null or empty status also means manual.
			String str = upnpSystemStatus.split(":")[1];
			int num = Integer.parseInt(str.substring(1, str.length()));
			isAutomatic = num != 0;
		} else {
			isAutomatic = false;
		}
		
		CommandManager commandManager = Application.instance().getActiveWindow().getCommandManager();
		AbstractCommand command;
		if (isAutomatic) {
			command = (UPnPStatusCommand)commandManager.getCommand("upnpStatusCommand"); //$NON-NLS-1$
		} else {
			command = (AbstractCommand)commandManager.getCommand("manualUPnPStatusCommand"); //$NON-NLS-1$
		}
		command.execute();		
	}

}
