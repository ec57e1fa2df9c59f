package com.welvotor.model;

public enum AudioLevel {
	LOUDEST,
	/**
	 * Default level, between loudest and quieter.
	 */
	DEF,	// default level
	QUIETER,
	QUIETEST;
}
