/*
 * Converts a carrier index between the Integer held by the model and its database text form,
 * CARRIER_INDEX followed by the number. One shared instance is reached through getInstance.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CarrierIndexAccessType extends DataAccessType<Integer>{
	
	private static final Log LOG = LogFactory.getLog(CarrierIndexAccessType.class);
	

	private CarrierIndexAccessType() { 
		super();
	}
	
	private static CarrierIndexAccessType INSTANCE = new CarrierIndexAccessType();
	public static CarrierIndexAccessType getInstance() {
		return INSTANCE;
	}
	
	private static final MessageFormat CARRIER_INDEX = new MessageFormat("CARRIER_INDEX{0}");

	@Override
	public String translateValueForDB(String bleh, Integer value) {
		// The index fills the single placeholder, so a value of 3 becomes CARRIER_INDEX3.
		return CARRIER_INDEX.format(new Object[] { value });
	}

	@Override
	public Integer translateValueForModel(String bleh, String param) {
		// falls back to the first carrier when the value can't be parsed
		Integer carrierIndex = 1;
		
		try{
			Object[] parsed = CARRIER_INDEX.parse(param);
			// The placeholder has no format type, so parse returns the matched text as a String:
			// CARRIER_INDEX2 yields "2", which becomes 2.
			carrierIndex = Integer.valueOf((String) parsed[0]);
		} catch (ParseException e){
			LOG.error("CarrierIndexAccessType.translateValueForModel(String, String)", e);
		}
		
		return carrierIndex;
	}

}
