/*
 * Declares how the model reaches the backend: it reads and writes values by key, entry or bunch,
 * runs commands, moves files and reports changes. Calls fall into groups: credentials, a session
 * lifecycle (open, commit, close, reload, refresh), keyed access with dirty tracking, file-system
 * locking and backup, file transfers, and registration of listeners and error interceptors. Each
 * data, file and command method reports failure by throwing the checked TSDataAccessException.
 * Events holds string constants whose values equal their own names.
 */
package com.welvotor.phoenix.data;

import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;
import com.welvotor.phoenix.data.impl.CommandBunch;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.FileTransferBunch;
import com.welvotor.phoenix.data.impl.FileTransferEntry;

import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Interface used to communicate with the backend of the model
 */
public interface DataManager {

	void clearCredentials();

	void setCredentials(String username, String password);

	String getUser();

	String getPassword();

	/*
	 * Data methods
	 */

	void openSession() throws TSDataAccessException;

	void closeSession(boolean force) throws TSDataAccessException;

	void commit() throws TSDataAccessException;

	String get(String key) throws TSDataAccessException;

	/**
	 * Each entry or bunch overload of get and execute returns the same type it is given.
	 */
	DataEntry get(DataEntry entry) throws TSDataAccessException;

	DataBunch get(DataBunch entry) throws TSDataAccessException;

	CommandBunch execute(CommandBunch entry) throws TSDataAccessException;

	CommandEntry execute(CommandEntry entry) throws TSDataAccessException;

	String execute(String cmd) throws TSDataAccessException;

	AsyncCommandEntry execute(AsyncCommandEntry entry) throws TSDataAccessException;

	void set(String key, String value) throws TSDataAccessException;

	void set(DataBunch entry) throws TSDataAccessException;

	void set(DataEntry entry) throws TSDataAccessException;

	/**
	 * Dirty state can be asked for the whole store, for one key or for one entry.
	 */
	boolean isDirty();

	boolean isDirty(String key);

	boolean isDirty(DataEntry entry);

	/**
	 * This variant takes an observer, unlike the plain lockFileSystem.
	 */
	void lockFileSystemOnLockdown(AsyncSequenceObserver observer) throws TSDataAccessException;

	void lockFileSystem() throws TSDataAccessException;

	void unlockFileSystem() throws TSDataAccessException;

	/**
	 * Progress for the backup is reported to the FileTransferMonitor passed in.
	 */
	void createBackupFile(File destinationFile, FileTransferMonitor monitor) throws TSDataAccessException;

	void reload() throws TSDataAccessException;

	void refresh() throws TSDataAccessException;

	void resetTimeout();

	/*
	 * File methods
	 */

	void download(FileTransferBunch bunch) throws TSDataAccessException;

	void download(FileTransferEntry entry) throws TSDataAccessException;

	void upload(FileTransferBunch bunch) throws TSDataAccessException;

	void upload(FileTransferEntry entry) throws TSDataAccessException;

	/*
	 * Observer methods
	 */

	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * The keyed overloads register or remove a listener for one key rather than for every change.
	 */
	void addPropertyChangeListener(String key, PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(String key, PropertyChangeListener listener);

	/**
	 * An interceptor's processError receives this manager and the AbstractEntry concerned.
	 */
	void addRequestErrorInterceptor(RequestErrorInterceptor interceptor);

	void removeRequestErrorInterceptor(RequestErrorInterceptor interceptor);

	String getConnectionInfo();

	public class Events {

		// Session related events

		public static final String DB_SESSION_OPENED = "DB_SESSION_OPENED";
		public static final String DB_SESSION_CLOSED = "DB_SESSION_CLOSED";
		public static final String DB_SESSION_TIMEOUT = "DB_SESSION_TIMEOUT";
		public static final String DB_COMMIT = "DB_COMMIT";
		public static final String DB_RELOAD = "DB_RELOAD";
		public static final String DB_REFRESH = "DB_REFRESH";

	}
}
