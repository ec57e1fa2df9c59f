package ui;

import java.net.InetAddress;

/**
 * Callbacks used by PortSniffer; both are called from the receiving thread.
 */
public interface PortSnifferUI {
	
	/**
	 * Callback: called when data is ready to be processed.
	 * 
	 * @param str
	 */
	void notifyData(byte[] str, InetAddress addr, int port);

	/**
	 * 
	 * @param e
	 *            Exception to pass on the error.
	 */
	void notifyFailure(Exception e);

}
