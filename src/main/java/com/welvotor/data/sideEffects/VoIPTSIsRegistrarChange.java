/*
 * Acts when the flag marking this location as registrar changes. Only a value of "1" does
 * anything. In that case it derives a proxy address from the WAN IP settings and writes it to
 * provider 0's proxy in one batch. Any other value, null included, writes nothing.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPTSIsRegistrarChange extends SideEffect {

	private static Log logger = LogFactory.getLog(VoIPTSIsRegistrarChange.class);

	@Override
	public String getDependantPath() {
		return "/db/VoIP/sys/tsLocationIsRegistrar";
	}

	@Override
	public void onChange(Map<String, Integer> context, String value) {
		try {
			DataBunch bunch = new DataBunch();
			String proxyAddress = "";

			if ("1".equals(value)) 			// If TSLocationIsRegistrar checked
			{ 			
				proxyAddress = calculateProxyServerAddress();
				bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/proxy", proxyAddress));
				getDataManager().set(bunch);
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to release VoIP reserved lines",e);
		}
	}
	
	/**
	 * Reads the WAN type, IP and FQDN. A "DYNAMIC" type returns the FQDN, even when it is empty.
	 * Any other type returns the FQDN if it is non-empty, or the IP otherwise. For example, a
	 * static type with an FQDN of "" returns the IP. The type and FQDN must be non-null, because
	 * equals is called on them.
	 */
	private String calculateProxyServerAddress() throws TSDataAccessException {
		String type = getDataManager().get("/db/System/ipConfig/wanIpType");
		String ip = getDataManager().get("/db/System/ipConfig/wanIPAddress");
		String fqdn = getDataManager().get("/db/System/ipConfig/wanIpFQDN");
		
		if (type.equals("DYNAMIC")) {
			return fqdn;
		}
		else {
			// static: use the FQDN if set, otherwise the IP
			if (fqdn.equals("")) {
				return ip;
			}
		}
		return fqdn;
	}
}
