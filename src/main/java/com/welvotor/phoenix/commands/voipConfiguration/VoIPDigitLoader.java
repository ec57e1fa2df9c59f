/*
 * Builds the list of VoIP numbers for every active box that has VoIP trunks. Each box gets three
 * numbers per trunk. For each number, `fetchModel` reads its digits, enabled flag and service
 * provider through `loadModelObject`, using the data paths in `accessProperties`. The caller's
 * list is cleared first and then refilled in box order, then number order.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class VoIPDigitLoader extends AbstractModelLoader<List<SimpleVoIPNumber>> {
	private static final Log LOG = LogFactory.getLog(VoIPDigitLoader.class);
	
	/**
	 * Each path's {0} is filled with the number index and {1} with the box id. The values are
	 * typed as a string, a boolean and a `ServiceProviderEnum`.
	 */
	private final DataAccessProperties[] accessProperties = new DataAccessProperties[] {
			new DataAccessProperties("digits", 
					"/db/VoIP/number[{0}]/box[{1}]/digits", 
					DataAccessType.STRING),
			new DataAccessProperties("enabled", 
					"/db/VoIP/number[{0}]/box[{1}]/enabled", 
					DataAccessType.BOOLEAN),
			new DataAccessProperties("serviceProvider", 
					"/db/VoIP/number[{0}]/box[{1}]/serviceProvider", 
					new EnumDataAccessType(ServiceProviderEnum.class)),
	};
	@Override
	protected void fetchModel(List<SimpleVoIPNumber> numbers)
			throws TSDataAccessException {
		
		if( LOG.isDebugEnabled() )
			LOG.debug("enter fetchModel()");
		
		// Clearing first means the caller's list ends up holding only this fetch's numbers,
		// whatever it held before.
		numbers.clear();
		List<TSBox> boxes = TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes();
		for( TSBox b : boxes )
		{
			int trunks = b.getVoIPTrunks();
			// A box with zero trunks adds no entries.
			if( trunks == 0 )
				continue;
			int box = b.getId();
			// three numbers per VoIP trunk
			for( int i = 1, max = trunks * 3 + 1; i < max; i++ )
			{
				// Indices run from 1 to trunks * 3 within each box. For example, 2 trunks gives
				// max 7, so numbers 1 to 6.
				SimpleVoIPNumber snumber = new SimpleVoIPNumber(box, i);
				if( LOG.isDebugEnabled() )
					LOG.debug("fetching : " + snumber);

				// The argument order, number then box, must match the {0} and {1} placeholders in
				// the paths above.
				loadModelObject(accessProperties, snumber, snumber.getNumber(), snumber.getBox());

				if( LOG.isDebugEnabled() )
					LOG.debug("fetched : " + snumber);
				
				// Each number is added only after its properties are loaded.
				numbers.add(snumber);
			}
		}
		
		if( LOG.isDebugEnabled() )
			LOG.debug("exit fetchModel() : fetched " + numbers.size());
	}

	@Override
	protected void saveModel(List<SimpleVoIPNumber> modelObject)
			throws TSDataAccessException {
	}
}
