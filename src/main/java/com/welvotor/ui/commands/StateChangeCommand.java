package com.welvotor.ui.commands;

/**
 * Command participates in responding to state changes. 
 * 
 */
public interface StateChangeCommand {
	
	/**
	 * Returns whether the command is shown in the given state.
	 */
	public boolean isVisible(CommandState newState);
	
	public boolean isEnabled(CommandState newState);
}
