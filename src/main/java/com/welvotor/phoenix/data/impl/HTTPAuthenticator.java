package com.welvotor.phoenix.data.impl;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the unit's HTTP authentication requests with the user and password of the connection.
 */
public class HTTPAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public HTTPAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// A null password is answered with an empty one. The user is passed on unchanged, null
		// included.
		return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
	}
}
