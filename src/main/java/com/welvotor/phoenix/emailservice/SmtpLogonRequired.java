package com.welvotor.phoenix.emailservice;

/**
 * Stored through an enum access type, so the persisted value must match one of these constant
 * names.
 */
public enum SmtpLogonRequired {

	/**
	 * Used to indicate that the server requires authentication using login
	 * information available in the Logon Info table.
	 */
	SMTP_LOGON_INFO,

	/**
	 * Used to indicate that the server requires authentication using login
	 * information already entered in the Incoming Mail Server fields.
	 */
	IN_MAIL_SERVER,

	/**
	 * Used to indicate that the server does not require authentication, or
	 * requires that authentication should not be utilized.
	 */
	NO_SERVER_AUTH_REQ
}
