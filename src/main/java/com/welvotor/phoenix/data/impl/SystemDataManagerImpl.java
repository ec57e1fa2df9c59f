package com.welvotor.phoenix.data.impl;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommitCommandExecutor;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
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
 * DataManager manages the communication with a connected system (get, set, execute, commit, reload) and fires
 * property change events for the changes it performs.
 */
public class SystemDataManagerImpl extends AbstractDataManager {
    /**
     * The logger
     */
    private static Log logger = LogFactory.getLog(SystemDataManagerImpl.class);

    /**
     * Read once at class load, so a log level changed later does not turn the guarded debug
     * messages on or off.
     */
    private static boolean isDebug = logger.isDebugEnabled();

    public static final File BACKUP_FILE = new File("LastSavedConfig.tsd");

    /**
     * The three formats share SimpleDateFormat instances, which are not thread safe, across all
     * managers in this JVM.
     */
    private static final SimpleDateFormat SYSTEM_DATE_TIME_FORMAT = new SimpleDateFormat("'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a");

    private static final SimpleDateFormat LAST_CONFIG_DATE_FORMAT = new SimpleDateFormat("'MONTH'MM'_DAY'dd'_YEAR'yy");

    private static final SimpleDateFormat LAST_CONFIG_TIME_FORMAT = new SimpleDateFormat("hh:mm a");

    /**
     * Session timeout after 30 minutes of non-activity. The time of the last DB access is stored and the timeout is
     * checked against it whenever the timer fires.
     */
    private static final long TIMEOUT_PERIOD = 30 * 60 * 1000;

    private static final String DEFAULT_USER = "welvotor";

    /**
     * Connection Information
     */
    private TSSystem connectedSystem;
    private String user = DEFAULT_USER;//default username
    private String password = "";//default pass

    /**
     * Commonly Accessed Cached Entries
     */
    private Map<String, String> cachedEntries;

    /**
     * The dirty entries as "path"/"value" pairs, such that the value will replace the old one upon commit
     */
    private Map<String, String> dirtyEntries;
    /**
     * Set once entries have been written straight to the box, so isDirty stays true until commit,
     * reload or close even though those entries are not in dirtyEntries.
     */
    private boolean dirtyOverrideFlag;

    /**
     * Determines when the connection should timeout
     */
    private long lastActiveAt;
    /**
     * Zero until the first timeout fires; compared with lastActiveAt to suppress repeated timeout
     * events.
     */
    private long lastTimeoutAt = 0;
    private Timer timer;

    private class TimeoutTask extends TimerTask {
        @Override public void run() {
            long current = System.currentTimeMillis();
            // The deadline is measured from the latest activity, so calls to resetTimeout while
            // this task waited push it back without rescheduling.
            long next = lastActiveAt + TIMEOUT_PERIOD;
            long time = next - current;

            // Only one task is pending at a time: each run schedules exactly one successor, either
            // the remaining time or a full period after expiry.
            if (time <= 0) {
                // lastTimeoutAt remembers which activity stamp already produced a timeout event,
                // so an idle session fires DB_SESSION_TIMEOUT once rather than every period.
                if (lastTimeoutAt != lastActiveAt) firePropertyChangeEvent(
                        "DB_SESSION_TIMEOUT", null, null);
                lastTimeoutAt = lastActiveAt;
                timer.schedule(new TimeoutTask(), TIMEOUT_PERIOD);
            } else {
                timer.schedule(new TimeoutTask(), time);
            }
        }
    }

    /**
     * The commit process calls a extension point for updating any other systems.
     */
    public SystemDataManagerImpl(TSSystem connectedSystem, CommitCommandExecutor commitCommandExecutor) {
        this.cachedEntries = new HashMap<String, String>();
        this.dirtyEntries = new HashMap<String, String>();
        this.connectedSystem = connectedSystem;
        this.dirtyOverrideFlag = false;

        this.setCommitCommandExecutor(commitCommandExecutor);
    }

    /**
     * Resets to the default user and an empty password, since setCredentials maps nulls to those
     * values.
     */
    @Override public void clearCredentials() {
        setCredentials(null, null);
    }

    /**
     * Null arguments are replaced by the default user and an empty password; the values go to the
     * connection and also become the JVM-wide default Authenticator, affecting every HTTP
     * connection in the process.
     */
    @Override public void setCredentials(String user, String password) {
        if (user == null) user = DEFAULT_USER;
        if (password == null) password = "";

        this.user = user;
        this.password = password;

        connectedSystem.setUser(user);
        connectedSystem.setPassword(password);

        // Register the credentials for HTTP authentication
        Authenticator.setDefault(new HTTPAuthenticator(user, password));
    }

    @Override public String getUser() {
        return this.user;
    }

    @Override public String getPassword() {
        return this.password;
    }

    /**
     * Requests the configuration from the system and starts the session timeout timer.
     */
    @Override public void openSession() throws TSDataAccessException {
        // The configuration request runs before the timer exists, so a failure here leaves no
        // timer running and fires no opened event.
        execute(new CommandEntry("/db/System/getconfigbin"));

        lastActiveAt = System.currentTimeMillis();
        // A daemon timer, so a forgotten open session does not keep the JVM alive.
        timer = new Timer(true);
        timer.schedule(new TimeoutTask(), TIMEOUT_PERIOD);

        firePropertyChangeEvent("DB_SESSION_OPENED", null, connectedSystem);
    }

    /**
     * Optionally commits, then clears the cached and dirty entries and stops the timeout timer.
     */
    @Override public void closeSession(boolean commitEntries) throws TSDataAccessException {

        // Commit runs first; if it throws, the caches, dirty entries and timer are left as they
        // were.
        if (commitEntries) {
            commit();
        }

        logger.info("Clearing cached entries");
        cachedEntries.clear();

        logger.info("Clearing dirty entries");
        dirtyEntries.clear();
        dirtyOverrideFlag = false;

        // Null when no session was ever opened.
        if (timer != null) {
            timer.cancel();
        }
        firePropertyChangeEvent("DB_SESSION_CLOSED", null, connectedSystem);
    }

    /**
     * Resets the timeout
     */
    @Override public void resetTimeout() {
        lastActiveAt = System.currentTimeMillis();
    }

    @Override public void lockFileSystemOnLockdown(AsyncSequenceObserver sequenceObserver) throws TSDataAccessException {
        AsyncCommandEntry commandEntry = new AsyncCommandEntry("/db/accessManagement/lockFileSystemAtLockdownAsyncCommand", sequenceObserver);
        execute(commandEntry);
    }

    @Override public void lockFileSystem() throws TSDataAccessException {
        CommandEntry commandEntry = new CommandEntry("/db/accessManagement/deprecatedLockFileSystemCommand");
        commandEntry.setValue("lock");
        execute(commandEntry);
    }

    @Override public void unlockFileSystem() throws TSDataAccessException {
        CommandEntry commandEntry = new CommandEntry("/db/accessManagement/deprecatedLockFileSystemCommand");
        commandEntry.setValue("unlock");
        execute(commandEntry);
    }

    /**
     * Gets the dirty check and return it
     */
    @Override public boolean isDirty() {
        // isDirty() also reports true after direct-to-box writes via dirtyOverrideFlag, whereas
        // the per-entry overloads look only at dirtyEntries.
        if (isDebug)
            logger.debug("isDirty(): " + dirtyEntries.size() + " dirty entries and the dirty flag is " + dirtyOverrideFlag);
        return dirtyOverrideFlag || !dirtyEntries.isEmpty();
    }

    /**
     * Convenience method for isDirty
     *
     * @param path - the path ot check for
     * @return the value of isDirty for the given path
     */
    @Override public boolean isDirty(String path) {
        return isDirty(new DataEntry(path));
    }

    /**
     * @param entry - the DataEntry to check for
     * @return the value of isDirty for the given DataEntry
     */
    @Override public boolean isDirty(DataEntry entry) {
        // Keys are unique ids, so the check holds only for entries that were set through the cache
        // path and not yet committed.
        return dirtyEntries.containsKey(entry.getUniqueId());
    }

    /**
     * Convenience method for GET(s), gets a particular data entry object and returns its value
     *
     * @param path - the path of the data entry object we are interested in
     * @return the value of the DataEntry of that path
     * @throws TSDataAccessException If the request failed.
     */
    @Override public String get(final String path) throws TSDataAccessException {
        return get(new DataEntry(path)).getValue();
    }

    /**
     * Convenience method for Database access
     *
     * @param entry the entry of interest
     * @return the entry itself, or if failed it throws exception
     * @throws TSDataAccessException If the request failed.
     */
    @Override public DataEntry get(final DataEntry entry) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(entry);
        get(bunch);
        return entry;
    }

    /**
     * Gets an DataEntry List From the Active Connection, that is dirty, cached or box
     *
     * @param bunch is the DataEntry list to be obtained
     * @return the given bunch with the values filled in
     * @throws TSDataAccessException would rise up if you could not obtain an object of the requested data
     */
    @Override public DataBunch get(final DataBunch bunch) throws TSDataAccessException {
        // Lookup order per entry: pending dirty value, then cached value, then the box;
        // direct-to-box entries always go to the box.
        resetTimeout();

        final DataBunch uncachedBunch = new DataBunch();

        for (DataEntry entry : bunch.getEntries()) {
            final String dirtyValue = dirtyEntries.get(entry.getUniqueId());
            final String cachedValue = cachedEntries.get(entry.getUniqueId());

            if (!entry.isDirectToBox() && dirtyValue != null) {// Dirty value if not direct to box
                entry.setValue(dirtyValue);
                if (isDebug) logger.debug("Dirty hit for DataEntry Path: " + entry);

            } else if (!entry.isDirectToBox() && cachedValue != null) {// Cache if not dirty
                entry.setValue(cachedValue);
                if (isDebug) logger.debug("Cache hit for DataEntry Path: " + entry);

            } else {// If a cache miss or is just needs to be retrieved from the box directly
                uncachedBunch.add(entry);
                if (isDebug) logger.debug("Cache miss for DataEntry Path: " + entry);
            }
        }
        // All entries were answered locally, so no request is sent.
        if (!uncachedBunch.hasEntries()) return bunch;// just for speed up

        // go fetch the missing entries
        try {
            // One GET per missing entry; an exception from any request aborts the rest and is
            // wrapped, and nothing from this call is cached.
            for (DataEntry entry : uncachedBunch.getEntries()) {
                logger.debug("Send GET request to " + entry.getPath());
                Map<String, String> resp = connectedSystem.get(entry.getPath());
                logger.debug("Got GET response to " + entry.getPath() + " with " + resp);

                updateParameters(resp, entry, true);
            }
        } catch (Exception e) {
            logger.error("Error processing request", e);
            throw new TSDataAccessException("Error processing request", e);
        }

        // The exception carries the whole bunch, though only uncached entries could have gained
        // errors here.
        if (uncachedBunch.hasErrors()) {
            throw new TSDataAccessException(bunch);
        } else {
            for (DataEntry entry : uncachedBunch.getEntries()) {
                // Volatile entries are fetched every time and never cached.
                if (!entry.isVolatile()) {
                    if (isDebug) logger.debug("Cache DataEntry Path: " + entry);
                    // A fetched value overwrites the cache but not a pending dirty value, which
                    // still wins on the next get.
                    cachedEntries.put(entry.getUniqueId(), entry.getValue());
                } else {
                    if (isDebug) logger.debug("Volatile DataEntry not cached Path: " + entry);
                }
            }
        }
        return bunch;
    }

    /**
     * Convenience method for Database access
     */
    @Override public String execute(String path) throws TSDataAccessException {
        CommandEntry entry = new CommandEntry(path);
        execute(entry);

        return entry.getResponse();
    }

    /**
     * Executes a list of commands
     *
     * @param bunch the commands to execute
     * @return the entries
     * @throws TSDataAccessException If the request failed.
     */
    @Override public CommandBunch execute(CommandBunch bunch) throws TSDataAccessException {
        // Events are built before sending, from the requested values, and fired only when every
        // command succeeds.
        resetTimeout();

        List<PropertyChangeEvent> updateEvents = new ArrayList<PropertyChangeEvent>();
        for (CommandEntry entry : bunch.getEntries()) {
            updateEvents.add(createPathUpdateEvent(entry.getPath(), null, entry.getValue()));
        }

        try {
            for (CommandEntry entry : bunch.getEntries()) {
                Map<String, String> args = getArguments(entry);
                logger.debug("Send COMMAND request to " + entry.getPath() + " with " + args);
                Map<String, String> resp = connectedSystem.command(entry.getPath(), args);
                logger.debug("Got COMMAND response to " + entry.getPath() + " with " + resp);

                // updateValues is true, so the response value replaces the command's value and
                // getResponse reflects it.
                updateParameters(resp, entry, true);
            }
        } catch (Exception e) {
            logger.error("Error processing request", e);
            throw new TSDataAccessException("Error processing request", e);
        }

        if (bunch.hasErrors()) {
            throw new TSDataAccessException(bunch);
        } else {
            for (PropertyChangeEvent evt : updateEvents) {
                firePropertyChangeEvent(evt);
            }
        }
        return bunch;
    }

    /**
     * Convenience method for Database access
     *
     * @param entry is the CommandEntry to be executed
     * @return the entry after the execution
     * @throws TSDataAccessException If the request failed.
     */
    @Override public CommandEntry execute(CommandEntry entry) throws TSDataAccessException {
        CommandBunch bunch = new CommandBunch();
        bunch.add(entry);
        execute(bunch);

        return entry;
    }

    /**
     * An entry with a sequence observer starts the async command; one without stops it.
     */
    @Override public AsyncCommandEntry execute(AsyncCommandEntry entry) throws TSDataAccessException {
        resetTimeout();

        try {
            HashMap<String, String> args = getArguments(entry);
            Map<String, String> resp;
            if (entry.hasSeqenceObserver()) {
                logger.debug("Send START ASYNC COMMAND request to " + entry.getPath() + " with " + args);
                resp = connectedSystem.startAsyncCommand(entry.getPath(), args, entry);
                logger.debug("Got START ASYNC COMMAND response to " + entry.getPath() + " with " + resp);

            } else {
                logger.debug("Send STOP ASYNC COMMAND request to " + entry.getPath() + " with " + args);
                resp = connectedSystem.stopAsyncCommand(entry.getPath(), args);
                logger.debug("Got STOP ASYNC COMMAND response to " + entry.getPath() + " with " + resp);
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
     * Set a single value for the given path
     *
     * @throws TSDataAccessException If the request failed.
     */
    @Override public void set(String path, String value) throws TSDataAccessException {
        set(new DataEntry(path, value));
    }

    /**
     * Set a single data entry
     *
     * @throws TSDataAccessException If the request failed.
     */
    @Override public void set(DataEntry entry) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(entry);
        set(bunch);
    }

    /**
     * Marks the entries dirty, or saves them to the box directly if they are direct to box
     *
     * @throws TSDataAccessException If the request failed.
     */

    @Override public void set(final DataBunch bunch) throws TSDataAccessException {

        resetTimeout();

        List<PropertyChangeEvent> updateEvents = new ArrayList<PropertyChangeEvent>();
        List<DataEntry> cacheEntries = new ArrayList<DataEntry>();
        DataBunch directBunch = new DataBunch();
        for (DataEntry entry : bunch.getEntries()) {
            // A null value aborts the whole bunch before any entry is stored, so earlier entries
            // in it are not applied either.
            if (entry.getValue() == null) {
                entry.getParamters().put("error", "Cannot set a null value for a DataEntry");
                throw new TSDataAccessException(entry);
            }

            if (entry.isDirectToBox()) {
                directBunch.add(entry);
            } else {
                cacheEntries.add(entry);
            }

            // Create event
            final String dirtyValue = dirtyEntries.get(entry.getUniqueId());
            final String cachedValue = cachedEntries.get(entry.getUniqueId());
            String path = entry.getPath();
            String oldValue = null;
            String newValue = entry.getValue();

            if (dirtyValue != null) oldValue = dirtyValue;
            else if (cachedValue != null) oldValue = cachedValue;
            updateEvents.add(createPathUpdateEvent(path, oldValue, newValue));
        }

        // Cache-path entries only become dirty; nothing is sent until commit.
        for (DataEntry entry : cacheEntries) {
            // Removed first so that setting a value back to the cached one cancels the pending
            // change.
            dirtyEntries.remove(entry.getUniqueId());

            // Make sure we do not add the same value to the dirty list
            final String cachedValue = cachedEntries.get(entry.getUniqueId());
            if ((cachedValue != null) && (cachedValue.equals(entry.getValue()))) {
                logger.warn("Will not add dirty entry because it equals the cached entry: " + entry);

            } else {
                logger.info("Add dirty entry for: " + entry);
                dirtyEntries.put(entry.getUniqueId(), entry.getValue());
            }
        }

        // Direct-to-box entries are written after the dirty map is updated, so a box failure still
        // leaves the dirty changes in place and fires no events.
        if (directBunch.hasEntries()) {
            saveToBox(directBunch);
        }

        for (PropertyChangeEvent evt : updateEvents) {
            firePropertyChangeEvent(evt);
        }
    }

    /**
     * Save the given entries to the box
     */
    private void saveToBox(DataBunch bunch) throws TSDataAccessException {
        try {
            for (DataEntry entry : bunch.getEntries()) {
                HashMap<String, String> args = getArguments(entry);
                logger.debug("Send SET request to " + entry.getPath() + " with " + args);
                Map<String, String> resp = connectedSystem.set(entry.getPath(), args);
                logger.debug("Got SET response to " + entry.getPath() + " with " + resp);

                // updateValues is false so a SET response cannot overwrite the value just written.
                updateParameters(resp, entry, false);
            }
        } catch (Exception e) {
            logger.error("Error processing request", e);
            throw new TSDataAccessException("Error processing request", e);
        }

        if (bunch.hasErrors()) {
            throw new TSDataAccessException(bunch);
        }

        /**
         * The saved non-volatile entries are cached, and the saved entries are removed from the dirty entries.
         */
        dirtyOverrideFlag = true;// We have some DirectToBox entries
        for (DataEntry entry : bunch.getEntries()) {
            if (!entry.isVolatile()) {
                logger.info("Update cached entry for: " + entry);
                cachedEntries.put(entry.getUniqueId(), entry.getValue());
            }

            logger.info("Remove dirty entry for: " + entry);
            dirtyEntries.remove(entry.getUniqueId());
        }
    }

    /**
     * Updates the last saved config date and time
     *
     * @throws TSDataAccessException If the request failed.
     */
    private void updateLastConfigDateTime() throws TSDataAccessException {
        // Get the latest date/time from the box if failed then assume the local from the JVM
        Date date;
        // Falls back to the local JVM time only when the box's text can't be parsed; a failed get
        // still throws.
        try {
            date = SYSTEM_DATE_TIME_FORMAT.parse(get("/db/System/time/dateAndTime"));
        } catch (ParseException e) {
            date = new Date();
        }
        logger.info("Set the last updated date and time to: " + date.toString());

        DataEntry date2Set = new DataEntry("/db/System/lastConfigChangeDate");
        // Stored through set, so these two become dirty entries and are written by the same
        // commit.
        date2Set.setValue(LAST_CONFIG_DATE_FORMAT.format(date));
        set(date2Set);

        DataEntry time2set = new DataEntry("/db/System/lastConfigChangeTime");
        time2set.setValue(LAST_CONFIG_TIME_FORMAT.format(date));
        set(time2set);
    }

    private void runPreCommitExecutor(Map<String, String> dirtyEntries) {
        CommitCommandExecutor commitCommandExecutor = getCommitCommandExecutor();
        if (commitCommandExecutor != null) {
            commitCommandExecutor.preCommit(dirtyEntries);
        }

    }

    private void runPostCommitExecutor(Map<String, String> clonedEntries) {
        CommitCommandExecutor commitCommandExecutor = getCommitCommandExecutor();
        if (commitCommandExecutor != null) {
            commitCommandExecutor.postCommit(clonedEntries);
        }

    }

    /**
     * Writes pending entries to the box now; they stay in dirtyEntries until commit clears them,
     * though saveToBox also removes them by unique id.
     */
    public void applyDirtyEntries() throws TSDataAccessException {
        if (!dirtyEntries.isEmpty()) {
            this.saveToBox(this.getDirtyEntries());
        }
    }

    /**
     * Order matters: date and time are marked dirty first so they are included, the password is
     * captured before the dirty map is cleared, entries are written, then the box commit runs.
     */
    @Override public void commit() throws TSDataAccessException {

        // Update the last Config time and date
        updateLastConfigDateTime();

        // Check if changing password
        String updatedPassword = null;
        DataEntry passwordEntry = new DataEntry("/db/System/password");
        if (dirtyEntries.containsKey(passwordEntry.getUniqueId())) {
            updatedPassword = dirtyEntries.get(passwordEntry.getUniqueId());
        }

        Map<String, String> clonedEntries;
        // Never true after updateLastConfigDateTime unless the new values equal the cached ones.
        if (dirtyEntries.isEmpty()) {
            logger.info("No dirty entries to commit");
            clonedEntries = Collections.emptyMap();
        } else {

            // Handle pre commit executor
            runPreCommitExecutor(dirtyEntries);

            logger.info("Commiting dirty entries");
            // A copy taken before the write, because saveToBox removes written entries from
            // dirtyEntries and post-commit executors must still see them.
            clonedEntries = new HashMap<String, String>(dirtyEntries);
            applyDirtyEntries();
        }

        logger.info("Finalize commit to " + getConnectionInfo());
        execute(new CommandEntry("/db/System/commit"));

        // New credentials are applied only after the box commit succeeds; the stored value is
        // decrypted before use.
        if (updatedPassword != null) {
            logger.info("Updating password to new value");
            String unencryptedPass = TSUtils.decryptPassword(updatedPassword, true);
            setCredentials(this.user, unencryptedPass);
        }

        // Handle post commit executor
        if (!clonedEntries.isEmpty()) {
            runPostCommitExecutor(clonedEntries);
            // Emptied after the executor returns; the empty map from Collections.emptyMap is never
            // cleared because the branch is skipped.
            clonedEntries.clear();
        }

        logger.info("Updating all cached entries");
        // Entries left in the dirty map are cached as committed before it is cleared.
        cachedEntries.putAll(dirtyEntries);

        logger.info("Clearing dirty entries");
        dirtyEntries.clear();
        dirtyOverrideFlag = false;

        firePropertyChangeEvent("DB_COMMIT", null, null);
    }

    /**
     * Discards pending changes; refresh differs by keeping them.
     */
    @Override public void reload() throws TSDataAccessException {
        execute(new CommandEntry("/db/System/getconfigbin"));

        logger.info("Clearing cached entries");
        cachedEntries.clear();

        logger.info("Clearing dirty entries");
        dirtyEntries.clear();
        dirtyOverrideFlag = false;

        firePropertyChangeEvent("DB_RELOAD", null, null);
    }

    /**
     * Drops only the cache after fetching the configuration, so pending dirty values still win on
     * the next get.
     */
    @Override public void refresh() throws TSDataAccessException {
        execute(new CommandEntry("/db/System/getconfigbin"));

        logger.info("Clearing cached entries");
        cachedEntries.clear();

        firePropertyChangeEvent("DB_REFRESH", null, null);
    }

    @Override public void createBackupFile(File file, FileTransferMonitor monitor) throws TSDataAccessException {
        final String systemFile = "CONFIG";

        logger.info("Creating backup file: " + file.getAbsolutePath());

        // The download goes to a temporary file first so the target is replaced only after a
        // complete transfer; on IOException the temporary file is removed.
        File tmpBackupFile = new File(file.getPath() + ".tmp");
        try {

            // Compose the zip output stream
            ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(tmpBackupFile));

            // Add Current System Config
            zipFile.putNextEntry(new ZipEntry(systemFile));
            // The config download writes into the open zip entry through the stream held by the
            // transfer entry.
            FileTransferEntry downloadCurrentConfig = new FileTransferEntry("/db/System/configxml", zipFile);
            if (monitor != null) downloadCurrentConfig.addMonitor(monitor);
            download(downloadCurrentConfig);

            // Move the files to the intended backup save
            FileHelper.moveFile(tmpBackupFile, file);

        } catch (IOException e) {
            tmpBackupFile.delete();
            throw new TSDataAccessException("Failed to create backup file", e);
        }
    }

    @Override public void download(FileTransferBunch bunch) throws TSDataAccessException {
        // Transfer count restarts so progress refers to this bunch only.
        bunch.resetTransferCount();

        for (FileTransferEntry entry : bunch.getEntries()) {
            download(entry);
        }
    }

    @Override public void download(FileTransferEntry entry) throws TSDataAccessException {
        resetTimeout();

        logger.info(entry.getClass().getSimpleName() + " Download: " + entry);
        try {
            try {

                HashMap<String, String> args = getArguments(entry);
                Map<String, String> resp;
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

                logger.debug("Got DOWNLOAD response to " + entry.getPath() + " with " + resp);
                updateParameters(resp, entry, true);

                if (entry.hasError()) {
                    entry.fireTransferFailed();

                    throw new TSDataAccessException(entry);
                } else {
                    entry.fireTransferDone();
                }

            } catch (Exception e) {
                // A retry is a recursive call with the same entry; the finally block here still
                // runs afterwards and may close streams used by the retry.
                if (entry.shouldRetry()) {
                    logger.warn("File transfer failed retrying");
                    download(entry);
                } else {
                    throw e;
                }

            } finally {
                if (entry.isCloseStream()) {
                    try {
                        if (entry.hasInputStream()) entry.getInputStream().close();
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

    @Override public void upload(FileTransferBunch bunch) throws TSDataAccessException {
        bunch.resetTransferCount();

        for (FileTransferEntry entry : bunch.getEntries()) {
            upload(entry);
        }
    }

    /**
     * Failures are only logged, since this runs from monitor callbacks where an exception has
     * nowhere to go.
     */
    private void removeUploadCloneObserver(FileTransferEntry entry) {
        resetTimeout();

        try {
            HashMap<String, String> args = getArguments(entry);
            logger.info("Send STOP OBSERVING FILE request to " + entry.getPath() + " with " + args);
            Map<String, String> resp = connectedSystem.stopObservingFile(entry.getPath(), args);
            logger.debug("Got STOP OBSERVING FILE response to " + entry.getPath() + " with " + resp);

            if (resp.containsKey("warning")) logger.warn("Request Warning: " + entry.getPath() + " - " + resp.get("warning"));
            if (resp.containsKey("error")) logger.error("Request Error: " + entry.getPath() + " - " + resp.get("error"));

        } catch (Exception e) {
            logger.error("STOP OBSERVING FILE request failed", e);

        }
    }

    @Override public void upload(FileTransferEntry entry) throws TSDataAccessException {
        resetTimeout();

        logger.info(entry.getClass().getSimpleName() + " Upload: " + entry);
        try {
            try {

                HashMap<String, String> args = getArguments(entry);
                Map<String, String> resp;
                if (entry.hasInputStream()) {
                    entry.fireTransferStart();

                    logger.info("Send UPLOAD [" + entry.getInputStream() + "] request to " + entry.getPath() + " with " + args);
                    // With clone observation the entry itself is passed as observer and a monitor
                    // is added that stops observing on fail or clone.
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

                logger.debug("Got UPLOAD response to " + entry.getPath() + " with " + resp);
                updateParameters(resp, entry, true);

                if (entry.hasError()) {
                    entry.fireTransferFailed();

                    throw new TSDataAccessException(entry);
                } else {
                    entry.fireTransferDone();

                    // Notify any observers that we have done a file upload
                    firePropertyChangeEvent(entry.getPath(), null, null);
                }

            } catch (Exception e) {
                if (entry.shouldRetry()) {
                    logger.warn("File transfer failed retrying");
                    upload(entry);
                } else {
                    throw e;
                }

            } finally {
                if (entry.isCloseStream()) {
                    try {
                        if (entry.hasInputStream()) entry.getInputStream().close();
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
     * Removes itself after the first fail or clone event so stop-observing is sent once per
     * upload.
     */
    private class RemoveCloneObserverFileMonitor implements FileTransferMonitor {
        @Override public void start(FileTransferEntry entry) {
        }

        @Override public void progressUpdate(FileTransferEntry entry, long current, long total) {
        }

        @Override public void fail(FileTransferEntry entry) {
            logger.debug("File upload failed removing clone observer");
            removeUploadCloneObserver(entry);
            entry.removeMonitor(this);
        }

        @Override public void done(FileTransferEntry entry) {
        }

        @Override public void cloned(FileTransferEntry entry) {
            logger.debug("File clone complete removing clone observer");
            removeUploadCloneObserver(entry);
            entry.removeMonitor(this);
        }
    }

    /**
     * This function will return all the dirty entries from the DB. This way you can diff. or do whatever.
     *
     * @return a bunch holding a DataEntry for each dirty entry
     */
    public DataBunch getDirtyEntries() {
        DataBunch bunch = new DataBunch();
        for (String uniquePath : dirtyEntries.keySet()) {
            bunch.add(new DataEntry(uniquePath, dirtyEntries.get(uniquePath)));
        }
        return bunch;
    }

    /** Convenience method */
    private HashMap<String, String> getArguments(AbstractEntry entry) {
        // A copy, so the request arguments don't change if the entry's parameters are modified
        // during the call.
        return new HashMap<String, String>(entry.getParamters());
    }

    /**
     * Copy the parameters to avoid ConcurrentAccess exception since entry paramaters could change while we don't want to affect them
     *
     * @return A clone of the file transfer parameters, with the <code>url</code> parameter set if the entry has a remote path
     * @throws TSDataAccessException If the server address could not be obtained.
     */
    private HashMap<String, String> getArguments(FileTransferEntry entry) throws TSDataAccessException {
        HashMap<String, String> args = getArguments((AbstractEntry) entry);

        if (entry.hasRemotePath()) {
            // Get the server address and prepend it to the remote directory
            String host = get(entry.getRemoteServerInfoPath());
            String remotePath = entry.getRemotePath();
            // Inserts a slash only when the remote path lacks one; a host ending in a slash with a
            // relative path gives no double slash, but "/x" after "h/" gives "h//x".
            if (!remotePath.startsWith("/")) host += '/';

            if (isDebug) logger.debug("Add parameter to entry: url - " + host + remotePath);
            args.put("url", host + remotePath);
        }

        return args;
    }

    /**
     * Copies the response parameters into the entry (the value only if updateValues is set), logs warnings and
     * errors and processes any request error
     */
    private void updateParameters(Map<String, String> resp, AbstractEntry entry, boolean updateValues) {
        if (isDebug) logger.debug("Parsing response for path: " + entry.getPath());

        // A stale error from an earlier request is dropped before the new response is copied in.
        entry.getParamters().remove("error");
        for (String param : resp.keySet()) {
            String value = resp.get(param);
            // With updateValues false every response parameter except "value" is copied.
            if (updateValues || !param.equals("value")) entry.getParamters().put(param, value);

            if (isDebug) logger.debug("Response parameter: " + param + " - " + value);
        }
        if (entry.hasWarning()) logger.warn("Request Warning: " + entry.getPath() + " - " + entry.getWarning());
        if (entry.hasError()) logger.error("Request Error: " + entry.getPath() + " - " + entry.getError());

        processRequestError(entry);
    }

    @Override public String getConnectionInfo() {
        // Any failure is reported as a fixed text so logging never throws.
        try {
            return connectedSystem.getConnectionInfo();
        } catch (Exception e) {
            return "Unknown Connection";
        }
    }
}
