/*
 * Runs one port test for one service as a cancelable task and reports the outcome as an icon and a
 * link text that bound UI can observe. process sends an asynchronous command through the
 * DataManager with this object as observer. It then blocks on this object's monitor until
 * sequenceEvent sees the completion event, onCancel runs, or five minutes pass. Each other status
 * arriving through sequenceEvent is stored as the response and logged as info, warning or error,
 * and those logging overrides switch the icon and link. Later, getTroubleShootingDialog builds
 * help text chosen from the stored response and the service name prefix.
 */
package com.welvotor.ui.commands.troubleshootingMenu.testPorts;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.model.PortTestsEntry;
import com.welvotor.phoenix.common.Task;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.richclient.dialog.ApplicationDialog;

public class PortTestTask extends Task implements AsyncSequenceObserver, PropertyChangePublisher {

	/**
	 * Only the warning and error states carry a non-empty link text; the form hides the link while
	 * the text is empty.
	 */
	private static final Icon INITIAL_ICON = null;
	private static final String INITIAL_LINK = "";

    /**
     * The icons are loaded once, when the class loads. The resource paths are absolute, so the
     * class used for the lookup only supplies the class loader.
     */
    private static final Icon RUNNING_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/loading.gif"));
    private static final String RUNNING_LINK = "";

    private static final Icon SUCCESS_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/checkIcon.png"));
    private static final String SUCCESS_LINK = "";

    private static final Icon WARNING_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/error2.png"));
    private static final String WARNING_LINK = "PORT_TEST_WARNING";

    private static final Icon ERROR_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/cross.png"));
    private static final String ERROR_LINK = "PORT_TEST_TROUBLESHOOT";

	/**
	 * The same command path starts the test in process and stops it in onCancel; subclasses can
	 * replace it through getTestCommandPath.
	 */
	private static final String DEFAULT_TEST_PATH = "/db/portTests/servicePortTestAsynchCommand";
    /**
     * This status wakes the waiting thread instead of being stored and logged as a response.
     */
    private static final String TEST_COMPLETE_EVENT = "Timeout";
    /**
     * This is the only status that counts as success; any status outside the four error statuses
     * and this one is logged as a warning.
     */
    private static final String TEST_SUCCESS_EVENT = "SERVER_PORT_RX";

    /**
     * 300 * 1000 = 300000 ms, the longest time waitForCompletion blocks when no completion event
     * or cancel arrives.
     */
    private static final int TEST_TIMEOUT = 300 * 1000;	// 5 min

    private final PropertyChangeSupport publisher = new PropertyChangeSupport(this);
	/**
	 * Handed to each AsyncCommandEntry created in process, so that command's events come back
	 * through sequenceEvent.
	 */
	private final AsyncSequenceObserver asyncObserver = this;
    private final DataManager dataManager;

	private final String service;
    private final Integer port;
    private final String transport;

    /**
     * When false, process skips the test and only resets the display to the initial state.
     */
    private boolean enabled = true;
    /**
     * Holds the latest non-completion status, with surrounding whitespace trimmed. process clears
     * it to null at the start of each run, and getTroubleShootingDialog reads it.
     */
    private String response;
    private Icon icon = INITIAL_ICON;
    private String linkText = INITIAL_LINK;

    /**
     * setInitial touches only the icon and the link text, so it can run before the final fields
     * are assigned. A null entry leaves service, port and transport null.
     */
    public PortTestTask(DataManager dataManager, PortTestsEntry porttestsEntry) {
    	setCancelable(true);
    	setInitial();

        this.dataManager = dataManager;

        if (porttestsEntry != null) {
            this.service = porttestsEntry.getServiceName();
        	this.port = porttestsEntry.getServicePort();
        	this.transport = porttestsEntry.getServiceTransport();
        } else {
        	this.service = null;
        	this.port = null;
        	this.transport = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }

    public String getName() {
        // For example, service "SIP" with port 5060 over "UDP" gives the translated service name
        // followed by " [5060:UDP]".
        return getMessage(this.service) + " [" + getPort() + ":" + getTransport() + "]";
    }

    public String getService() {
        return service;
    }

    public Integer getPort() {
        return port;
    }

    public String getTransport() {
        return transport;
    }

	/**
	 * Takes the text after the first colon of the system status as an integer. For example,
	 * "status: 1" gives 1 and so true, while "status: 0" gives false. A missing colon, a
	 * non-numeric value or any data access failure also gives false.
	 */
	public boolean isUpnpEnabled() {
		try {
			String upnpStatus = dataManager.getDb().getUpnpStatus().getSystemStatus();
			String status = upnpStatus.split(":")[1];
			int s = Integer.parseInt(status.trim());

			return (s > 0 ? true : false );
		} catch (Exception ex) {
			return false;
		}
    }

    /**
     * process and onCancel both build their entry from these two hooks, so the stop command
     * matches the start command.
     */
    protected String getTestCommandPath() {
    	return DEFAULT_TEST_PATH;
    }

    protected void addTestCommandParams(AbstractEntry e) {
    	e.setValue(getService());
    }

	public void setResponse(String r) {
		response = r;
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

	public void setIcon(Icon anIcon) {
		icon = anIcon;
	}

	public String getLinkText() {
		return linkText;
	}

	public void setLinkText(String aText) {
		linkText = aText;
	}

	/**
	 * A response starting with DNS_FAILURE takes priority. Otherwise the branch is chosen by the
	 * service name prefix: HTTP, TFTP, SIP, RTP or FTP. Each branch reads its values from the data
	 * manager before it creates the dialog. A TSDataAccessException is therefore logged and yields
	 * null, as does a service that matches no prefix. The form's link listener shows nothing for
	 * null.
	 */
	public ApplicationDialog getTroubleShootingDialog() {
		TroubleShootingDialog dialog = null;
		try {
			String errorMessage = getResponse();

			if (errorMessage != null && errorMessage.startsWith("DNS_FAILURE")) {
				dialog = new TroubleShootingDialog();
				dialog.setProblem("DNS_Resolution_Failure_Problem");
				dialog.setInformation("DNS_Resolution_Failure_Information");
				dialog.addSuggestion("DNS_Resolution_Failure_Suggestion");
			} else if (getService().startsWith("HTTP")) {
				// The unit comes from the proxy setting with "UNIT_" stripped. For example,
				// "UNIT_2" gives "2", which then indexes box[2] for the address. The HTTP port
				// comes from the system setting, not from this task's port.
				String unit = dataManager.get("/db/System/ipConfig/proxy");
				unit = unit.replace("UNIT_", "");
				String port = dataManager.get("/db/System/httpPort");
				String address = dataManager.get("/db/System/ipConfig/box[" + unit + "]/ipAddress");

				dialog = new TroubleShootingDialog();
				dialog.setProblem("Web_Interface_Failure_Problem", unit, port, address);
				dialog.setInformation("Web_Interface_Failure_Information", unit, port, address);

				if (isUpnpEnabled()) {
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion1", unit, port, address);
					dialog.addUPnPStatusCommand();
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion2", unit, port, address);
					dialog.addSuggestion("Web_Interface_Failure_UPnP_Suggestion3", unit, port, address);
				} else {
					dialog.addSuggestion("Web_Interface_Failure_NoUPnP_Suggestion", unit, port, address);
				}

			} else if (getService().startsWith("TFTP")) {
				String unit = dataManager.get("/db/System/ipConfig/proxy");
				unit = unit.replace("UNIT_", "");
				// The TFTP branch uses this task's own port, while the HTTP and SIP branches read
				// their ports from the database.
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
				String unit = dataManager.get("/db/System/ipConfig/proxy");
				unit = unit.replace("UNIT_", "");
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
				// The unit is the single character after the first '['. For example, "RTP[3]"
				// gives "3". A multi-digit unit would be cut to its first digit.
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
				String unit = dataManager.get("/db/System/ipConfig/proxy");
				unit = unit.replace("UNIT_", "");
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
			logger.error("Failed to load parameters for trouble shooting dialog.", e);
		}
		return dialog;
	}

	@Override
	public TaskStatus process() {
		// The result stays DONE even when the test reported errors. Only a cancel or a failure to
		// send the command changes it.
		TaskStatus retStatus = TaskStatus.DONE;
		// The response is cleared first. Otherwise appendInfo could still see a success status
		// left from the previous run and show success before the new test answers.
		setResponse(null);

		if (isEnabled()) {
			// Fire running event
			setRunning();
			fireUpdateEvents();

			appendInfo("PORT_TEST_Sending_Request", getName());

			// Start the requested port test
	        AsyncCommandEntry entry = null;
			try {
				// Send command to start request
				entry = new AsyncCommandEntry(getTestCommandPath(), this.asyncObserver);
				addTestCommandParams(entry);
				// The command is sent before the wait, because the completion event it produces is
				// what ends the wait.
				dataManager.execute(entry);

				// Wait for the timeout or stop command
				waitForCompletion();

				if (isCanceled()) {
	                // onCancel has already reset the display to the initial state, and the final
	                // fireUpdateEvents publishes that state.
	                retStatus = TaskStatus.CANCELED;
	            }
			} catch (TSDataAccessException e) {
				// Failed to send the port test request
				appendError("Connect_Error");
				// The appendError override has already switched the display to the error icon and
				// troubleshooting link.
				retStatus = TaskStatus.FAILED;
			}
		} else {
			setInitial();
		}
		// Fire event for updated state
		fireUpdateEvents();
		return retStatus;
	}

	/**
	 * With null as the old value, PropertyChangeSupport delivers the event even when the icon or
	 * link text has not changed. Listeners therefore always refresh.
	 */
	private void fireUpdateEvents() {
        publisher.firePropertyChange("icon", null, icon);
        publisher.firePropertyChange("linkText", null, linkText);
	}

	/**
	 * Must be synchronized to call wait. Either sequenceEvent or onCancel ends the wait with
	 * notifyAll on the same monitor. An interrupt returns false.
	 */
	private synchronized boolean waitForCompletion() {
	    try {
	        wait(TEST_TIMEOUT);
	    } catch (InterruptedException ex) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Synchronized so that notifyAll holds the monitor that process waits on. The value is trimmed
	 * before it is compared, so padded statuses still match.
	 */
	public synchronized void sequenceEvent(AsyncCommandEntry entry, String name, String value) {
		String status = value.trim();

	    if (isTestCompleteResponse(status)) {
	        notifyAll();
	    } else {
	        processAsyncResponse(status);
	    }
	}

	public void processAsyncResponse(String status) {
		// The response must be stored before logging, because the appendInfo override decides on
		// success by reading getResponse.
		setResponse(status);

		if (status.equals("SERVER_NACK") || status.equals("SERVER_TIMEOUT") || status.equals("SERVER_NO_PORT_DATA") || status.equals("DNS_FAILURE")) {
            appendError(status, this);
		} else if (isSuccessResponse(status)) {
			appendInfo(status, this);
		} else {
			appendWarning(status, this);
		}
	}

	public boolean isTestCompleteResponse(String status) {
	    return TEST_COMPLETE_EVENT.equals(status);
	}

	public boolean isSuccessResponse(String status) {
	    return TEST_SUCCESS_EVENT.equals(status);
	}

	/**
	 * Info messages switch to success only when the stored response is the success status. The
	 * "Sending_Request" message logged in process, while the response is null, therefore leaves
	 * the running icon in place.
	 */
	@Override
    protected void appendInfo(String messageKey, Object... args) {
		super.appendInfo(messageKey, args);

		if (isSuccessResponse(getResponse())) {
			setSuccess();
    	}
	}

	@Override
    protected void appendWarning(String messageKey, Object... args) {
		super.appendWarning(messageKey, args);
		setWarning();
	}

	@Override
    protected void appendError(String messageKey, Object... args) {
		super.appendError(messageKey, args);
		setError();
	}

	@Override
    protected void appendError(String messageKey, Exception e, Object... args) {
		super.appendError(messageKey, e, args);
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

	/**
	 * Sends the same command path and parameters without an observer to stop the running test.
	 * Even if sending fails, the display is reset and the waiting thread is woken, so process
	 * returns CANCELED.
	 */
	@Override
    protected synchronized void onCancel() {
		try {
    		AsyncCommandEntry entry = new AsyncCommandEntry(getTestCommandPath());
        	addTestCommandParams(entry);
            dataManager.execute(entry);
    	} catch (TSDataAccessException e) {
        	logger.error("Failed to stop running port test", e);
    	}
    	setInitial();
    	notifyAll();
	}

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    	publisher.addPropertyChangeListener(listener);
	}

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    	publisher.addPropertyChangeListener(propertyName, listener);
	}

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
    	publisher.removePropertyChangeListener(listener);
	}

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    	publisher.removePropertyChangeListener(propertyName, listener);
	}

    /**
     * Returns the display to the initial state and publishes it, without touching the response or
     * the enabled flag.
     */
    public void reset() {
    	setInitial();
    	fireUpdateEvents();
    }
}
