/*
 * Switches the enabled and visible flags of a whole list of commands at once, driven by session
 * events. Setting the communication manager registers this listener on it. A SYSTEM_CONNECTED or
 * FILE_OPENED event then registers it on the data manager too, whose DB_SESSION_OPENED and
 * DB_SESSION_CLOSED events select the SYSTEM, FILE or INITIAL state. setCommands replays the
 * current state onto a new list.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.data.CommunicationManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingUtilities;

import org.springframework.richclient.command.AbstractCommand;

/**
 * This object will listen for the open file/system command and once triggered all the enable/disable logic for the phoenix screens
 * will be switched all at once, instead of having to notify and disable/enable each screen.
 */
public class CommandManager implements PropertyChangeListener{
	
	private CommunicationManager communicationManager;
	/**
	 * Last state applied; it starts as INITIAL, so a list set before any session event gets the
	 * initial flags.
	 */
	private CommandState state = CommandState.INITIAL;
	private List<StateChangeCommand> commands;
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		
		if("DB_SESSION_OPENED".equals(prop)) {
			if(communicationManager.isSystem()) {
				changeStateTo(CommandState.SYSTEM);
			} else {
				changeStateTo(CommandState.FILE);
			}
		} else if("DB_SESSION_CLOSED".equals(prop)) {
			changeStateTo(CommandState.INITIAL);
		} else if("SYSTEM_CONNECTED".equals(prop)) {
			communicationManager.getDataManager().addPropertyChangeListener(this);
		} else if("FILE_OPENED".equals(prop)) {
			communicationManager.getDataManager().addPropertyChangeListener(this);
		}
	}

	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}
	
	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;

		communicationManager.addPropertyChangeListener(this);
	}

	/**
	 * The update runs later on the Swing event thread, and the state is recorded only after every
	 * command is updated. The commands must be set by then, and each one must also be an
	 * AbstractCommand for the casts to work.
	 */
	private void changeStateTo(final CommandState st) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (StateChangeCommand command : commands) {
					boolean enabled = command.isEnabled(st);
					((AbstractCommand)command).setEnabled(enabled);
					
					boolean visible = command.isVisible(st);
					((AbstractCommand)command).setVisible(visible);
				}
				
				state = st;
			}
		});
	}
	
	public void setCommands(List<StateChangeCommand> commands) {
		this.commands = commands;
		changeStateTo(state);
	}
}
