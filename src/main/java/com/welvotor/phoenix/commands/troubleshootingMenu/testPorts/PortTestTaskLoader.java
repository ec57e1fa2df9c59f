/*
 * Fills an ObjectListHolder with port test tasks read through the data manager. The load method
 * clears the list first. For a test run it puts an InetTestTask first and sets PortTestTask's
 * static UPnP flag from a status string. It then probes entries 1 through Constants.MAX_PORT_TEST.
 * Each entry is read in two passes: the service name first, then port and transport only for
 * entries that have a service.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;

public class PortTestTaskLoader extends AbstractModelLoader<ObjectListHolder<PortTestTask>> {
	/**
	 * The {0} placeholder is filled with the task id to address one entry.
	 */
	private DataAccessProperties[] initialProperties = new DataAccessProperties[]{
		new DataAccessProperties("service", new MessageFormat("/db/portTests/entry[{0}]/serviceName"), DataAccessType.STRING),
	};

	private DataAccessProperties[] accessProperties = new DataAccessProperties[]{
		new DataAccessProperties("port", new MessageFormat("/db/portTests/entry[{0}]/servicePort"), DataAccessType.NULLABLE_INTEGER),
		new DataAccessProperties("transport", new MessageFormat("/db/portTests/entry[{0}]/serviceTransport"), DataAccessType.STRING),
	};
	
	private static final String upnpStatusPath = "/db/upnpStatus/systemStatus";

	@Override
	protected void fetchModel(ObjectListHolder<PortTestTask> model) throws TSDataAccessException {
		load(model, true);
	}

	public void load(ObjectListHolder<PortTestTask> model, boolean forTest) throws TSDataAccessException {		
		model.getList().clear();
		
		if (forTest){
			// This task sits at index 0, which is the row whose checkbox the form always disables.
			model.getList().add(new InetTestTask(getCommunicationManager()));		
						
			//Find out if UPnP is enabled
			String upnpStatus = getDataManager().get(upnpStatusPath);
			try{
				// The text after the first colon is parsed as an integer. For example, "status: 2"
				// gives 2, which enables UPnP. A null status, a missing colon or a non-numeric
				// part throws into the catch, which disables UPnP.
				String str = upnpStatus.split(":")[1];
				int num = Integer.parseInt(str.trim());
						
				PortTestTask.setUpnpEnabled(num > 0);
			}catch (Exception ex) {				
				PortTestTask.setUpnpEnabled(false);
			}
			
		}
		// Ids run from 1 up to and including MAX_PORT_TEST. Entries without a service are dropped,
		// so list positions need not match ids.
		for (int i = 1; i <= Constants.MAX_PORT_TEST; i++) {
			PortTestTask test = new PortTestTask(getCommunicationManager(), i);
			
			//get the service first to see if results will come back
			loadModelObject(initialProperties, test, test.getId());			
			if (test.hasService()){							
				loadModelObject(accessProperties, test, test.getId());			
				model.getList().add(test);
			}
		}						
	}
}
