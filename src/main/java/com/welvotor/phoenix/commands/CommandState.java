/*
 * Session states that decide which commands are enabled and shown.
 */
package com.welvotor.phoenix.commands;

public enum CommandState{
	INITIAL,
	FILE,
	SYSTEM
}
