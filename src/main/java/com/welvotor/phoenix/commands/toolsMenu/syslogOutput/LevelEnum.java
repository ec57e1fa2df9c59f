package com.welvotor.phoenix.commands.toolsMenu.syslogOutput;

/**
 * Declaration order sets the combo box order, and the loader reads and writes these values by
 * name.
 */
public enum LevelEnum {
	SYSLOG_OFF, SYSLOG_CRITICAL, SYSLOG_ERROR, SYSLOG_INFO;
}
