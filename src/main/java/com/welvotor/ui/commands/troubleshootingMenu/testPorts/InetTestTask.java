/*
 * Runs the internet connectivity port test by sending the command at INET_TEST_PATH with no extra
 * parameters, then sorting the asynchronous reply. SERVER_ACK counts as success and is logged as
 * info, a reply starting with SERVER_BAD_IP is logged as a warning, and anything else as an error.
 * The last reply is kept through setResponse and later chooses which troubleshooting dialog is
 * built.
 */
package com.welvotor.ui.commands.troubleshootingMenu.testPorts;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.DataManager;
import com.welvotor.phoenix.common.Task;

import org.springframework.richclient.dialog.ApplicationDialog;

public class InetTestTask extends PortTestTask {

	/**
	 * Set by setError and cleared at the start of each process call, so only an error raised
	 * during that run turns its result into FAILED.
	 */
	private boolean failed = false;

	public InetTestTask(DataManager dataManager) {
		super(dataManager,null);
	}

	@Override
	public String getName() {
		return getMessage(getService());
	}

	@Override
	public String getService() {
		return "PortTest_Check_Internet";
	}

	@Override
	public ApplicationDialog getTroubleShootingDialog() {
		TroubleShootingDialog dialog = null;
		String err = getResponse();

		// Only an exact DNS_FAILURE reply gets the DNS dialog.
		if(err != null && err.equals("DNS_FAILURE")) {
			dialog = new TroubleShootingDialog();
			dialog.setProblem("DNS_Resolution_Failure_Problem");
			dialog.setInformation("DNS_Resolution_Failure_Information");
			dialog.addSuggestion("DNS_Resolution_Failure_Suggestion");
		} else if(err != null && err.startsWith("SERVER_BAD_IP")) {
			String foundIp = err.replaceFirst("SERVER_BAD_IP ", "");
			dialog = new TroubleShootingDialog();
			dialog.setProblem("IP_conflict_Failure_Problem", foundIp);
			dialog.setInformation("IP_conflict_Failure_Information", foundIp);
			dialog.addSuggestion("IP_conflict_Failure_Suggestion", foundIp);
		} else {
			// Also covers a null reply, as well as SERVER_ACK and any unrecognised text.
			dialog = new TroubleShootingDialog();
			dialog.setProblem("Internet_Connectivity_Failure_Problem");
			dialog.setInformation("Internet_Connectivity_Failure_Information");
			dialog.addSuggestion("Internet_Connectivity_Failure_Suggestion");
		}

		return dialog;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void setEnabled(boolean enabled) {}
	
	private static final String INET_TEST_PATH = "/db/portTests/servicePortTestServerPingCommand";

	@Override
	protected String getTestCommandPath() {
		return INET_TEST_PATH;
	}

	@Override
	protected void addTestCommandParams(AbstractEntry absent) {}

	private static final String TEST_SUCCESS_EVENT = "SERVER_ACK";
	
	@Override
	public void setError() {
		failed = true;
		super.setError();
	}

	@Override
	public Task.TaskStatus process() {
		failed = false;
		// Any setError during super.process sets failed, which overrides whatever status
		// super.process returned.
		Task.TaskStatus status = super.process();
		if(failed) {
			return Task.TaskStatus.FAILED;
		}
		return status;
	}


	@Override
	public void processAsyncResponse(String response) {
		// Stored before logging so that getTroubleShootingDialog, and listeners that read
		// getResponse, see this reply.
		setResponse(response);
		if(isSuccessResponse(response)) {
			appendInfo(response, this);
		} else if(response.startsWith("SERVER_BAD_IP")) {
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
