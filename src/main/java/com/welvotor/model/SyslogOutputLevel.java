/*
 * Syslog output levels, declared from off through critical, error, info.
 */
package com.welvotor.model;

public enum SyslogOutputLevel {
	SYSLOG_OFF,
	SYSLOG_CRITICAL,
	SYSLOG_ERROR,
	SYSLOG_INFO,
}
