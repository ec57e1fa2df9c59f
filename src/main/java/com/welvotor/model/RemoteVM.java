/*
 * Voicemail for a remote extension, reading its box and position from Context keys that RemoteExt
 * fills in. Without a Context both ids are -1, which gives the key RVM_BOX-1_POS-1.
 */
package com.welvotor.model;

public class RemoteVM extends Voicemail {


	private final Context context;
	
	public RemoteVM() {
		super();
		this.context = null;
	}
	
	public RemoteVM(Context context, Box box) {
		super("/db/remoteVM/box","/db/remoteExt/box", context, box);
		this.context = context;
	}
	
    public int getBoxId() {
    	if ( null == context ) {
    		return -1;
    	}
    	return context.getContext("/db/remoteVM/box");
	}

	
	public int getVMId() {
		if ( null == context ) {
    		return -1;
    	}
    	return context.getContext("/db/remoteVM");
	}
	
	public String getTargetKey() {
		
		return "RVM_BOX" + getBoxId() + "_POS" + getVMId();
	}
	
	
}
