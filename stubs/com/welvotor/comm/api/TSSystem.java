// Stand-in for the unit's communication library (com.welvotor.comm.api): one unit as the program
// sees it, reached at an address (live) or read from a configuration image (offline). Requests go
// to the stand-in unit (StandInUnit) and come back as maps of response parameters (value, response,
// error, warning, instanceId).
package com.welvotor.comm.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSSystem {

	private final StandInUnit unit;
	private final boolean offline;
	private String user = "";
	private String password = "";
	private volatile boolean connected;
	private volatile TSSystemObserver observer;

	TSSystem(StandInUnit unit, boolean offline) {
		this.unit = unit;
		this.offline = offline;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public void setSystemObserver(TSSystemObserver observer) {
		this.observer = observer;
	}

	/**
	 * Opens a session with the user and password set on this system. An empty password opens a
	 * plain session (the program then unlocks access by command); a password the unit does not hold
	 * is refused, as is any connection while the unit reboots.
	 */
	public boolean connect() {
		if (unit.isRebooting() || (!password.isEmpty() && !unit.acceptsPassword(password))) {
			return false;
		}
		connected = true;
		unit.attach(this);
		return true;
	}

	public void disconnect() {
		connected = false;
		unit.detach(this);
	}

	public boolean isConnected() {
		return offline || connected;
	}

	/** "host:port" of a live unit, the image's path for an offline one. */
	public String getConnectionInfo() {
		return unit.getConnectionInfo();
	}

	/** A name of the program's connection types: CONNTYPE_IP, or CONNTYPE_FILE for an offline system. */
	public String getConnectionType() {
		return unit.getConnectionType();
	}

	public long getSystemID() {
		return unit.getSystemId();
	}

	public int getFWMajorVersion() {
		return unit.getFirmwareMajor();
	}

	public int getFWMinorVersion() {
		return unit.getFirmwareMinor();
	}

	public int getFWBuild() {
		return unit.getFirmwareBuild();
	}

	/** The unit's configuration image. */
	public TSBinaryWrapper getWrapper() {
		return unit.getImage();
	}

	private void checkSession() throws IOException {
		if (!isConnected()) {
			throw new IOException("Not connected to " + getConnectionInfo());
		}
	}

	public Map<String, String> get(String path) throws IOException {
		checkSession();
		return unit.get(path);
	}

	public Map<String, String> set(String path, Map<String, String> args) throws IOException {
		checkSession();
		return unit.set(path, args);
	}

	public Map<String, String> command(String path, Map<String, String> args) throws IOException {
		checkSession();
		return unit.command(path, args);
	}

	public Map<String, String> startAsyncCommand(String path, Map<String, String> args, TSSequenceObserver observer)
			throws IOException {
		checkSession();
		return unit.startAsync(path, args, observer);
	}

	public Map<String, String> stopAsyncCommand(String path, Map<String, String> args) throws IOException {
		checkSession();
		return unit.stopAsync(path);
	}

	/** Sends the request's steps in order and gives one response per step sent. */
	public List<Map<String, String>> sendRequestSynchronous(TSRequest request) throws IOException {
		checkSession();
		List<Map<String, String>> responses = new ArrayList<Map<String, String>>();
		TSRequestImpl impl = (TSRequestImpl) request;
		for (TSRequestImpl.Step step : impl.getSteps()) {
			if (impl.isCancelled()) {
				break;
			}
			switch (step.requestType) {
			case TSRequest.GET:
				responses.add(unit.get(step.path));
				break;
			case TSRequest.SET:
				responses.add(unit.set(step.path, new HashMap<String, String>()));
				break;
			default:
				responses.add(unit.command(step.path, new HashMap<String, String>()));
				break;
			}
		}
		return responses;
	}

	private Map<String, String> refused() {
		Map<String, String> resp = new HashMap<String, String>();
		resp.put(StandInUnit.ERROR, "AUTHENTICATION_FAILED");
		return resp;
	}

	public Map<String, String> uploadFile(String path, Map<String, String> args, InputStream in) throws IOException {
		return uploadFile(path, args, in, null);
	}

	public Map<String, String> uploadFile(String path, Map<String, String> args, InputStream in,
			TSSequenceObserver observer) throws IOException {
		checkSession();
		if (!unit.acceptsPassword(password)) {
			return refused();
		}
		return unit.upload(path, args, in, observer);
	}

	public Map<String, String> uploadFile(String path, Map<String, String> args, File file) throws IOException {
		return uploadFile(path, args, file, null);
	}

	public Map<String, String> uploadFile(String path, Map<String, String> args, File file,
			TSSequenceObserver observer) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return uploadFile(path, args, in, observer);
		}
	}

	public Map<String, String> downloadFile(String path, Map<String, String> args, OutputStream out)
			throws IOException {
		checkSession();
		if (!unit.acceptsPassword(password)) {
			return refused();
		}
		return unit.download(path, args, out);
	}

	public Map<String, String> downloadFile(String path, Map<String, String> args, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			return downloadFile(path, args, out);
		}
	}

	/** Upload clone events go to the observer given with the upload only, so there is nothing left to stop. */
	public Map<String, String> stopObservingFile(String path, Map<String, String> args) throws IOException {
		checkSession();
		return new HashMap<String, String>();
	}

	void fireConnectionState(boolean answering) {
		TSSystemObserver current = observer;
		if (current != null) {
			current.systemChanged(this, new TSSystemConnectionStateEvent(answering));
		}
	}

	@Override
	public String toString() {
		return getConnectionInfo();
	}
}
