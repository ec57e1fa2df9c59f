/*
 * Sends one asynchronous port test command through the data manager and blocks the calling thread
 * in process until the device reports completion, the task is cancelled, or five minutes pass.
 * Device sequence events arrive in sequenceEvent. Each one other than the completion event is
 * stored as the response and reported as info, warning or error, and that report moves the icon
 * and link text to the matching state. Listeners get "icon" and "linkText" property changes when a
 * run starts and when it ends. After a run, the stored response and the service prefix choose the
 * troubleshooting dialog.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Standard port test task implements the sending of the port test request
 * command and handling of the sequence response from the device. The default
 * implementation uses a fully customizable service field.
 */
public class PortTestTask extends Task implements AsyncSequenceObserver, PropertyChangePublisher {
	/**
	 * Same icons and link keys as PortTestStatus, kept per state so the setX methods below switch
	 * both together.
	 */
	private static final Icon INITIAL_ICON = null;
	private static final String INITIAL_LINK = "";
	private static final Icon RUNNING_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/loading.gif"));
	private static final String RUNNING_LINK = "";
	private static final Icon SUCCESS_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/checkIcon.png"));
	private static final String SUCCESS_LINK = "";
	private static final Icon WARNING_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/error2.png"));
	private static final String WARNING_LINK = "PORT_TEST_WARNING";
	private static final Icon ERROR_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/cross.png"));
	private static final String ERROR_LINK = "PORT_TEST_TROUBLESHOOT";

	// full command path and params
	private static final String DEFAULT_TEST_PATH = "/db/portTests/servicePortTestAsynchCommand";
	// response events
	private static final String TEST_COMPLETE_EVENT = "Timeout";
	private static final String TEST_SUCCESS_EVENT = "SERVER_PORT_RX";
	// 5 min timeout
	private static final int TEST_TIMEOUT = 300000;
	/**
	 * Static, so one UPnP setting applies to the troubleshooting dialog of every port test.
	 */
	private static boolean upnpEnabled;
	private PropertyChangeSupport publisher = new PropertyChangeSupport(this);
	/**
	 * Handed to each AsyncCommandEntry so that its sequence events come back to sequenceEvent on
	 * this task.
	 */
	private AsyncSequenceObserver asyncObserver = this;
	private CommunicationManager communicationManager;
	private int id;
	private boolean enabled = true;
	private String service;
	private Integer port;
	private String transport;
	private String response;
	/**
	 * Set false by process before the command is sent and true by the completion event or
	 * onCancel; waitForCompletion loops until it is true.
	 */
	private volatile boolean completed;
	private Icon icon = INITIAL_ICON;
	private String linkText = INITIAL_LINK;

	public PortTestTask(CommunicationManager communicationManager, int id) {
		setCancelable(true);
		setInitial();
		this.communicationManager = communicationManager;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getName() {
		// E.g. service key HTTP, port 80 and transport TCP give the message for HTTP followed by "
		// [80:TCP]"; an unset port or transport prints as null.
		return getMessage(service) + " [" + getPort() + ":" + getTransport() + "]";
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public boolean hasService() {
		return (service != null) && (service.length() != 0);
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public static boolean isUpnpEnabled() {
		return upnpEnabled;
	}

	public static void setUpnpEnabled(boolean upnpEnabled) {
		PortTestTask.upnpEnabled = upnpEnabled;
	}

	protected String getTestCommandPath() {
		return DEFAULT_TEST_PATH;
	}

	/**
	 * Adds the service parameter to the port test command.
	 */
	protected void addTestCommandParams(AbstractEntry entry) {
		// The service key becomes the command's value; subclasses that need another payload
		// override this, and onCancel sends the same params.
		entry.setValue(getService());
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}

	public boolean hasResponse() {
		return response != null;
	}

	public String getResponseMessage() {
		return getMessage(getResponse());
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getLinkText() {
		return linkText;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public ApplicationDialog getTroubleShootingDialog() {
		// Checks run in order: a response starting with DNS_FAILURE wins regardless of service,
		// then the service prefix picks the branch, so getService must be non-null when the
		// response is not a DNS failure. Returns null when no prefix matches or a data read
		// throws.
		DataManager dataManager = communicationManager.getDataManager();

		TroubleShootingDialog dialog = null;
		try {
			String errorMessage = getResponse();
			if ((errorMessage != null) && errorMessage.startsWith("DNS_FAILURE")) {
				dialog = new TroubleShootingDialog();
				dialog.setProblem("DNS_Resolution_Failure_Problem");
				dialog.setInformation("DNS_Resolution_Failure_Information");
				dialog.addSuggestion("DNS_Resolution_Failure_Suggestion");
			} else if (getService().startsWith("HTTP")) {
				// The proxy setting is stored like UNIT_2; stripping UNIT_ leaves 2, which indexes
				// the box whose IP address is read.
				String unit = dataManager.get("/db/System/ipConfig/proxy").replace("UNIT_", "");
				// Only the HTTP branch reads its port from the system setting; the TFTP, RTP and
				// FTP branches use this test's port, and SIP uses the trunk SIP port.
				String port = dataManager.get("/db/System/httpPort");
				String address = dataManager.get("/db/System/ipConfig/box[" + unit + "]/ipAddress");
				dialog = new TroubleShootingDialog();
				dialog.setProblem("Web_Interface_Failure_Problem", unit, port, address);
				dialog.setInformation("Web_Interface_Failure_Information", unit, port, address);
				// With UPnP on, the UPnP status command sits between the first suggestion and the
				// rest.
				if (isUpnpEnabled()) {
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion1", unit, port, address);
					dialog.addUPnPStatusCommand();
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion2", unit, port, address);
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion3", unit, port, address);
				} else {
					dialog.addSuggestion("Web_Interface_Failure_NoUPnP_Suggestion", unit, port, address);
				}
			} else if (getService().startsWith("TFTP")) {
				String unit = dataManager.get("/db/System/ipConfig/proxy").replace("UNIT_", "");
				String port = String.valueOf(getPort());
				String address = dataManager.get("/db/System/ipConfig/box[" + unit + "]/ipAddress");
				dialog = new TroubleShootingDialog();
				dialog.setProblem("IP_Phone_Config_Failure_Problem", unit, port, address);
				dialog.setInformation("IP_Phone_Config_Failure_Information", unit, port, address);
				if (isUpnpEnabled()) {
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion1", unit, port, address);
					dialog.addUPnPStatusCommand();
					dialog.addSuggestion("IP_Phone_Config_Failure_UPnP_Suggestion2", unit, port, address);
				} else {
					dialog.addSuggestion("IP_Phone_Config_Failure_NoUPnP_Suggestion", unit, port, address);
				}
			} else if (getService().startsWith("SIP")) {
				String unit = dataManager.get("/db/System/ipConfig/proxy").replace("UNIT_", "");
				String port = dataManager.get("/db/VoIP/sys/trunkSipPort");
				String address = dataManager.get("/db/System/ipConfig/box[" + unit + "]/ipAddress");
				dialog = new TroubleShootingDialog();
				dialog.setProblem("VoIP_Signalling_Failure_Problem", unit, port, address);
				dialog.setInformation("VoIP_Signalling_Failure_Information", unit, port, address);
				if (isUpnpEnabled()) {
					dialog.addSuggestion("VoIP_Signalling_Failure_UPnP_Suggestion1", unit, port, address);
					dialog.addUPnPStatusCommand();
					dialog.addSuggestion("VoIP_Signalling_Failure_UPnP_Suggestion2", unit, port, address);
					dialog.addSuggestion("VoIP_Signalling_Failure_UPnP_Suggestion3", unit, port, address);
				} else {
					dialog.addSuggestion("VoIP_Signalling_Failure_NoUPnP_Suggestion", unit, port, address);
				}
			} else if (getService().startsWith("RTP")) {
				// the unit is the first character inside the service's [...] part
				String unit = getService().split("\\[")[1].substring(0, 1);
				String port = String.valueOf(getPort());
				String address = dataManager.get("/db/System/ipConfig/box[" + unit + "]/ipAddress");
				dialog = new TroubleShootingDialog();
				dialog.setProblem("RTP_Failure_Problem", unit, port, address);
				dialog.setInformation("RTP_Failure_Information", unit, port, address);
				if (isUpnpEnabled()) {
					dialog.addSuggestion("RTP_Failure_UPnP_Suggestion1", unit, port, address);
					dialog.addUPnPStatusCommand();
					dialog.addSuggestion("RTP_Failure_UPnP_Suggestion2", unit, port, address);
					dialog.addSuggestion("RTP_Failure_UPnP_Suggestion3", unit, port, address);
				} else {
					dialog.addSuggestion("RTP_Failure_NoUPnP_Suggestion", unit, port, address);
				}
			} else if (getService().startsWith("FTP")) {
				String unit = dataManager.get("/db/System/ipConfig/proxy").replace("UNIT_", "");
				String port = String.valueOf(getPort());
				String address = dataManager.get("/db/System/ipConfig/box[" + unit + "]/ipAddress");
				dialog = new TroubleShootingDialog();
				dialog.setProblem("FTP_Failure_Problem", unit, port, address);
				dialog.setInformation("FTP_Failure_Information", unit, port, address);
				if (isUpnpEnabled()) {
					dialog.addSuggestion("FTP_Failure_UPnP_Suggestion1", unit, port, address);
					dialog.addUPnPStatusCommand();
					dialog.addSuggestion("FTP_Failure_UPnP_Suggestion2", unit, port, address);
					dialog.addSuggestion("FTP_Failure_UPnP_Suggestion3", unit, port, address);
				} else {
					dialog.addSuggestion("FTP_Failure_NoUPnP_Suggestion", unit, port, address);
				}
			}
		} catch (TSDataAccessException e) {
			// All reads happen before the dialog is created, so a failing read leaves dialog null
			// and null is returned.
			logger.error("Failed to load parameters for trouble shooting dialog.", e);
		}
		return dialog;
	}

	@Override
	public TaskStatus process() {
		// A run ends DONE even when the device reported an error; only a failed send gives FAILED,
		// and a cancel gives CANCELED.
		TaskStatus retStatus = TaskStatus.DONE;
		// Cleared first so appendInfo cannot mark success from a previous run's response.
		setResponse(null);
		if (isEnabled()) {
			setRunning();
			fireUpdateEvents();
			appendInfo("PORT_TEST_Sending_Request", getName());
			try {
				AsyncCommandEntry entry = new AsyncCommandEntry(getTestCommandPath(), asyncObserver);
				addTestCommandParams(entry);
				// Reset before execute, so a completion event that arrives before
				// waitForCompletion starts is kept rather than cleared.
				completed = false;
				communicationManager.getDataManager().execute(entry);
				// The wait result is ignored, so a timeout or an interrupt also falls through to
				// DONE unless the task was cancelled.
				waitForCompletion();
				if (isCanceled()) {
					retStatus = TaskStatus.CANCELED;
				}
			} catch (TSDataAccessException e) {
				appendError("Connect_Error");
				retStatus = TaskStatus.FAILED;
			}
		} else {
			// A disabled test sends nothing and returns DONE with the initial icon.
			setInitial();
		}
		fireUpdateEvents();
		return retStatus;
	}

	private void fireUpdateEvents() {
		// The old value is null, so PropertyChangeSupport fires even when the icon has not
		// changed, and listeners always refresh.
		publisher.firePropertyChange("icon", null, icon);
		publisher.firePropertyChange("linkText", null, linkText);
	}

	/**
	 * Synchronized because wait needs this object's monitor; wait releases it so sequenceEvent and
	 * onCancel can enter and notify. Returns true on completion and on timeout, false only when
	 * interrupted.
	 */
	private synchronized boolean waitForCompletion() {
		try {
			long deadline = System.currentTimeMillis() + TEST_TIMEOUT;
			long remaining = TEST_TIMEOUT;
			// Loops to ride out spurious wakeups, recomputing the time left from the fixed
			// deadline, e.g. a wakeup after 120000 ms leaves 180000 ms; remaining stays above 0,
			// so wait(0), which would wait forever, is never called.
			while (!completed && remaining > 0) {
				wait(remaining);
				remaining = deadline - System.currentTimeMillis();
			}
			return true;
		} catch (InterruptedException ex) {
			return false;
		}
	}

	public synchronized void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
		// Trimmed so the comparisons below match events sent with surrounding whitespace.
		String response = seqEventData.trim();
		if (isTestCompleteResponse(response)) {
			completed = true;
			this.notifyAll();
		} else {
			processAsyncResponse(response);
		}
	}

	public void processAsyncResponse(String response) {
		setResponse(response);
		// These four responses are errors, the success event is info, and any other response is a
		// warning.
		if (response.equals("SERVER_NACK") || response.equals("SERVER_TIMEOUT") || response.equals("SERVER_NO_PORT_DATA")
				|| response.equals("DNS_FAILURE")) {
			appendError(response, this);
		} else if (isSuccessResponse(response)) {
			appendInfo(response, this);
		} else {
			appendWarning(response, this);
		}
	}

	public boolean isTestCompleteResponse(String response) {
		return TEST_COMPLETE_EVENT.equals(response);
	}

	public boolean isSuccessResponse(String response) {
		return TEST_SUCCESS_EVENT.equals(response);
	}

	@Override
	protected void appendInfo(String message, Object... formatArgs) {
		super.appendInfo(message, formatArgs);
		// Only a success response moves to the success state, so the sending-request message,
		// logged while the response is null, leaves the running icon in place.
		if (isSuccessResponse(getResponse())) {
			setSuccess();
		}
	}

	@Override
	protected void appendWarning(String message, Object... formatArgs) {
		super.appendWarning(message, formatArgs);
		// Each report sets the state, so the icon shows the last classified event, e.g. success
		// followed by a warning ends as warning.
		setWarning();
	}

	@Override
	protected void appendError(String message, Object... formatArgs) {
		super.appendError(message, formatArgs);
		setError();
	}

	@Override
	protected void appendError(String message, Exception e, Object... formatArgs) {
		super.appendError(message, e, formatArgs);
		setError();
	}

	public void setInitial() {
		setIcon(INITIAL_ICON);
		setLinkText(INITIAL_LINK);
	}

	public void setRunning() {
		setIcon(RUNNING_ICON);
		setLinkText(RUNNING_LINK);
	}

	public void setSuccess() {
		setIcon(SUCCESS_ICON);
		setLinkText(SUCCESS_LINK);
	}

	public void setWarning() {
		setIcon(WARNING_ICON);
		setLinkText(WARNING_LINK);
	}

	public void setError() {
		setIcon(ERROR_ICON);
		setLinkText(ERROR_LINK);
	}

	@Override
	protected synchronized void onCancel() {
		try {
			AsyncCommandEntry entry = new AsyncCommandEntry(getTestCommandPath());
			addTestCommandParams(entry);
			communicationManager.getDataManager().execute(entry);
		} catch (TSDataAccessException e) {
			logger.error("Failed to stop running port test", e);
		}
		setWarning();
		completed = true;
		this.notifyAll();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		publisher.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		publisher.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		publisher.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		publisher.removePropertyChangeListener(property, listener);
	}

	public void reset() {
		// Returns to the initial state and notifies listeners without running the test.
		setInitial();
		fireUpdateEvents();
	}
}
