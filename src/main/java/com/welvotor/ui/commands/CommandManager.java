package com.welvotor.ui.commands;

import com.welvotor.data.CommunicationManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingUtilities;

import org.springframework.richclient.command.AbstractCommand;

/**
 * The CommanManager is used to listen to system state changes and enable or show the commands that should be active
 * in a particular application state. When the manager detects that a system has opened, closed or changed state
 * it will execute a runnable in a SwingUtilities.invokeLater so that any UI code maybe executed.
 * 
 * 
 */
public class CommandManager implements PropertyChangeListener {

	private CommunicationManager communicationManager;
	
	private CommandState state;
	
	private List<StateChangeCommand> commands;
	
	public CommandManager() {
		this.state = CommandState.INITIAL;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		
		/* listen for a change to event that marks that a data manager has opened */
		if("DB_SESSION_OPENED".equals(prop)) {
			// Whether a live system or a file was opened decides which set of commands is shown.
			if(communicationManager.isSystem()) {
				changeStateTo(CommandState.SYSTEM);
			} else {
				changeStateTo(CommandState.FILE);
			}
		}
		/* listen for a change closed event that marks that a data manager has closed */
		else if("DB_SESSION_CLOSED".equals(prop)) {
			changeStateTo(CommandState.INITIAL);
		}
		/* listen to the system connect event on the communication manager,
		 * add property change listener to the data manager to listen for changes */
		else if("SYSTEM_CONNECTED".equals(prop)) {
			// Each connect or file open adds this listener to the data manager; if the same data
			// manager is returned again, it is added twice.
			communicationManager.getDataManager().addPropertyChangeListener(this);
		}
		/* listen to the file open event on the communication manager,
		 * add property change listener to the data manager to listen for changes */
		else if("FILE_OPENED".equals(prop)) {
			communicationManager.getDataManager().addPropertyChangeListener(this);
		}
	}
	
	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		communicationManager.addPropertyChangeListener(this);
	}
	
	private void changeStateTo(final CommandState st) {
		// invokeLater keeps the updates to Swing commands on the event thread, even when events
		// arrive from other threads.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// commands must be set before the first state change runs; a null list throws here
				// on the event thread.
				for(StateChangeCommand command : commands) {
					boolean enable = command.isEnabled(st);
					((AbstractCommand) command).setEnabled(enable);
					
					boolean visible = command.isVisible(st);
					((AbstractCommand) command).setVisible(visible);
				}
				
				/* assign the new state */
				state = st;
			}
		});
	}

	/**
	 * Set the list of state change aware commands being manager by this instance.
	 * Once a list of commands is assigned the manager will enable/disable/show/hide
	 * each of the commands in the list for the current state 
	 * 
	 * @param commands
	 */
	public void setCommands(List<StateChangeCommand> commands) {
		this.commands = commands;
		
		/* update the current commands */
		changeStateTo(this.state);
	}
}
