/*
 * A checked exception whose message names the rejected text, e.g. "1.2.3 is not a legal IP
 * address".
 */
package com.welvotor.phoenix.ipconfiguration;

public class IllegalIPAddressException extends Exception{
	
	public IllegalIPAddressException(String ipAddress) {
		super(ipAddress + " is not a legal IP address");
	}
	
}
