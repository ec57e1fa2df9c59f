/*
 * Rebuilds the list on each fetch. The proxy unit and the four box addresses are read into an IPs
 * holder first. Then numbered entries are read until one has no service name. Each entry's address
 * comes from the box named in its service name or, failing that, from the proxy box. Saving writes
 * nothing.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads entries from the "/db/portTests" collection. Entries are used by the
 * "Manual Port Forward Configuration" table.
 */
public class PortTestEntryLoader extends AbstractModelLoader<List<PortTestEntry>> {

	/**
	 * Holds the addresses of boxes 1 to 4 at indexes 0 to 3, and the proxy as a 1-based unit
	 * number.
	 */
	private static class IPs {

		private String[] boxIP = new String[4];
		private int proxy;

		public String[] getBoxIP() {
			return boxIP;
		}

		public int getProxy() {
			return proxy;
		}

		public void setBoxIP(String[] boxIP) {
			this.boxIP = boxIP;
		}

		public void setProxy(int proxy) {
			this.proxy = proxy;
		}
	}

	/**
	 * Matches a whole name of letters or digits followed by two bracketed single digits, e.g.
	 * "sip[2][1]". Only the first digit, here 2, picks the box.
	 */
	private static final Pattern COMPOUND_SERVICE_NAME = Pattern.compile("[\\p{Alnum}]*\\[(\\p{Digit})\\]\\[(\\p{Digit})\\]");
	private static final Log LOG = LogFactory.getLog(PortTestEntryLoader.class);
	/**
	 * Maps between stored text such as "UNIT_3" and the unit number 3, in both directions.
	 */
	private static final MessageFormat PROXY_UNIT = new MessageFormat("UNIT_{0}");

	private DataAccessProperties[] accessProperties = {
			new DataAccessProperties("serviceName", "/db/portTests/entry[{0}]/serviceName", DataAccessType.STRING),
			new DataAccessProperties("servicePort", "/db/portTests/entry[{0}]/servicePort", DataAccessType.NULLABLE_INTEGER),
			new DataAccessProperties("serviceTransport", "/db/portTests/entry[{0}]/serviceTransport", DataAccessType.STRING) };

	private DataAccessProperties[] ipAccessProperties = {
			new DataAccessProperties("proxy", "/db/System/ipConfig/proxy", new DataAccessType<Integer>() {

				@Override
				public String translateValueForDB(String path, Integer value) {
					return PROXY_UNIT.format(new Object[] { value });
				}

				@Override
				public Integer translateValueForModel(String path, String value) {

					try {
						// With no format type for {0}, parse yields a String, which
						// Integer.valueOf converts. A value not shaped like UNIT_n, or with a
						// non-numeric tail, is logged and gives -1.
						String temp = (String) PROXY_UNIT.parse(value)[0];
						return Integer.valueOf(temp);
					} catch (NumberFormatException exception) {
						LOG.error("translateValueForModel(String, String)", exception);
					} catch (ParseException exception) {
						LOG.error("translateValueForModel(String, String)", exception);
					}

					return -1;
				}

			}),
			new DataAccessProperties("boxIP[0]", "/db/System/ipConfig/box[1]/ipAddress", DataAccessType.STRING),
			new DataAccessProperties("boxIP[1]", "/db/System/ipConfig/box[2]/ipAddress", DataAccessType.STRING),
			new DataAccessProperties("boxIP[2]", "/db/System/ipConfig/box[3]/ipAddress", DataAccessType.STRING),
			new DataAccessProperties("boxIP[3]", "/db/System/ipConfig/box[4]/ipAddress", DataAccessType.STRING) };

	@Override
	protected void fetchModel(List<PortTestEntry> model) throws TSDataAccessException {

		// Cleared first so a repeated fetch does not append to earlier rows.
		model.clear();

		IPs ips = new IPs();
		loadModelObject(ipAccessProperties, ips, (Object[]) null);

		// Assume no more than 64 entries.
		for (int ix = 1; ix < 65; ix++) {
			// Entries are 1-based in paths, and the first null or empty service name ends the
			// list. Names at 1 to 3 with none at 4 give three rows, and nothing after a gap is
			// read.
			PortTestEntry entry = new PortTestEntry();

			loadModelObject(accessProperties, entry, ix);

			String serviceName = entry.getServiceName();

			if (null == serviceName || serviceName.length() == 0) {
				break;
			}

			Matcher matcher = COMPOUND_SERVICE_NAME.matcher(serviceName);

			if (matcher.matches()) {
				int temp = Integer.parseInt(matcher.group(1));
				// For "sip[2][1]", temp is 2, which selects boxIP[1], the address of box[2].
				entry.setIpAddress(ips.boxIP[temp - 1]);
			} else {
				// A name without the bracketed form uses the proxy box: proxy 3 selects boxIP[2].
				entry.setIpAddress(ips.boxIP[ips.proxy - 1]);
			}

			model.add(entry);
		}
	}

	@Override
	protected void saveModel(List<PortTestEntry> model) throws TSDataAccessException {
	}

}
