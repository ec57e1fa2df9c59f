package com.welvotor.ui.commands;

/**
 * Command state used to identify the application state when changing commands states
 *
 */
public enum CommandState {
	INITIAL,
	FILE,
	SYSTEM
}
