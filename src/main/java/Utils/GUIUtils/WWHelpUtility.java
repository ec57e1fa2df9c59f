package Utils.GUIUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility to display usage documentation using the WebWorks Help Viewer
 * (WWHelp). Used as a singleton, use the static getWWHelpUtility method to
 * retrieve the singleton instance.
 */
public class WWHelpUtility {

	// DLL's required to display rich, HTML help in a dialog
	static {
		// Both libraries must be loaded before any native method runs, so WWHelpInitalize is
		// called only after them; a load failure stops the class from initializing.
		System.loadLibrary("wwh4api");
		System.loadLibrary("WWHelp");
		WWHelpInitalize();
	}

	private static Log logger = LogFactory.getLog(WWHelpUtility.class);

	private static WWHelpUtility instance = null;

	/**
	 * Base URL currently being used for the singleton instance.
	 */
	private static String paramBaseURL = null;

	/**
	 * Returns base URL currently being used by the instantiated singleton.
	 * Returns null if not previously instantiated.
	 * 
	 * @return Base URL currently being used.
	 */
	public static String getParamBaseURL() {
		return paramBaseURL;
	}

	/**
	 * Returns an instance of the WWHelpUtility class.
	 * 
	 * @param baseURL
	 *            base URL of the help files
	 * @return An instance of the usage help utility, or null if WWHelp could
	 *         not be started
	 */
	public static WWHelpUtility getWWHelpUtility(String baseURL) {

		// A null baseURL throws here, before any existing instance is touched.
		String trmmedBaseUrl = baseURL.trim();
		
		if (instance != null) {
			// Instances are matched by the trimmed URL, so " x " and "x" share one instance.
			if (trmmedBaseUrl.equals(paramBaseURL)) // Already instantiated
				return instance;
			// Release current instance
			instance.WWHelpShutdown();
			instance = null;
			paramBaseURL = null;
		}

		if (instance == null) {
			instance = new WWHelpUtility();
			// On a failed startup both instance and paramBaseURL stay null, so the next call
			// retries from scratch.
			if (!instance.WWHelpStartup(trmmedBaseUrl)) {
				// Couldn't init WWHelp
				logger.error("Couldn't initialize WWHelp");
				instance = null;
				return null;
			}
			paramBaseURL = trmmedBaseUrl;
		}

		return instance;
	}

	/**
	 * Releases resources used by WWHelp while not in use. Sets the instantiated
	 * singleton to null
	 */
	public void releaseWWHelpUtility() {
		if (instance != null) {
			// Shutdown is called on the singleton, not this object; the library release below
			// still runs when instance is already null.
			if (!instance.WWHelpShutdown())
				logger.warn("Problem in shutting down WWHelp");

			instance = null;
		}

		WWHelpRelease();
	}

	/**
	 * Causes the WWHelp dialog to appear on the screen.
	 * 
	 * @param context
	 *            Help topic context
	 * @param topic
	 *            Name of the html help topic
	 * @return Was help topic successfully opened
	 */
	public boolean displayHelpPage(String context, String topic) {

		// Only the case where both are empty is refused; a null argument throws.
		if (context.isEmpty() && topic.isEmpty()) {
			logger.warn("Can't open: context=\"" + context + "\" topic=\""
					+ topic + "\"");
			return false;
		}

		return WWHelpDisplay(context, topic);
	}

	private WWHelpUtility() {
		// Cannot instantiate directly; use static method
	}

	// Implemented in WWHelp.dll

	private native static boolean WWHelpInitalize(); // Executed in static initializer

	private native boolean WWHelpStartup(String baseURL);

	private native boolean WWHelpShutdown();

	private native static boolean WWHelpRelease();

	private native boolean WWHelpDisplay(String context, String pageID);
}
