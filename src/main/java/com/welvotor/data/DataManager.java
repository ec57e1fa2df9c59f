package com.welvotor.data;

import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.data.impl.CommandBunch;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.FileTransferBunch;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.sideEffects.SideEffectManager;
import com.welvotor.model.ConfigurationDb;

import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * The {@code DataManager} interface provides access to the connected system with functions to perform its tasks
 */
public interface DataManager {

	
	//Whole bunch of events that can be published 
	public class Events{
		public static final String DB_SESSION_OPENED = "DB_SESSION_OPENED" ;
		public static final String DB_SESSION_CLOSED = "DB_SESSION_CLOSED" ;
		public static final String DB_SESSION_TIMEOUT = "DB_SESSION_TIMEOUT" ;
		public static final String DB_COMMIT = "DB_COMMIT" ;
		public static final String DB_RELOAD = "DB_RELOAD" ;
		public static final String DB_REFRESH = "DB_REFRESH" ;
	}

	/**
	 * Removes the current set credentials
	 */
	void clearCredentials() ;
	
	/**
	 * Sets the System credentials for use when accessing the system
	 * @param user
	 * @param password
	 * @see #lockFileSystem()
	 * @see #unlockFileSystem()
	 * @see #openSession()
	 * @see #closeSession(boolean)
	 * @see #reload()
	 * @see #refresh()
	 */
	void setCredentials(String user, String password) ;
	
	/**
	 * Returns the credentials last given to setCredentials.
	 */
	String getUser();
	String getPassword();
	
	/**
	 * Opens the current connected system database, setting this database to active
	 * @throws TSDataAccessException
	 */
	void openSession() throws TSDataAccessException ;
	
	/**
	 * Keeps the session alive to prevent a timeout from occurring
	 */
	void refreshSession() ;

	/**
	 * Closes the active session and database
	 * @param force
	 * @throws TSDataAccessException
	 * @see #setCredentials(String, String)
	 * @see #openSession()
	 */
	void closeSession(boolean force) throws TSDataAccessException ;

	/**
	 * Commits all set values
	 * @throws TSDataAccessException 
	 * @see #set(DataBunch)
	 */
	void commit() throws TSDataAccessException ;

	/**
	 * Very similar to {@link DataManager#get(DataBunch)} only this performs the request for a single path and returns a String value for that paths content<br/>
	 * for bulk gets use {@link #get(DataBunch)}
	 * @param path String representing the path that should have its value fetched
	 * @return A String representing the value of the given path
	 * @throws TSDataAccessException
	 * @see #get(DataBunch)
	 * @see #get(DataEntry)
	 */
	String get(String path) throws TSDataAccessException ;
	
	/**
	 * Fetches a single entries value with the provided {@link DataEntry} instance<br/>
	 * For bulk fetch use {@link #get(DataBunch)}
	 * @param entry The entry that should have its value fetched
	 * @see #get(DataBunch)
	 * @see #get(String)
	 */
	DataEntry get(DataEntry entry) throws TSDataAccessException ;
	
	/**
	 * Fetches value/s into the given {@link DataBunch}<br/>
	 * for quick single value fetch use {@link #get(String)}, or {@link #get(DataEntry)}
	 * @param data A {@link DataBunch} containing all the keys that need their values fetched from the connected system
	 * @return Returns a {@link DataBunch} with its values filled
	 * @throws TSDataAccessException
	 * @see #get(String)
	 * @see #get(DataEntry)
	 */
	DataBunch get(DataBunch data) throws TSDataAccessException ;

	/**
	 * Executes a list of {@link CommandEntry} with the provided bunch
	 * @param commands An {@link CommandBunch} representing the commands to executed
	 * @return A {@link CommandBunch} with the execution results of the entries
	 * @throws TSDataAccessException
	 * @see #execute(CommandEntry)
	 */
	CommandBunch execute(CommandBunch commands) throws TSDataAccessException ;
	
	/**
	 * Executes a single {@link CommandEntry} with the provided entry
	 * @param command An {@link CommandEntry} to be executed
	 * @return Returns a {@link CommandEntry} with the outcome of the execution of the command
	 * @throws TSDataAccessException
	 * @see #execute(CommandBunch)
	 */
	CommandEntry execute(CommandEntry command) throws TSDataAccessException ;
	
	/**
	 * Similar to {@link #execute(CommandBunch)} and {@link #execute(CommandEntry)} except this takes the command as a String and returns the response String from the execution
	 * @param command A String representing the command to be executed
	 * @return Returns a String representing any messages returned as a response to the execution of a command
	 * @throws TSDataAccessException
	 * @see #execute(CommandBunch)
	 * @see #execute(CommandEntry)
	 */
	String execute(String command) throws TSDataAccessException ;
	
	/**
	 * Executes an async command
	 * @param asyncCommand {@link AsyncCommandEntry} instance
	 * @return Returns the {@link AsyncCommandEntry} of the started command
	 * @throws TSDataAccessException
	 */
	AsyncCommandEntry execute(AsyncCommandEntry asyncCommand) throws TSDataAccessException ;

	/**
	 * Will set a single path to hold the set value
	 * @param name A {@link String} containing the path of the parameter to be set
	 * @param value A {@link String} containing the value the given path should equal
	 * @throws TSDataAccessException
	 * @see #set(DataEntry)
	 * @see #set(DataBunch)
	 */
	void set(String name, String value) throws TSDataAccessException ;
	
	/**
	 * Sets a single entry with the provided entry value
	 * @param entry {@link DataEntry} of the entry to be set
	 * @throws TSDataAccessException
	 * @see #set(DataBunch)
	 * @see #set(String, String)
	 */
	void set(DataEntry entry) throws TSDataAccessException ;
	
	/**
	 * Will set all the entries within the given bunch into the system
	 * @param params An instance of a {@link DataBunch}
	 * @throws TSDataAccessException
	 * @see #set(DataEntry)
	 * @see #set(String, String)
	 */
	void set(DataBunch params) throws TSDataAccessException ;
	
	/**
	 * Indicates if the database has changed and is to be committed
	 * @return True if one or more paths were set to a value
	 */
	boolean isDirty();
	
	/**
	 * Indicates if a single path was modified by a set
	 * @param path A {@link String} containing the path to check if dirty
	 * @return True if the path was to set to a value
	 */
	boolean isDirty(String path);
	
	/**
	 * Indicates if a single entry was modified by a set
	 * @param entry A {@link DataEntry} whose path should be checked
	 * @return True if the path was modified
	 */
	public boolean isDirty(DataEntry entry);
	
	/**
	 * Lock file system on lockdown
	 * @param observer The {@link AsyncSequenceObserver} to be notified for the lock down
	 * @throws TSDataAccessException
	 * @see #lockFileSystem()
	 * @see #unlockFileSystem()
	 * @see #createBackupFile(File, FileTransferMonitor)
	 * @see CommunicationManager#rebootOnLockdown()
	 * @see #commit()
	 */
	public void lockFileSystemOnLockdown(AsyncSequenceObserver observer) throws TSDataAccessException ;

	/**
	 * Locks the file system from writing <br>
	 * Unlocking is done by using {@link #unlockFileSystem()}
	 * @throws TSDataAccessException
	 * @see #lockFileSystemOnLockdown(AsyncSequenceObserver)
	 * @see #unlockFileSystem()
	 * @see #createBackupFile(File, FileTransferMonitor)
	 * @see CommunicationManager#rebootNow()
	 * @see #commit()
	 */
	public void lockFileSystem() throws TSDataAccessException ;
	
	/**
	 * While the file system is locked attempts to unlock the file system to allow modifications to the database
	 * @throws TSDataAccessException
	 * @see #lockFileSystemOnLockdown(AsyncSequenceObserver)
	 * @see #lockFileSystem()
	 */
	public void unlockFileSystem() throws TSDataAccessException ;
	
	/**
	 * Will create a backup file on the system and will retrieve it into the specified file provided
	 * @param destination A file handle {@link File} for the system backup information to be stored in
	 * @param listener Attached Listener to trigger actions on start, fail, progress and complete during the transfer
	 * @throws TSDataAccessException
	 * @see #lockFileSystem()
	 * @see #unlockFileSystem()
	 */
	public void createBackupFile(File destination, FileTransferMonitor listener) throws TSDataAccessException ;

	/**
	 * Will reload the current working database 
	 * @throws TSDataAccessException
	 * @see #refresh()
	 */
	void reload() throws TSDataAccessException ;
	
	/**
	 * Will refresh the current working database
	 * @throws TSDataAccessException
	 * @see #reload()
	 */
	void refresh() throws TSDataAccessException ;
	
	/**
	 * Will reset the database timeout timer
	 */
	void resetTimeout() ;
	
	/**
	 * Downloads the given {@link FileTransferBunch} list to the provided destinations
	 * @param files A {@link FileTransferBunch bunch} of the files that should be downloaded
	 * @throws TSDataAccessException
	 * @see #download(FileTransferEntry)
	 */
	void download( FileTransferBunch files) throws TSDataAccessException ;
	
	/**
	 * Downloads the given {@link FileTransferEntry} single instance to the provided destination
	 * @param file A {@link FileTransferEntry} instance that holds the file to be downloaded
	 * @throws TSDataAccessException
	 * @see #download( FileTransferBunch)
	 */
	void download( FileTransferEntry file) throws TSDataAccessException ;

	/**
	 * Uploads a list of entries into the remote system
	 * @param files The entries to be uploaded to the connected system
	 * @throws TSDataAccessException
	 * @see #upload(FileTransferEntry)
	 */
	void upload( FileTransferBunch files) throws TSDataAccessException ;
	
	/**
	 * Uploads a single entry instance into the remote system
	 * @param file A {@link FileTransferEntry} instance that holds the file to be uploaded
	 * @throws TSDataAccessException
	 * @see #upload(FileTransferBunch)
	 */
	void upload( FileTransferEntry file) throws TSDataAccessException ;

	/**
	 * Adds a listener to be notified for a property change event
	 * @param listener A {@link PropertyChangeListener}
	 */
	void addPropertyChangeListener(PropertyChangeListener listener) ;

	/**
	 * Adds a listener to be notified for a property change event for a specific property given it's name
	 * @param property {@link String} name of a property, usually matching the {@link Events} class event names, which the listener is attached to 
	 * @param listener A {@link PropertyChangeListener}
	 */
	void addPropertyChangeListener(String property, PropertyChangeListener listener) ;
	
	/**
	 * Removes a property change listener from the list
	 * @param listener A {@link PropertyChangeListener}
	 */
	void removePropertyChangeListener(PropertyChangeListener listener) ;

	/**
	 * Removes a property change listener from the list for a specific property change event
	 * @param property {@link String} name of a property, usually matching the {@link Events} class event names, which the listener is attached to 
	 * @param listener A {@link PropertyChangeListener}
	 */
	void removePropertyChangeListener(String property, PropertyChangeListener listener) ;

	/**
	 * Adds an interceptor to be notified of request errors
	 * @param interceptor A {@link RequestErrorInterceptor} instance
	 */
	void addRequestErrorInterceptor(RequestErrorInterceptor interceptor) ;
	
	/**
	 * Removes a request error interceptor
	 * @param interceptor A {@link RequestErrorInterceptor} instance
	 */
	void removeRequestErrorInterceptor(RequestErrorInterceptor interceptor) ;
	
	String getConnectionInfo() ;
	
	/**
	 * Attempts to start a database transaction
	 */
	void startTransaction();
	/**
	 * Reverts the previously started transaction
	 * @throws TSDataAccessException 
	 * @see #startTransaction()
	 */
	void revertTransaction() throws TSDataAccessException;
	/**
	 * Commits the previously started transaction
	 * @throws TSDataAccessException 
	 * @see #startTransaction()
	 */
	void commitTransaction() throws TSDataAccessException;
	
	/**
	 * Sets the {@link SideEffectManager} to be used
	 * 
	 * @param config A {@link SideEffectManager} instance 
	 */
	void setSideEffectManager(SideEffectManager config);
	
	/**
	 * Gets the local {@link ConfigurationDb}
	 * @return The active {@link ConfigurationDb} instance
	 */
	ConfigurationDb getDb() ;
}
