/*
 * When the subnet mask changes, it reads the default gateway and the operational state and IP
 * address of boxes 1 to 4. Addresses of boxes in service are kept. Each out-of-service box whose
 * address the parser rejects for the new mask and gateway receives a new address from the parser,
 * and those entries are written back. Any failure to read, to write or to use the parser is logged
 * and ends the method without writing.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubnetmaskChanged extends SideEffect {
	
	private final static Log LOG = LogFactory.getLog(SubnetmaskChanged.class);
	private static final String DEPENDANT_PATH = "/db/System/ipConfig/subnetMask";
	private static final String GATEWAY_PATH = "/db/System/ipConfig/defaultGateway";
	private static final MessageFormat ACTIVE_BOX = new MessageFormat("/db/platform/box[{0}]/operState");
	private static final MessageFormat BOX_IP = new MessageFormat("/db/System/ipConfig/box[{0}]/ipAddress");
	
	public String getDependantPath() {
		return DEPENDANT_PATH;
	}
	
	public void onChange(Map<String, Integer> context, String value) {
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter onChange( context=" + context + ", value=" + value + ")");
		}
		
		List<DataEntry> unitActiveEntries = new ArrayList<DataEntry>();
		List<DataEntry> unitAddressEntries = new ArrayList<DataEntry>();
		DataEntry defaultGatewayEntry = new DataEntry(GATEWAY_PATH);
		
		// Reused for each format call; ix + 1 gives box indices 1 to 4.
		Object[] args = new Object[1];
		
		for (int ix = 0; ix < 4; ix++) {
			args[0] = ix + 1;
			unitActiveEntries.add(new DataEntry(ACTIVE_BOX.format(args)));
			unitAddressEntries.add(new DataEntry(BOX_IP.format(args)));
		}
		
		try {
			DataBunch bunch = new DataBunch();
			bunch.add(defaultGatewayEntry);
			bunch.addAll(unitActiveEntries);
			bunch.addAll(unitAddressEntries);
			
			// The values are read afterwards from these same entry objects, so the get call fills
			// them in place.
			getDataManager().get(bunch);
		} catch (TSDataAccessException exception) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit onChange( context=" + context + ", value=" + value
						+ ") - failed to retrieve data from TS");
			}
			LOG.error("Failed to retrieve data from TS", exception);
			return;
		}
		
		String defaultGateway = defaultGatewayEntry.getValue();
		
		List<String> currentActiveIPs = new ArrayList<String>();
		List<String> currentInactiveInvalidIPs = new ArrayList<String>();
		List<DataEntry> toWriteEntries = new ArrayList<DataEntry>();
		
		try {
			IPAddressParser parser = new IPAddressParser(value, defaultGateway);
			
			for (int ix = 0; ix < 4; ix++) {
				if ("IN_SERVICE".equals(unitActiveEntries.get(ix).getValue())) {
					currentActiveIPs.add(unitAddressEntries.get(ix).getValue());
				} else {
					String ipAddress = unitAddressEntries.get(ix).getValue();
					
					if (!parser.isValid(ipAddress)) {
						// Entries are collected in box order, so the nth new address goes to the
						// nth rejected box. Example: boxes 1 and 3 in service and box 2's address
						// rejected give one entry to rewrite, and the parser gets the addresses of
						// boxes 1 and 3 and a count of 1.
						toWriteEntries.add(unitAddressEntries.get(ix));
						currentInactiveInvalidIPs.add(unitAddressEntries.get(ix)
								.getValue());
					}
				}
			}
			
			if (currentInactiveInvalidIPs.size() == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("exit onChange( context=" + context + ", value="
							+ value + ") - no units are inactive"); 
				}
				return;
			}
			
			String[] validIps = parser.getValidIPAddresses(currentActiveIPs,
					currentInactiveInvalidIPs.size());
			
			if (validIps.length == 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("exit onChange( context=" + context + ", value=" + value
							+ ") - no units are valid IPs available in subnet!");
				}
				LOG.error("No valid IPs available in subnet!");
				return;
			}
			
			// If the parser returns fewer addresses than entries queued, the later entries keep
			// their old values and are written back unchanged.
			for (int ix = 0; ix < validIps.length; ix++) {
				toWriteEntries.get(ix).setValue(validIps[ix]);
			}
		} catch (Exception exception) {
			SubnetmaskChanged.LOG.warn("Cannot instantiate IP address parser",
					exception);
			return;
		}
		
		try {
			DataBunch bunch = new DataBunch();
			bunch.addAll(toWriteEntries);

			getDataManager().set(bunch);
		} catch (TSDataAccessException exception) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit onChange( context=" + context + ", value=" + value
					+ ") - failed to set data to TS");
			}
			LOG.error("Failed to set data to TS", exception);
			return;
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit onChange( context=" + context + ", value=" + value + ")");
		}
		
	}
}
