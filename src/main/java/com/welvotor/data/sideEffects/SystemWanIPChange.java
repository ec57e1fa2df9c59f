/*
 * Keeps the first VoIP service provider's proxy address in line with the system WAN settings. It
 * listens on the WAN IP type, address and FQDN paths rather than a single dependant path. On any
 * change, if this system is the location registrar, it writes a proxy address derived from those
 * three values.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemWanIPChange extends SideEffect {
	
	private static Log logger = LogFactory.getLog(SystemWanIPChange.class);

	private String[] dependantPaths = new String[] {
		"/db/System/ipConfig/wanIpType",
		"/db/System/ipConfig/wanIPAddress",
		"/db/System/ipConfig/wanIpFQDN"
	};
	
	/**
	 * Null because registration uses dependantPaths in the overridden registerWith and
	 * deRegisterWith rather than this path.
	 */
	@Override
	public String getDependantPath() {
		return null;
	}
	
	@Override
	public void registerWith(DataManager dataManager) {
		for (String dependantPath : dependantPaths) {
			for (String resolvedPath : QueryUtil.resolvePath(dependantPath)) {
				dataManager.addPropertyChangeListener(resolvedPath, this);
			}
		}
	}
	
	@Override
	public void deRegisterWith(DataManager dataManager) {
		for (String dependantPath : dependantPaths) {
			for (String resolvedPath : QueryUtil.resolvePath(dependantPath)) {
				dataManager.removePropertyChangeListener(resolvedPath, this);
			}
		}
	}
	
	public void onChange(Map<String, Integer> context, String value) {
		try {
			DataBunch bunch = new DataBunch();
			if (isTSLocationRegistrar()) {
				String proxyAddress = calculateProxyServerAddress();
				bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/proxy", proxyAddress));
			}
			// When this system is not the registrar, the bunch is empty and is still passed to
			// set.
			getDataManager().set(bunch);
		}
		catch (TSDataAccessException e) {
			logger.error("Failed to release VoIP reserved lines", e);
		}
	}

	/**
	 * True only when the registrar flag reads "1". A failed read counts as false, so no proxy is
	 * written.
	 */
	private boolean isTSLocationRegistrar() {
		try {
			return "1".equals(getDataManager().get("/db/VoIP/sys/tsLocationIsRegistrar"));
		}
		catch (TSDataAccessException e) {
			return false;
		}
	}
	
	private String calculateProxyServerAddress() throws TSDataAccessException {
		String type = getDataManager().get("/db/System/ipConfig/wanIpType");
		String ip = getDataManager().get("/db/System/ipConfig/wanIPAddress");
		String fqdn = getDataManager().get("/db/System/ipConfig/wanIpFQDN");

		//dynamic WAN addresses always use the FQDN
		if (type.equals("DYNAMIC")) {
			return fqdn;
		}
		//static: use the FQDN if one was entered, otherwise the static IP.
		else {
			// Any type other than "DYNAMIC" takes this branch, not only a static one.
			if (fqdn.equals("")) {
				return ip;
			}
			else {
				return fqdn;
			}
		}
	}
}
