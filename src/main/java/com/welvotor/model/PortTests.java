/*
 * Pairs the list of port-test entries, built once from /db/portTests/entry, with a single server
 * address string stored at /db/portTests/serverAddress.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class PortTests {

	private final List<PortTestsEntry> entry;
    // Field serverAddress
	private final ValueHolder<String> serverAddress;

    public PortTests(Context context) {
    	entry = ModelHelper.createList(context, "/db/portTests/entry", PortTestsEntry.class);
    	this.serverAddress = new LoadableString(context, "/db/portTests/serverAddress");
    }

    /**
     * Get the value of the entry list.
     * 
     * @return List<PortTestsEntry>
     */
    public List<PortTestsEntry> getEntry() {
    	// Returns the same list instance built in the constructor, so a change one caller makes to
    	// it is seen by every other caller.
    	return (entry);
    }
    
    public String getServerAddress() {
    	return (this.serverAddress.getValue());
    }
    
    public void setServerAddress(String serverAddress) {
    	this.serverAddress.setValue(serverAddress);
    }

}
