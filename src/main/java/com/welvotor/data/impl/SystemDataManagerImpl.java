/*
 * Caches configuration values read from a remote system through TSSystem and stages edits until
 * they are committed. Reads try transaction values first, then dirty values, then cached values,
 * and only then ask the box. Writes go into the open transaction, into the dirty map, or straight
 * to the box for direct entries, and each write fires a path update event. commit pushes the dirty
 * values, sends the box's commit command, refreshes the JVM-wide HTTP credentials and clears the
 * staged state. openSession starts a daemon timer that fires a timeout event after 30 idle
 * minutes; every data call resets the idle clock, and closeSession cancels the timer.
 */
package com.welvotor.data.impl;

import com.welvotor.phoenix.data.impl.HTTPAuthenticator;
import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSUtils;
import com.welvotor.data.AbstractEntry;
import com.welvotor.data.CommitCommandExecutor;
import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.phoenix.util.FileHelper;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the primary class to interact with the comm api. It caches the results
 * from the api and throws property change events for updated entries.
 */
public class SystemDataManagerImpl extends AbstractDataManager {

	private static Log logger = LogFactory.getLog(SystemDataManagerImpl.class);
	/**
	 * Read once when the class loads, so changing the logger level later does not switch the
	 * debug-only logging in this class on or off.
	 */
	private static boolean isDebug = logger.isDebugEnabled();

	public static final File BACKUP_FILE = new File("LastSavedConfig.tsd");

	/**
	 * Parses the box's clock string, in which quoted literal labels surround the day, month,
	 * two-digit year and a 12-hour time with AM/PM marker.
	 */
	private static final SimpleDateFormat SYSTEM_DATE_TIME_FORMAT = new SimpleDateFormat("'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a");
	/**
	 * Value written to lastConfigChangeDate on each commit: month, then day, then two-digit year,
	 * each behind a literal label.
	 */
	private static final SimpleDateFormat LAST_CONFIG_DATE_FORMAT = new SimpleDateFormat("'MONTH'MM'_DAY'dd'_YEAR'yy");
	private static final SimpleDateFormat LAST_CONFIG_TIME_FORMAT = new SimpleDateFormat("hh:mm a");

	/**
	 * Period of inactivity (30 minutes) after which a session timeout event is fired.
	 */
	private static final long TIMEOUT_PERIOD = 1800000L;
	/**
	 * Used when setCredentials gets a null user, and by commit when the box's name cannot be read.
	 */
	private static final String DEFAULT_USER = "welvotor";

	/**
	 * This contains the connections to the welvotor box. 
	 */
	private TSSystem connectedSystem;

	/**
	 * Holds the last values passed to setCredentials, with null already replaced, so getUser and
	 * getPassword never return null.
	 */
	private String user = DEFAULT_USER;
	private String password = "";

	/**
	 * This cache is maintained when the session is open. If the session is
	 * closed this cache is cleared.
	 */
	private Map<String, String> cachedEntries = new HashMap<String, String>();

	/**
	 * This cache is maintained during the session and cleared when a commit
	 * command is sent.
	 */
	private Map<String, String> dirtyEntries = new HashMap<String, String>();

	/**
	 * This cache is maintained during a transaction.
	 * The transaction commits or reverts those entries from the transaction.
	 */
	private Map<String, String> transactionEntries;

	/**
	 * Set after any direct write to the box, so isDirty stays true even though saveToBox has
	 * removed those entries from dirtyEntries; commit, reload and closeSession clear it.
	 */
	private boolean dirtyOverrideFlag = false;

	/**
	 * Updated by resetTimeout on every get, set, execute and transfer, and read by the timer
	 * thread to work out when the idle period ends.
	 */
	private long lastActiveAt;
	/**
	 * Holds the lastActiveAt value at which a timeout event was last fired, so one idle stretch
	 * produces only one event.
	 */
	private long lastTimeoutAt = 0;
	/**
	 * Created by openSession as a daemon timer so it does not keep the JVM running; it stays null
	 * until the first openSession.
	 */
	private Timer timer;
	
	/**
	 * One-shot task that schedules its own successor rather than running at a fixed rate. Example:
	 * the task runs 30 minutes after activity at minute 0, but activity happened again at minute
	 * 20, so timeoutAt is minute 50 and the next check is scheduled 20 minutes later.
	 */
	private class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			long timeoutAt = lastActiveAt + TIMEOUT_PERIOD;
			long timeoutRemaining = timeoutAt - currentTime;

			// When the period has expired, the event fires only if activity happened since the
			// last event. lastTimeoutAt is then set to lastActiveAt, and the check repeats after a
			// full period, so a session that stays idle gets no further events.
			if (timeoutRemaining <= 0) {
				// No activity since the timeout was last reset

				if (lastTimeoutAt != lastActiveAt) {
					firePropertyChangeEvent("DB_SESSION_TIMEOUT", null, null);
				}
				lastTimeoutAt = lastActiveAt;
				timer.schedule(new TimeoutTask(), TIMEOUT_PERIOD);

			} else {
				timer.schedule(new TimeoutTask(), timeoutRemaining);
			}
		}
	}

	/**
	 * Opens no session and creates no timer; openSession must be called before the timeout logic
	 * runs.
	 */
	public SystemDataManagerImpl(TSSystem connectedSystem, CommitCommandExecutor commitCommandExecutor) {
		this.connectedSystem = connectedSystem;
		setCommitCommandExecutor(commitCommandExecutor);
	}

	@Override
	public void clearCredentials() {
		// Passing nulls makes setCredentials fall back to the default user and an empty password.
		this.setCredentials(null, null);
	}

	@Override
	public void setCredentials(String user, String password) {
		if (user == null){
			user = DEFAULT_USER;
		}
		if (password == null){
			password = "";
		}
		
		this.user = user;
		this.password = password;
		connectedSystem.setUser(user);
		connectedSystem.setPassword(password);
		// Utility method to store as default username and password for entire
		// session
		final HTTPAuthenticator auth = new HTTPAuthenticator(user, password);
		// java.net.Authenticator.setDefault is process-wide, so any HTTP connection in the JVM
		// that asks for authentication gets these credentials.
		Authenticator.setDefault(auth);
	}

	@Override
	public String getUser() {
		return this.user;
	}

	@Override
	public String getPassword() {
		return this.password;
	}

	/**
	 * Opens a new session by immediately getting the configuration bin
	 * @throws TSDataAccessException 
	 */
	@Override
	public void openSession() throws TSDataAccessException {
		// The configuration fetch runs before the timer is created, so if it throws there is no
		// timer and no open event.
		execute(new CommandEntry("/db/System/getconfigbin"));
		lastActiveAt = System.currentTimeMillis();
		timer = new Timer(true);
		timer.schedule(new TimeoutTask(), TIMEOUT_PERIOD);
		firePropertyChangeEvent("DB_SESSION_OPENED", null, connectedSystem);
	}

	@Override
	public void refreshSession() {
		// Re-announces the open session to listeners without contacting the box or touching the
		// caches or the timer.
		firePropertyChangeEvent("DB_SESSION_OPENED", null, connectedSystem);
	}

	/**
	 * Closes a session and clears out all cached and dirty entries.
	 * 
	 * @throws TSDataAccessException
	 */
	@Override
	public void closeSession(boolean commit) throws TSDataAccessException {
		// commit runs before anything is cleared, so if it throws, the caches, the dirty entries
		// and the timer stay as they were.
		if (commit){
			commit();
		}
		
		logger.info("Clearing cached entries");
		cachedEntries.clear();
		logger.info("Clearing dirty entries");
		dirtyEntries.clear();
		this.dirtyOverrideFlag = false;
		// Guards against closing a manager whose session was never opened, in which case the timer
		// is still null.
		if (timer != null) {
			timer.cancel();
		}
		firePropertyChangeEvent("DB_SESSION_CLOSED", null, connectedSystem);

	}

	@Override
	public void resetTimeout() {
		lastActiveAt = System.currentTimeMillis();
	}

	@Override
	public void lockFileSystemOnLockdown(AsyncSequenceObserver observer) throws TSDataAccessException {
		// An entry with an observer makes execute(AsyncCommandEntry) start the asynchronous
		// command rather than stop it.
		AsyncCommandEntry commandEntry = new AsyncCommandEntry("/db/accessManagement/lockFileSystemAtLockdownAsyncCommand",observer);
		execute(commandEntry);
	}
	
    @Override
    public void lockFileSystem() throws TSDataAccessException {
		// Locking and unlocking send the same command path and differ only in the value set on the
		// entry.
		CommandEntry commandEntry = new CommandEntry("/db/accessManagement/deprecatedLockFileSystemCommand");
		commandEntry.setValue("lock");
		execute(commandEntry);
	}

    @Override
    public void unlockFileSystem() throws TSDataAccessException {
		CommandEntry commandEntry = new CommandEntry("/db/accessManagement/deprecatedLockFileSystemCommand");
		commandEntry.setValue("unlock");
		execute(commandEntry);
	}

	@Override
	public boolean isDirty() {
		if (isDebug){
			logger.debug("isDirty(): " + dirtyEntries.size() + " dirty entries and the dirty flag is " + this.dirtyOverrideFlag);
		}
		// True when edits are staged or a direct write reached the box since the last commit,
		// reload or close; values held in an open transaction are not counted.
		return (dirtyOverrideFlag || !dirtyEntries.isEmpty());
	}

	@Override
	public boolean isDirty(String path) {
		return isDirty(new DataEntry(path));
	}

	@Override
	public boolean isDirty(DataEntry entry) {
		// Checks only the dirty map by unique id, so an entry written directly to the box or held
		// in a transaction reports false.
		return dirtyEntries.containsKey(entry.getUniqueId());
	}

	@Override
	public String get(String path) throws TSDataAccessException {
		// The entry is filled in place by the bunch version, so its value is read after that call
		// returns.
		DataEntry entry = get(new DataEntry(path));
		return entry.getValue();
	}

	@Override
	public DataEntry get(DataEntry entry) throws TSDataAccessException {
		DataBunch bunch = new DataBunch();
		bunch.add(entry);
		get(bunch);
		return entry;
	}

	@Override
	public DataBunch get(DataBunch bunch) throws TSDataAccessException {
		resetTimeout();
		DataBunch uncachedBunch = new DataBunch();

		for (DataEntry entry : bunch.getEntries()) {

			// Precedence is transaction value, then dirty value, then cached value. The
			// transaction map is keyed by path, while the dirty and cached maps are keyed by
			// unique id. Direct-to-box entries skip all three lookups and are always fetched.
			String transactionValue = null;
			if (transactionEntries != null){
				transactionValue = transactionEntries.get(entry.getPath());
			}
			String dirtyValue = dirtyEntries.get(entry.getUniqueId());
			String cachedValue = cachedEntries.get(entry.getUniqueId());

			if (!entry.isDirectToBox() && transactionValue != null) {
				entry.setValue(transactionValue);
				if (isDebug) {
					logger.info("Transaction hit for DataEntry Path: " + entry);
				}

			} else if (!entry.isDirectToBox() && dirtyValue != null) {
				entry.setValue(dirtyValue);
				if (isDebug) {
					logger.info("Dirty hit for DataEntry Path: " + entry);
				}

			} else if (!entry.isDirectToBox() && cachedValue != null) {
				entry.setValue(cachedValue);
				if (isDebug) {
					logger.info("Cache hit for DataEntry Path: " + entry);
				}
			} else {
				uncachedBunch.add(entry);
				if (isDebug) {
					logger.info("Cache miss for DataEntry Path: " + entry);
				}
			}
		}

		// When every entry was answered locally, no request is sent and the caller's bunch is
		// returned with its values filled.
		if (!uncachedBunch.hasEntries()) {
			return bunch;
		}

		try {
			// Requests go out one at a time; an exception in any of them stops the loop and is
			// wrapped. Nothing from this call is cached, because caching happens only after all
			// requests succeed.
			for (DataEntry entry : uncachedBunch.getEntries()) {

				logger.info("Send GET request to " + entry.getPath());
				Map<String, String> resp = connectedSystem.get(entry.getPath());
				logger.info("Got GET response to " + entry.getPath() + " with "
						+ resp);

				updateParameters(resp, entry, true);
			}

		} catch (Exception e) {
			logger.error("Error processing request", e);
			throw new TSDataAccessException("Error processing request", e);
		}

		// Errors the box reports in response parameters are checked only after every request has
		// returned. The exception carries the whole original bunch, and nothing is cached if any
		// entry failed.
		if (uncachedBunch.hasErrors()) {
			throw new TSDataAccessException(bunch);
		}

		for (DataEntry entry : uncachedBunch.getEntries()) {
			// Volatile entries are fetched on every read. A non-volatile direct-to-box entry is
			// still stored here, although reads of it bypass the cache.
			if (!entry.isVolatile()) {

				if (isDebug) {
					logger.info("Cache DataEntry Path: " + entry);
				}

				cachedEntries.put(entry.getUniqueId(), entry.getValue());
			} else {
				if (isDebug) {
					logger.info("Volatile DataEntry not cached Path: " + entry);
				}
			}
		}

		return bunch;
	}

	/**
	 * *****************************************************************
	 * Description: Executes a command on the welvotor.
	 * -----------------------------------------------------------------
	 */
	@Override
	public String execute(String path) throws TSDataAccessException {
		CommandEntry entry = new CommandEntry(path);
		execute(entry);
		// The single-command path returns only the response text of that command.
		return entry.getResponse();
	}

	@Override
	public CommandBunch execute(CommandBunch bunch) throws TSDataAccessException {
		resetTimeout();

		// Events are built before sending, with a null old value and each command's value, but
		// they fire only after every command succeeds; an exception or a reported error means no
		// events fire.
		final List<PropertyChangeEvent> updateEvents = new ArrayList<PropertyChangeEvent>();
		for (CommandEntry entry : bunch.getEntries()) {
			updateEvents.add(createPathUpdateEvent(entry.getPath(), null, entry.getValue()));
		}

		try {

			for (CommandEntry entry : bunch.getEntries()) {

				// The arguments are a copy of the entry's parameters, so the response written back
				// into the entry by updateParameters does not change the map that was sent.
				Map<String, String> args = getArguments(entry);
				logger.info("Send COMMAND request to " + entry.getPath() + " with " + args);
				Map<String, String> resp = connectedSystem.command(entry.getPath(), args);
				logger.info("Got COMMAND response to " + entry.getPath() + " with " + resp);
				updateParameters(resp, entry, true);
			}

		} catch (Exception e) {
			logger.error("Error processing request", e);
			throw new TSDataAccessException("Error processing request", e);
		}

		if (bunch.hasErrors()) {
			throw new TSDataAccessException(bunch);
		}

		for (PropertyChangeEvent evt : updateEvents) {
			firePropertyChangeEvent(evt);
		}

		return bunch;
	}

	/**
	 * *****************************************************************
	 * Description: Executes a predetermined command on the welvotor.
	 * -----------------------------------------------------------------
	 */
	@Override
	public CommandEntry execute(CommandEntry entry) throws TSDataAccessException {
		CommandBunch bunch = new CommandBunch();
		bunch.add(entry);
		execute(bunch);
		return entry;
	}

	@Override
	public AsyncCommandEntry execute(AsyncCommandEntry entry) throws TSDataAccessException {

		resetTimeout();

		try {

			HashMap<String, String> args = getArguments(entry);
			Map<String, String> resp;

			// Whether an observer is attached decides the call: with one, this manager is
			// registered on the entry and the command is started; without one, the command at that
			// path is stopped.
			if (entry.hasSeqenceObserver()) {
				entry.setDataManager(this);
				logger.info("Send START ASYNC COMMAND request to " + entry.getPath() + " with " + args);

				resp = connectedSystem.startAsyncCommand(entry.getPath(), args, entry);
				logger.info("Got START ASYNC COMMAND response to " + entry.getPath() + " with " + resp);
			} else {
				logger.info("Send STOP ASYNC COMMAND request to " + entry.getPath() + " with " + args);

				resp = connectedSystem.stopAsyncCommand(entry.getPath(), args);
				logger.info("Got STOP ASYNC COMMAND response to " + entry.getPath() + " with " + resp);
			}
			updateParameters(resp, entry, true);

		} catch (Exception e) {
			logger.error("Error processing request", e);
			throw new TSDataAccessException("Error processing request", e);
		}

		if (entry.hasError()) {
			throw new TSDataAccessException(entry);
		}

		return entry;
	}

	/**
	 * *****************************************************************
	 * Description: Adds the entry to the dirty cache. This uses the DataEntries
	 * parameters as the arguments
	 * -----------------------------------------------------------------
	 */
	@Override
	public void set(String path, String value) throws TSDataAccessException {
		set(new DataEntry(path, value));
	}

	@Override
	public void set(DataEntry entry) throws TSDataAccessException {
		DataBunch bunch = new DataBunch();
		bunch.add(entry);
		set(bunch);
	}

	@Override
	public void set(DataBunch bunch) throws TSDataAccessException {
		resetTimeout();
		final List<PropertyChangeEvent> updateEvents = new ArrayList<PropertyChangeEvent>();
		List<DataEntry> cacheEntries = new ArrayList<DataEntry>();
		DataBunch directBunch = new DataBunch();

		for (DataEntry entry : bunch.getEntries()) {
			if (entry.getValue() == null) {
				entry.getParamters().put("error",
						"Cannot set a null value for a DataEntry");
				throw new TSDataAccessException(entry);
			}
			if (entry.isDirectToBox()) {
				directBunch.add(entry);
			} else {
				cacheEntries.add(entry);
			}

			String transactionValue = null;
			if (transactionEntries != null){
				transactionValue = transactionEntries.get(entry.getPath());
			}

			String dirtyValue = dirtyEntries.get(entry.getUniqueId());
			String cachedValue = cachedEntries.get(entry.getUniqueId());

			String path = entry.getPath();
			String oldValue = null;
			String newValue = entry.getValue();

			// The old value for the event follows the same precedence as get, but ignores
			// isDirectToBox.
			if (transactionValue != null) {
				oldValue = transactionValue;
			} else if (dirtyValue != null) {
				oldValue = dirtyValue;
			} else if (cachedValue != null) {
				oldValue = cachedValue;
			}

			updateEvents.add(createPathUpdateEvent(path, oldValue, newValue));
		}

		// During a transaction, non-direct values go only into transactionEntries. Otherwise a
		// value equal to the cached one removes the dirty entry instead of adding it. Example:
		// cached "5", set "7" makes the entry dirty, then set "5" removes it again.
		for (DataEntry entry : cacheEntries) {
			if (transactionEntries != null){
				logger.info("Add transaction entry for: " + entry);
				transactionEntries.put(entry.getPath(), entry.getValue());
			}else {
				dirtyEntries.remove(entry.getUniqueId());
				String cachedValue = cachedEntries.get(entry.getUniqueId());
				if (cachedValue == null || !cachedValue.equals(entry.getValue())){
					logger.info("Add dirty entry for: " + entry);
					dirtyEntries.put(entry.getUniqueId(), entry.getValue());
				}else {
					logger.warn("Will not add dirty entry because it equals the cached entry: " + entry);
				}
			}
		}

		// Direct entries are written to the box at once, even while a transaction is open.
		if (directBunch.hasEntries()) {
			saveToBox(directBunch);
		}

		// Events fire only after the maps are updated and direct writes succeed; if saveToBox
		// throws, no events fire, but the map changes for non-direct entries remain.
		for (PropertyChangeEvent evt : updateEvents) {
			firePropertyChangeEvent(evt);
		}
	}

	/**************************************************
	 * Private Methods
	 *************************************************/

	private void saveToBox(DataBunch bunch) throws TSDataAccessException {
		// updateParameters is called with false so the box's response cannot overwrite the value
		// being written; on success the values are cached unless volatile and removed from the
		// dirty map.
		try {

			for (DataEntry entry : bunch.getEntries()) {

				HashMap<String, String> args = getArguments(entry);
				logger.info("Send SET request to " + entry.getPath() + " with " + args);
				Map<String, String> resp = connectedSystem.set(entry.getPath(), args);
				logger.info("Got SET response to " + entry.getPath() + " with " + resp);
				updateParameters(resp, entry, false);
			}

		} catch (Exception e) {
			logger.error("Error processing request", e);
			throw new TSDataAccessException("Error processing request", e);
		}

		if (bunch.hasErrors()) {
			throw new TSDataAccessException(bunch);
		}

		// Values written here take effect only when the commit command is sent, so this flag keeps
		// isDirty true after their dirty entries are removed below.
		this.dirtyOverrideFlag = true;
		for (DataEntry entry : bunch.getEntries()) {
			if (!entry.isVolatile()) {
				logger.info("Update cached entry for: " + entry);
				cachedEntries.put(entry.getUniqueId(), entry.getValue());
			}

			logger.info("Remove dirty entry for: " + entry);
			dirtyEntries.remove(entry.getUniqueId());
		}
	}

	private void updateLastConfigDateTime() throws TSDataAccessException {
		Date date;
		// The box's own clock is preferred so the stored change time matches the box; local time
		// is used only when its string does not parse.
		try {
			// Use the system's date and time, falling back to the local time
			date = SYSTEM_DATE_TIME_FORMAT.parse(this
					.get("/db/System/time/dateAndTime"));
		} catch (ParseException e) {
			date = new Date();
		}

		logger.info("Set the last updated date and time to: " + date.toString());

		// --------- Set The Last Config Change Date -----------
		DataEntry dateEntry = new DataEntry("/db/System/lastConfigChangeDate");
		dateEntry.setValue(LAST_CONFIG_DATE_FORMAT.format(date));
		// Written through set, so outside a transaction these entries become dirty, unless equal
		// to the cached value, and are pushed by the commit that called this method.
		this.set(dateEntry);

		// --------- Set The Last Config Change Time -----------
		DataEntry timeEntry = new DataEntry("/db/System/lastConfigChangeTime");
		timeEntry.setValue(LAST_CONFIG_TIME_FORMAT.format(date));
		this.set(timeEntry);
	}

	private void runPreCommitExecutor(Map<String, String> dirtyEntries) {

		final CommitCommandExecutor commitCommandExecutor = getCommitCommandExecutor();
		if (commitCommandExecutor != null) {			
			// Receives the live dirty map before the copy is taken, so any change the executor
			// makes to it alters what is then saved.
			commitCommandExecutor.preCommit(dirtyEntries);
		}
	}

	private void runPostCommitExecutor(Map<String, String> clonedEntries) {
		final CommitCommandExecutor commitCommandExecutor = getCommitCommandExecutor();
		if (commitCommandExecutor != null) {			
			// Receives the copy taken before the push, because the live dirty map has been emptied
			// by then.
			commitCommandExecutor.postCommit(clonedEntries);
		}
	}
	
	public void applyDirtyEntries() throws TSDataAccessException {
		// Sends every staged value through saveToBox, which caches them and drops them from the
		// dirty map once the box accepts them.
		if (!this.dirtyEntries.isEmpty()) {
			saveToBox(getDirtyEntries());
		}
	}

	@Override
	public void commit() throws TSDataAccessException {
		// Runs first so the change date and time are staged and pushed together with the other
		// dirty values.
		updateLastConfigDateTime();

		String updatedPassword = null;
		// Find the value of the updated password
		DataEntry passwordEntry = new DataEntry("/db/System/password");
		
		Map<String, String> clonedEntries = null;
		// The staged password is read before applyDirtyEntries empties the dirty map; afterwards
		// it could not be found there.
		if (dirtyEntries.containsKey(passwordEntry.getUniqueId())){
			updatedPassword = dirtyEntries.get(passwordEntry.getUniqueId());
		}

		// STEP 1 - Run the pre-commit executor on the dirty entries
		if (dirtyEntries.isEmpty()){
			logger.info("No dirty entries to commit");			
			clonedEntries = Collections.emptyMap();
		}else{
			runPreCommitExecutor(dirtyEntries);
			
			// STEP 2 - Copy the dirty entries and save them to the box
			logger.info("Commiting dirty entries");
			clonedEntries = new HashMap<String, String>(dirtyEntries);
			applyDirtyEntries();
		}
		
		// STEP 3 - Finally commit entries to box
		logger.info("Finalize commit to " + getConnectionInfo());
		// Sent even when no entries were staged, so direct writes flagged by dirtyOverrideFlag are
		// also finalized.
		execute(new CommandEntry("/db/System/commit"));

		// STEP 4 - Update Credentials
		String unencryptedPass = null;
		// A staged password is stored encrypted: it is decrypted and made the stored credential.
		// Otherwise the current password is read through the cache or the box and used only for
		// the default Authenticator, leaving user and password fields unchanged.
		if (updatedPassword != null) {
			logger.info("Updating password to new value");
			unencryptedPass = TSUtils.decryptPassword(updatedPassword, true);
			setCredentials(this.user, unencryptedPass);
		} else {
			String password =  this.get("/db/System/password");
			unencryptedPass = TSUtils.decryptPassword(password, true);
		}

		String user = null;
		try {
			// A failed name read is logged and the default user is used, so the commit is not
			// aborted after the box has already committed.
			user = this.get("/db/System/name");
		} catch (TSDataAccessException e) {
			logger.error("Failed to set credentials, will use empty user", e);
		}
		if (user == null) {
			user = DEFAULT_USER;
		}

		Authenticator.setDefault(
				new HTTPAuthenticator(user, unencryptedPass));

		// STEP 5 - Run the post-commit executor on the copied entries
		if (!clonedEntries.isEmpty()){
			runPostCommitExecutor(clonedEntries);
			clonedEntries.clear();
		}
		
		// STEP 6 - Clear all dirty entries 
		logger.info("Updating all cached entries");		
		// Copies any values still staged into the cache before clearing, then resets the override
		// flag so isDirty reports false.
		cachedEntries.putAll(dirtyEntries);
		logger.info("Clearing dirty entries");
		dirtyEntries.clear();
		this.dirtyOverrideFlag = false;

		firePropertyChangeEvent("DB_COMMIT", null, null);
	}

	@Override
	public void reload() throws TSDataAccessException {
		// The configuration fetch runs first; if it throws, cached and dirty entries are kept. On
		// success all staged edits are discarded, but an open transaction is left alone.
		execute(new CommandEntry("/db/System/getconfigbin"));
		logger.info("Clearing cached entries");
		cachedEntries.clear();
		logger.info("Clearing dirty entries");
		dirtyEntries.clear();
		this.dirtyOverrideFlag = false;
		super.reload();
	}

	@Override
	public void refresh() throws TSDataAccessException {
		// Unlike reload, dirty entries and the override flag survive, so staged edits still take
		// precedence over freshly fetched values.
		execute(new CommandEntry("/db/System/getconfigbin"));
		logger.info("Clearing cached entries");
		cachedEntries.clear();
		super.refresh();
	}
	

	@Override
	public void createBackupFile(File file, FileTransferMonitor monitor) throws TSDataAccessException {
		logger.info("Creating backup file: " + file.getAbsolutePath());
		// The download goes to a sibling file, e.g. "backup.tsd" becomes "backup.tsd.tmp", and is
		// moved onto the target only after it completes; the zip holds one entry named CONFIG with
		// the configuration XML.
		File tmpBackupFile = new File(file.getPath() + ".tmp");		
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmpBackupFile));
			out.putNextEntry(new ZipEntry("CONFIG"));
			FileTransferEntry backupEntry = new FileTransferEntry("/db/System/configxml", out);
			if (monitor != null){
				backupEntry.addMonitor(monitor);
			}
			download(backupEntry);
			FileHelper.moveFile(tmpBackupFile, file);
		} catch (IOException e) {
			// Only an IOException deletes the temporary file here; a TSDataAccessException from
			// download passes straight through.
			tmpBackupFile.delete();
			throw new TSDataAccessException("Failed to create backup file", e);
		}
	}	

	@Override
	public void download(FileTransferBunch bunch) throws TSDataAccessException {
		// Entries download in order, and the first failure stops the remaining ones.
		bunch.resetTransferCount();
		for (FileTransferEntry entry : bunch.getEntries()) {
			download(entry);
		}
	}

	@Override
	public void download(FileTransferEntry entry) throws TSDataAccessException {
		resetTimeout();

		logger.info(entry.getClass().getSimpleName() + " Download: " + entry);

		try {
			try {
				HashMap<String, String> args;
				args = getArguments(entry);
				Map<String, String> resp;

				// An output stream takes priority over a local file; with neither, the exception
				// thrown here still passes through the retry check below.
				if (entry.hasOutputStream()) {
					entry.fireTransferStart();
					logger.info("Send DOWNLOAD [" + entry.getOutputStream() + "] request to " + entry.getPath() + " with " + args);
					resp = connectedSystem.downloadFile(entry.getPath(), args, entry.getOutputStream());

				} else if (entry.hasLocalFile()) {
					entry.fireTransferStart();
					logger.info("Send DOWNLOAD [" + entry.getLocalFile().getPath() + "] request to " + entry.getPath() + " with " + args);
					resp = connectedSystem.downloadFile(entry.getPath(), args, entry.getLocalFile());

				} else {
					throw new TSDataAccessException("Download failed: No file path or output stream specified.");
				}

				logger.info("Got DOWNLOAD response to " + entry.getPath() + " with " + resp);
				updateParameters(resp, entry, true);

				// An error reported in the response is thrown inside the inner try, so it reaches
				// the retry check just like a transport exception.
				if (entry.hasError()) {
					entry.fireTransferFailed();
					throw new TSDataAccessException(entry);
				}

				entry.fireTransferDone();		
					
			} catch (Exception e) {
				// A retry calls the method recursively. How many retries happen depends on
				// shouldRetry, and an output stream that may hold partial data is never retried.
				if (!entry.hasOutputStream() && entry.shouldRetry()) {
					logger.warn("File transfer failed retrying");
					download(entry);
				} else {
					throw e;
				}
			} finally {
				// Each retry level runs its own finally, so streams may be closed by the deepest
				// attempt before outer levels reach this block.
				if (entry.isCloseStream()) {
					try {
						if (entry.hasInputStream()) {
							entry.getInputStream().close();
						}
						if (entry.hasOutputStream()) {
							entry.getOutputStream().flush();
							entry.getOutputStream().close();
						}
					} catch (IOException e) {
						logger.warn("Failed to close input or output streams", e);
					}
				}
			}
		} catch (TSDataAccessException e) {
			// Errors of this type pass through unchanged; any other exception is wrapped once at
			// this outer level.
			throw e;
		} catch (Exception e) {
			throw new TSDataAccessException("Error processing request", e);
		}

	}

	@Override
	public void upload(FileTransferBunch bunch) throws TSDataAccessException {
		// Entries upload in order, and the first failure stops the remaining ones.
		bunch.resetTransferCount();
		for (FileTransferEntry entry : bunch.getEntries()) {
			upload(entry);
		}
	}

	private void removeUploadCloneObserver(FileTransferEntry entry) {

		// Best effort: failures and error responses are only logged, never thrown, so a failed
		// stop request cannot mask the upload's own result.
		resetTimeout();

		try {

			HashMap<String, String> args = getArguments(entry);
			logger.info("Send STOP OBSERVING FILE request to " + entry.getPath() + " with " + args);

			final Map<String, String> resp = connectedSystem.stopObservingFile(entry.getPath(), args);
			logger.info("Got STOP OBSERVING FILE response to " + entry.getPath() + " with " + resp);

			if (resp.containsKey("warning")) {
				logger.warn("Request Warning: " + entry.getPath() + " - " + resp.get("warning"));
			}

			if (resp.containsKey("error")) {
				logger.error("Request Error: " + entry.getPath() + " - " + resp.get("error"));
			}

		} catch (Exception e) {
			logger.error("STOP OBSERVING FILE request failed", e);
		}
	}

	@Override
	public void upload(FileTransferEntry entry) throws TSDataAccessException {
		resetTimeout();

		logger.info(entry.getClass().getSimpleName() + " Upload: " + entry);

		try {
			try {
				HashMap<String, String> args;
				args = getArguments(entry);
				Map<String, String> resp;

				if (entry.hasInputStream()) {
					entry.fireTransferStart();
					logger.info("Send UPLOAD [" + entry.getInputStream() + "] request to " + entry.getPath() + " with " + args);
					// Passing the entry as observer lets the box report clone events, and the
					// added monitor sends the stop request once the clone finishes or the upload
					// fails.
					if (entry.isObserveCloneEvents()) {
						logger.info("Use TSSequenceObserver to monitor file upload");
						entry.addMonitor(new RemoveCloneObserverFileMonitor());
						resp = connectedSystem.uploadFile(entry.getPath(), args, entry.getInputStream(), entry);
					} else {
						resp = connectedSystem.uploadFile(entry.getPath(), args, entry.getInputStream());
					}
				} else if (entry.hasLocalFile()) {
					entry.fireTransferStart();
					logger.info("Send UPLOAD [" + entry.getLocalFile().getPath() + "] request to " + entry.getPath() + " with " + args);
					if (entry.isObserveCloneEvents()) {
						logger.info("Use TSSequenceObserver to monitor file upload");
						entry.addMonitor(new RemoveCloneObserverFileMonitor());
						resp = connectedSystem.uploadFile(entry.getPath(), args, entry.getLocalFile(), entry);
					} else {
						resp = connectedSystem.uploadFile(entry.getPath(), args, entry.getLocalFile());
					}
				} else {
					throw new TSDataAccessException("Upload failed: No file path or input stream specified.");
				}

				logger.info("Got UPLOAD response to " + entry.getPath() + " with " + resp);

				updateParameters(resp, entry, true);

				if (entry.hasError()) {
					entry.fireTransferFailed();
					throw new TSDataAccessException(entry);
				}

				entry.fireTransferDone();
				// A property change named after the remote path, with null values, tells listeners
				// of that path that the file changed.
				firePropertyChangeEvent(entry.getPath(), null, null);

			} catch (Exception e) {
				// Unlike download, the retry is decided by shouldRetry alone, including uploads
				// from an input stream.
				if (entry.shouldRetry()) {
					logger.warn("File transfer failed retrying");
					upload(entry);
				} else {
					throw e;
				}
			} finally {
				if (entry.isCloseStream()) {
					try {
						if (entry.hasInputStream()) {
							entry.getInputStream().close();
						}
						if (entry.hasOutputStream()) {
							entry.getOutputStream().flush();
							entry.getOutputStream().close();
						}
					} catch (IOException e) {
						logger.warn("Failed to close input or output streams", e);
					}
				}
			}
		} catch (TSDataAccessException e) {
			throw e;
		} catch (Exception e) {
			throw new TSDataAccessException("Error processing request", e);
		}

	}

	/**
	 * Reacts only to failure and clone completion; in both cases it stops observation on the box
	 * and detaches itself from the entry.
	 */
	private class RemoveCloneObserverFileMonitor implements FileTransferMonitor {
		@Override
		public void start(FileTransferEntry entry) {
		}

		@Override
		public void progressUpdate(FileTransferEntry entry, long current, long total) {
		}

		@Override
		public void fail(FileTransferEntry entry) {
			logger.warn("File upload failed removing clone observer");
			removeUploadCloneObserver(entry);
			entry.removeMonitor(this);
		}

		@Override
		public void done(FileTransferEntry entry) {
		}

		@Override
		public void cloned(FileTransferEntry entry) {
			logger.warn("File clone complete removing clone observer");
			removeUploadCloneObserver(entry);
			entry.removeMonitor(this);
		}

	}

	public DataBunch getDirtyEntries() {
		DataBunch bunch = new DataBunch();
		// Builds new entries from each unique id and its staged value, giving a snapshot that
		// later sets do not change.
		for (String uniquePath : dirtyEntries.keySet()) {
			bunch.add(new DataEntry(uniquePath, dirtyEntries.get(uniquePath)));
		}
		return bunch;
	}

	private HashMap<String, String> getArguments(AbstractEntry entry) {
		// Returns a copy, so sending the arguments never shares the entry's parameter map.
		return new HashMap<String, String>(entry.getParamters());
	}

	private HashMap<String, String> getArguments(FileTransferEntry entry) throws TSDataAccessException {
		HashMap<String, String> args = getArguments((AbstractEntry) entry);

		// The host is read through get, so it comes from the caches when possible. A slash is
		// inserted when the remote path lacks one, e.g. host "srv" with "files/a" gives url
		// "srv/files/a".
		if (entry.hasRemotePath()) {
			String host = this.get(entry.getRemoteServerInfoPath());
			String remotePath = entry.getRemotePath();

			if (!remotePath.startsWith("/")) {
				host += "/";
			}

			if (isDebug) {
				logger.debug("Add parameter to entry: url - " + host + remotePath);
			}

			args.put("url", host + remotePath);
			return args;
		}
		return args;
	}

	private void updateParameters(Map<String, String> resp, AbstractEntry entry, boolean updateValues) {
		if (isDebug){
			logger.debug("Parsing response for path: " + entry.getPath());
		}
		// A previous error is removed first so a resent or retried entry is judged only by the new
		// response.
		entry.getParamters().remove("error");

		for (String param : resp.keySet()) {
			String value = resp.get(param);
			// With updateValues false, every response parameter except "value" is copied, keeping
			// the value the caller set.
			if (updateValues || !param.equals("value")) {
				entry.getParamters().put(param, value);
			}
			if (isDebug){
				logger.debug("Response parameter: " + param + " - " + value);
			}
		}

		if (entry.hasWarning()) {
			logger.warn("Request Warning: " + entry.getPath() + " - " + entry.getWarning());
		}
		if (entry.hasError()) {
			logger.error("Request Error: " + entry.getPath() + " - " + entry.getError());
		}

		processRequestError(entry);
	}

	@Override
	public String getConnectionInfo() {
		try {

			// Any exception becomes a placeholder, so the log line in commit cannot fail on it.
			return connectedSystem.getConnectionInfo();
		} catch (Exception e) {
			return "Unknown Connection";
		}
	}

	@Override
	public void revertTransaction() throws TSDataAccessException {
		logger.info("Reverting transaction - Start");
		if (transactionEntries != null){
			Map<String,String> values =  transactionEntries;
			// The map is detached before events fire, so the get below and any listener see values
			// outside the transaction. Each event goes from the transaction value back to the
			// dirty, cached or freshly fetched value.
			transactionEntries = null;
			
			for(String path : values.keySet()){
				DataEntry entry = new DataEntry(path, values.get(path));
				
				String dirtyValue = dirtyEntries.get(entry.getUniqueId());
				String cachedValue = cachedEntries.get(entry.getUniqueId());
				String oldValue = entry.getValue();
				String newValue = null;
				
				if (dirtyValue != null){
					newValue = dirtyValue;
				}else if (cachedValue != null){
					newValue = cachedValue; 
				}
				if (newValue == null){
					newValue = this.get(path);
				}
				
				firePathUpdatedEvent(path, oldValue, newValue);
			}
		}
		
		// Side effects are turned back on whether or not a transaction was open.
		enableSideEffects();
		logger.info("Reverting transaction - Finish");
	}

	@Override
	public void commitTransaction() throws TSDataAccessException {
		logger.info("Commiting transaction - Start");
		// Side effects are enabled before the replayed set so it runs with them on.
		enableSideEffects();
		
		if (transactionEntries != null){
			Map<String,String> values =  transactionEntries;
			// Cleared before set so the replay takes the dirty and direct path instead of going
			// back into the transaction map.
			transactionEntries = null;

			DataBunch bunch = new DataBunch();
			for(String path : values.keySet()){
				bunch.add(new DataEntry(path, values.get(path)));
			}
			set(bunch);
			
		}

		logger.info("Commiting transaction - Finish");
	}

	@Override
	public void startTransaction() {
		logger.info("Starting transaction");
		// Replaces any open transaction's map, so values staged in it are dropped without events.
		transactionEntries = new HashMap<String, String>();
		disableSideEffects();
	}
	
}
