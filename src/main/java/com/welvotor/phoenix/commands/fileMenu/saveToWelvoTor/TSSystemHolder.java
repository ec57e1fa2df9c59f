/*
 * List entry that wraps either a detected system or an explicit address and port, depending on
 * which constructor was used; toString gives the text shown in the selection list.
 */
package com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor;

import com.welvotor.comm.api.TSSystem;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class TSSystemHolder {
	
	/**
	 * Looked up once when the class loads and shared by all holders.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);		
	
	private TSSystem system = null;
	private String address = null;
	private Integer port = null;
	

	public TSSystemHolder(TSSystem system) {
		this.system = system;
	}
	
	public TSSystemHolder(String address, int port) {
		this.address = address;
		this.port = port;
	}
	
	public boolean isAutoDetect() {
		return system != null;
	}
	
	public boolean isExplicit() {
		return address != null;
	}
	
	@Override
	public String toString() {
		if( system!=null ) {
			// For example, major 2, minor 5 and build 7 give "2.05.007".
			String fwVersion = String.format("%d.%02d.%03d", system.getFWMajorVersion(), system.getFWMinorVersion(), system.getFWBuild());
			return getMessage("AutoDiscoveryCommand.systemInfo.label", system.getConnectionInfo(), fwVersion);		
		}
		else if( address!=null ) {
			return address + ":" + port;
		}
		else {
			return "-";
		}
	}
	
	public TSSystem getSystem() {
		return system;
	}

	public String getAddress() {
		return address;
	}

	public Integer getPort() {
		return port;
	}
	public String getMessage(String key, Object... args) {
		try {
			return messageSource.getMessage(key, args);
		} catch(Exception e) {
			return key;
		}
	}	
	
	
}
