package com.welvotor.phoenix.commands;

/**
 * Implemented by commands whose enabled and visible states depend on the command state
 */
public interface StateChangeCommand {
	/**
	 * Returns whether the command is enabled for the given state.
	 */
	boolean isEnabled(CommandState event);	
	/**
	 * Returns whether the command is visible for the given state.
	 */
	boolean isVisible(CommandState event);
}
