/*
 * Describes one port-test entry as a service name, port and transport, each in its own holder. The
 * getters turn any loading exception into a neutral value, and isActive counts an entry as used
 * only when its name is non-empty.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class PortTestsEntry {

	// Field - serviceName
	final private ValueHolder<String> serviceName;
	// Field - servicePort
	final private ValueHolder<Integer> servicePort;
	// Field - serviceTransport
	final private ValueHolder<String> serviceTransport;

	/**
	 * The paths carry no entry index, so whatever tells one entry from another must come with the
	 * Context passed in.
	 */
	public PortTestsEntry(Context context) {
		serviceName = new LoadableString(context, "/db/portTests/entry/serviceName");
		servicePort = new LoadableInteger(context, "/db/portTests/entry/servicePort");
		serviceTransport = new LoadableString(context, "/db/portTests/entry/serviceTransport"); 
	}
	
	/**
     * Get the value of a boolean indicating whether the entry is active or not.
     * 
     * @return boolean
     */	
	public boolean isActive() {
		String name = getServiceName();
		// A name that failed to load arrives here as an empty string, so it counts as inactive,
		// just like a null name.
		return null != name && name.length() > 0;
	}

	public String getServiceName() {
    	try {
    		return serviceName.getValue();
    	} catch(Exception e) {
    		return ("");
    	}
	}

    public void setServiceName(String str) {
    	serviceName.setValue(str);
    }

	public Integer getServicePort() {
    	try {
    		return servicePort.getValue();
    	} catch(Exception e) {
    		// Any exception while loading gives 0 instead of propagating, but a null returned by
    		// the holder is passed through unchanged.
    		return (0);
    	}
	}

    public void setServicePort(Integer ext) {
    	servicePort.setValue(ext);
    }

	public String getServiceTransport() {    	
    	try {
    		return serviceTransport.getValue();
    	} catch(Exception e) {
    		return ("");    		
    	}
	}

    public void setServiceTransport(String str) {
    	this.serviceTransport.setValue(str);
    }

}
