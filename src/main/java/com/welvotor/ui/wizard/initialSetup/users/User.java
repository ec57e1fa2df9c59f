/*
 * Holds the wizard's input for one user: the extension type, which starts as INTERNAL_ANALOG, the
 * names, and one local and one remote extension. Both extensions are always non-null. A
 * constructor given one extension copies its names and creates an empty one of the other kind. The
 * name setters change only this object, not either extension.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.LocalExt;
import com.welvotor.model.RemoteExt;

public class User {

	private UserExtType userExtType = UserExtType.INTERNAL_ANALOG;
	private String firstName = "";
	private String lastName = "";
	
	private final LocalExt localExt;
	private final RemoteExt remoteExt;

	public User() {
		this.localExt = new LocalExt();
		this.remoteExt = new RemoteExt();
	}
	
	public User(LocalExt localExt) {
		this.localExt = localExt;
		this.firstName = localExt.getFirstName();
		this.lastName = localExt.getLastName();
		this.remoteExt = new RemoteExt();
	}
	
	public User(RemoteExt remoteExt) {
		this.localExt = new LocalExt();
		this.remoteExt = remoteExt;
		this.firstName = remoteExt.getFirstName();
		this.lastName = remoteExt.getLastName();
	}
	
	public UserExtType getUserExtType() {
		return userExtType;
	}
	public void setUserExtType(UserExtType userExtType) {
		this.userExtType = userExtType;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public LocalExt getLocalExt() {
		return localExt;
	}
	public RemoteExt getRemoteExt() {
		return remoteExt;
	}

}
