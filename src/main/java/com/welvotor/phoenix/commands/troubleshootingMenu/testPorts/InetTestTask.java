/*
 * Runs the internet connectivity check through the PortTestTask request-and-wait cycle, sending a
 * fixed command path with no parameters and treating only a SERVER_ACK response as success.
 * Responses arrive in processAsyncResponse, which sorts them into info, warning or error messages.
 * An error reaches setError, which raises the failed flag that process checks after the base wait
 * returns, so an error response turns the result into FAILED. The stored response then picks which
 * troubleshooting dialog is built.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;

import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Internet connectivity test task builds on implementation in PortTestTask by
 * implementing response parsing for success messages and host resolve failures.
 * Additionally, it provides a trouble shooting dialog for inet connection
 * failure.
 */
public class InetTestTask extends PortTestTask {
	/**
	 * Passed to the base constructor as the id, so getId returns -1 for this task.
	 */
	private static final int INET_TEST_ID = -1;

	private static final String INET_TEST_PATH = "/db/portTests/servicePortTestServerPingCommand";

	// response data
	private static final String TEST_SUCCESS_EVENT = "SERVER_ACK";

	/**
	 * Set by setError during a run and cleared at the start of process; the base process alone
	 * would return DONE after error responses.
	 */
	private boolean failed = false;

	public InetTestTask(CommunicationManager communicationManager) {
		// internet service test does not have a test id
		super(communicationManager, INET_TEST_ID);
	}

	/**
	 * @see com.welvotor.phoenix.common.Task#getName()
	 */
	@Override
	public String getName() {
		// The name comes from the fixed service key, so it has no port and transport suffix as the
		// base name does.
		return getMessage(getService());
	}

	public String getService() {
		return "PortTest_Check_Internet";
	}

	/**
	 * @see org.springframework.richclient.dialog.ApplicationDialog
	 */
	@Override
	public ApplicationDialog getTroubleShootingDialog() {
		TroubleShootingDialog dialog = null;
		String errorMessage = getResponse();
		if ((errorMessage != null) && errorMessage.equals("DNS_FAILURE")) {
			dialog = new TroubleShootingDialog();
			dialog.setProblem("DNS_Resolution_Failure_Problem");
			dialog.setInformation("DNS_Resolution_Failure_Information");
			dialog.addSuggestion("DNS_Resolution_Failure_Suggestion");
		} else if ((errorMessage != null) && errorMessage.startsWith("SERVER_BAD_IP")) {
			String foundIp = errorMessage.replaceFirst("SERVER_BAD_IP ", "");
			dialog = new TroubleShootingDialog();
			dialog.setProblem("IP_conflict_Failure_Problem", foundIp);
			dialog.setInformation("IP_conflict_Failure_Information", foundIp);
			dialog.addSuggestion("IP_conflict_Failure_Suggestion", foundIp);
		} else {
			dialog = new TroubleShootingDialog();
			dialog.setProblem("Internet_Connectivity_Failure_Problem");
			dialog.setInformation("Internet_Connectivity_Failure_Information");
			dialog.addSuggestion("Internet_Connectivity_Failure_Suggestion");
		}
		return dialog;
	}

	@Override
	public boolean isEnabled() {
		// Always enabled, so process always sends the request, and setEnabled below has no effect.
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	protected void addTestCommandParams(AbstractEntry entry) {
	}

	@Override
	protected String getTestCommandPath() {
		return INET_TEST_PATH;
	}

	/**
	 * Controls task icon/linkText to display a failure icon.
	 * 
	 * @see PortTestTask#setError()
	 */
	@Override
	public void setError() {
		failed = true;
		super.setError();
	}

	@Override
	public TaskStatus process() {
		failed = false;
		TaskStatus status = super.process();
		if (failed) {
			return TaskStatus.FAILED;
		}
		return status;
	}

	@Override
	public void processAsyncResponse(String response) {
		setResponse(response);
		// Success gives info, a SERVER_BAD_IP prefix gives a warning, and every other response,
		// unlike in the base class, gives an error.
		if (isSuccessResponse(response)) {
			appendInfo(response, this);
		} else if (response.startsWith("SERVER_BAD_IP")) {
			appendWarning(response, this);
		} else {
			appendError(response, this);
		}
	}

	@Override
	public boolean isSuccessResponse(String response) {
		return TEST_SUCCESS_EVENT.equals(response);
	}
}
