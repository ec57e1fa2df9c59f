/*
 * Copies the proxy of service provider 0 into that provider's registrar and realm whenever the
 * proxy changes. Both entries are written in one batch through the data manager. The context map
 * is never read, so the paths always address index 0.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPProxyChange extends SideEffect {

	private static Log logger = LogFactory.getLog(VoIPProxyChange.class);

	@Override
	public String getDependantPath() {
		return "/db/VoIP/sys/sp[0]/proxy";
	}

	@Override
	public void onChange(Map<String, Integer> context, String value) {
		try {
			DataBunch bunch = new DataBunch();
			String proxyAddress = value;

			bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/registrar", proxyAddress));
			bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/realm", proxyAddress));

			// A failed write is logged and not rethrown, so the caller sees no error.
			getDataManager().set(bunch);
		} catch (TSDataAccessException e) {
			logger.error("Failed to release VoIP reserved lines",e);
		}
	}
}
