/*
 * Reads the port test service table into a list holder, one Service per named entry.
 */
package com.welvotor.phoenix.commands.upnpStatus;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;

public class ServiceLoader extends AbstractModelLoader<ObjectListHolder<Service>>{
	private DataAccessProperties[] initialProperties = {
			new DataAccessProperties("name", new MessageFormat("/db/portTests/entry[{0}]/serviceName"), DataAccessType.STRING),
	};
	
		private DataAccessProperties[] accessProperties = {
				new DataAccessProperties("port", new MessageFormat("/db/portTests/entry[{0}]/servicePort"), DataAccessType.NULLABLE_INTEGER),
				new DataAccessProperties("transport", new MessageFormat("/db/portTests/entry[{0}]/serviceTransport"), DataAccessType.STRING),

			};
			
			@Override
			protected void fetchModel(ObjectListHolder<Service> model) throws TSDataAccessException {
				load(model, true );
			}
			
			/**
			 * Slots 1 through Constants.MAX_PORT_TEST are probed in order. Each slot's name is
			 * read first, and the port and transport only where a name is present, so unnamed
			 * slots are skipped: with names only in slots 1 and 3, the list gets two services in
			 * that order. The list is cleared first, so repeated loads replace rather than append.
			 */
			public void load(ObjectListHolder<Service> model, boolean forTest) throws TSDataAccessException {
				model.getList().clear();
				for (int i = 1; i <= Constants.MAX_PORT_TEST; i++) {
					Service service = new Service(i);
					loadModelObject(initialProperties, service, service.getId());
					if (service.hasName()) {
						loadModelObject(accessProperties, service, service.getId());
						model.getList().add(service);
					}
				}
			}						

}
