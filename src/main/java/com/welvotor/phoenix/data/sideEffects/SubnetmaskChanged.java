package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.ipconfiguration.IPAddressParser;
import com.welvotor.phoenix.ipconfiguration.IllegalIPAddressException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link SideEffect} to handle changes of the subnet mask. Checks whether the
 * IP address of each unit that is not in service is valid for the new subnet
 * mask. For each such unit with an invalid address, tries to find an IP in the
 * new subnet and uses it as the new IP address.
 * 
 */
public class SubnetmaskChanged extends SideEffect<String> {
	/** Logger. */
	private static final Log LOG = LogFactory.getLog(SubnetmaskChanged.class);

	/** The tree path that triggers the update. */
	private static final String DEPENDANT_PATH = "/db/System/ipConfig/subnetMask";

	/** The tree path to the default gateway. */
	private static final String GATEWAY_PATH = "/db/System/ipConfig/defaultGateway";

	/** The generic path to the operating state. */
	private static final MessageFormat ACTIVE_BOX = new MessageFormat(
			"/db/platform/box[{0}]/operState");

	/** The generic path to the unit IP address. */
	private static final MessageFormat BOX_IP = new MessageFormat(
			"/db/System/ipConfig/box[{0}]/ipAddress");

	/**
	 * Create a new {@link SubnetmaskChanged} object.
	 */
	public SubnetmaskChanged() {
		super(DataAccessType.STRING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDependantPath() {
		return DEPENDANT_PATH;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onChange(final Map<String, Integer> context, final String value) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter onChange( context=" + context + ", value=" + value
					+ ")");
		}
		
		List<DataEntry> unitActiveEntries = new ArrayList<DataEntry>();
		List<DataEntry> unitAddressEntries = new ArrayList<DataEntry>();
		DataEntry defaultGatewayEntry = new DataEntry(GATEWAY_PATH);
		Object[] args = new Object[1];
		// Four units, numbered 1 to 4 in the paths.
		for (int ix = 0; ix < 4; ix++) {
			args[0] = Integer.valueOf(ix + 1);
			unitActiveEntries.add(new DataEntry(ACTIVE_BOX.format(args)));
			unitAddressEntries.add(new DataEntry(BOX_IP.format(args)));
		}
		
		try {
			DataBunch bunch = new DataBunch();
			bunch.add(defaultGatewayEntry);
			bunch.addAll(unitActiveEntries);
			bunch.addAll(unitAddressEntries);
			getDataManager().get(bunch);
		} catch (TSDataAccessException exception) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit onChange( context=" + context + ", value="
						+ value + ") - failed to retrieve data from TS");
			}
			LOG.error("Failed to retrieve data from TS", exception);
			return;
		}
		
		String defaultGateway = defaultGatewayEntry.getValue();
		List<String> currentActiveIPs = new ArrayList<String>();
		List<String> currentInactiveInvalidIPs = new ArrayList<String>();
		List<DataEntry> toWriteEntries = new ArrayList<DataEntry>();
		try {
			IPAddressParser parser = new IPAddressParser(value,
					defaultGateway);
			for (int ix = 0; ix < 4; ix++) {
				// Throws if the stored state is not a BoxOperState name, and a null value also
				// fails.
				BoxOperState operatingState = BoxOperState.valueOf(unitActiveEntries.get(
												ix).getValue());
				if (BoxOperState.IN_SERVICE.equals(operatingState)) {
					// Add an active address to ensure that no other unit is
					// assigned that address
					currentActiveIPs.add(unitAddressEntries.get(ix).getValue());
				} else {
					// Check the inactive addresses; add them to the list of invalid addresses if
					// necessary.
					String ipAddress = unitAddressEntries.get(ix).getValue();
					if (!parser.isValid(ipAddress)) {
						// The same entry objects are changed below, so the new IPs are written in
						// unit order.
						toWriteEntries.add(unitAddressEntries.get(ix));
						currentInactiveInvalidIPs.add(unitAddressEntries.get(ix).getValue());
					}
				}
			}
			
			// Nothing to do if no inactive unit has an invalid address.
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
					LOG.debug("exit onChange( context=" + context + ", value="
							+ value + ") - no units are valid IPs available in subnet!");
				}
				LOG.error("No valid IPs available in subnet!");
				return;
			}
			
			// The parser may return fewer IPs than asked; then only the first units get new
			// addresses, yet all listed entries are still written, the rest unchanged.
			for (int ix = 0; ix < validIps.length; ix++) {
				toWriteEntries.get(ix).setValue(validIps[ix]);
			}
		} catch (IllegalIPAddressException exception) {
			LOG.warn("Cannot instantiate IP address parser", exception);
			return;
		}
		
		try {
			DataBunch bunch = new DataBunch();
			bunch.addAll(toWriteEntries);
			getDataManager().set(bunch);
		} catch (TSDataAccessException exception) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit onChange( context=" + context + ", value="
						+ value + ") - failed to set data to TS");
			}
			LOG.error("Failed to set data to TS", exception);
			return;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("exit onChange( context=" + context + ", value=" + value
					+ ")");
		}
	}

}
