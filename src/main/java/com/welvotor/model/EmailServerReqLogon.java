/*
 * Lists the three choices for how mail server logon is required.
 */
package com.welvotor.model;

public enum EmailServerReqLogon {
	SMTP_LOGON_INFO,
	IN_MAIL_SERVER,
	NO_SERVER_AUTH_REQ
}
