package com.welvotor.phoenix.commands.toolsMenu.syslogOutput;

/**
 * The unit's syslog output: the server it sends to and the level of detail.
 */
public class SyslogOutput {

	/**
	 * Starts as null; the setters store whatever they are given without checking it.
	 */
	private String server;
	private LevelEnum level;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public LevelEnum getLevel() {
		return level;
	}

	public void setLevel(LevelEnum level) {
		this.level = level;
	}
}
