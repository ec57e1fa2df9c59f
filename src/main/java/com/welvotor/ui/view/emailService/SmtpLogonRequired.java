/*
 * Declares three logon-mode constants whose names match the EmailServerReqLogon values.
 */
package com.welvotor.ui.view.emailService;

public enum SmtpLogonRequired {
	SMTP_LOGON_INFO,
	IN_MAIL_SERVER,
	NO_SERVER_AUTH_REQ
}
