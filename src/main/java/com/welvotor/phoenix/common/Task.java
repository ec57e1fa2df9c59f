package com.welvotor.phoenix.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * Base for a unit of work run through runTask, which reports status, progress and messages to its
 * registered listeners.
 */
public abstract class Task {

	public enum TaskStatus {
		INITIAL,
		RUNNING,
		DONE,
		WARN,
		FAILED,
		TIMEOUT, CANCELED;
		
		public boolean isFailure() {
			// Only TIMEOUT and FAILED count as failures; WARN and CANCELED do not.
			return (this == TIMEOUT || this == FAILED);
		}
	}
	
	/**
	 * Resolved once when the class loads, so the application services must be available before any
	 * Task class is first used.
	 */
	private static final MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	protected static Logger logger = Logger.getLogger(Task.class);
	
	public static final int DEFAULT_MAX_PROGRESS = 100;

	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private boolean indeterminate = false;
	private boolean cancelable = false;
	private boolean canceled = false;
	private TaskStatus status = TaskStatus.INITIAL;	
	
	public Task() {
	}

	public Task (boolean indeterminate) {
		this.indeterminate = indeterminate;
	}
	
	public Task (boolean indeterminate, boolean cancelable) {
		this.indeterminate = indeterminate;
		this.cancelable = cancelable;
	}
	
	public abstract String getName();

	/**
	 * Add a task listener to this task
	 */
	public void addTaskListener (TaskListener listener) {
		if (listener != null)
			listeners.add(listener);
	}
	
	/**
	 * Remove a task listener
	 */
	public void removeTaskListener (TaskListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Insert a new task
	 */
	public void insertTask (Task newTask) {

		// Iterates over a copy so a listener can add or remove listeners during the callback
		// without a ConcurrentModificationException.
		List<TaskListener> listeners = new ArrayList<TaskListener>(this.listeners);
		
		for (TaskListener listener : listeners) {
			listener.insertTask(newTask);
		}

		logger.info("Insert new task " + newTask.getClass().getSimpleName());
	}
	
	/**
	 * Append a new task
	 */
	public void appendTask (Task newTask) {
		
		List<TaskListener> listeners = new ArrayList<TaskListener>(this.listeners);
		
		for (TaskListener listener : listeners) {
			listener.appendTask(newTask);
		}

		logger.info("Append new task " + newTask.getClass().getSimpleName());
	}

	/**
	 * Change the progress of this task
	 * 
	 * @param progress
	 *            Current progress out of 100
	 */
	protected void progressUpdate (int progress) {
		// Matches DEFAULT_MAX_PROGRESS, so callers pass a percentage from 0 to 100.
		progressUpdate(progress, DEFAULT_MAX_PROGRESS);
	}

	/**
	 * Change the progress of this task
	 * 
	 * @param current
	 *            Current progress
	 * @param total
	 *            Maximum progress
	 */
	protected void progressUpdate (long current, long total) {

		// Snapshot array for the same reason as in insertTask: listeners may change the list while
		// being notified.
		for (TaskListener listener : listeners.toArray(new TaskListener[0])) {
			listener.progressUpdate(current, total);
		}
		
		logger.debug("Update task progress to " + current + "/" + total);
	}
	
	/**
	 * Add a new information message to this task
	 * 
	 * @param message
	 *            Message to display
	 */
	protected void appendInfo (String message, Object... formatArgs) {
		// The empty locale picks the base message bundle for the log, while the user message uses
		// the default locale of the message source.
		String logMessage = getMessage(new Locale(""), message, formatArgs);
		String userMessage = getMessage(message, formatArgs);
		logger.info("Task info: " + logMessage);
		for (TaskListener listener : listeners.toArray(new TaskListener[0])) {
			listener.appendInfo(userMessage);
		}
	}
	
	/**
	 * Add a new warning to this task
	 * 
	 * @param message
	 *            Message to display
	 */
	protected void appendWarning (String message, Object... formatArgs) {
		String logMessage = getMessage(new Locale(""), message, formatArgs);
		String userMessage = getMessage(message, formatArgs);
		logger.info("Task warning: " + logMessage);
		for (TaskListener listener : listeners.toArray(new TaskListener[0])) {
			listener.appendWarning(userMessage);
		}
	}
	
	/**
	 * Add a new error to this task
	 * 
	 * @param message
	 *            Message to display
	 */
	protected void appendError (String message, Object... formatArgs) {
		// The null is the exception argument, so this resolves to the three-argument overload
		// rather than treating null as a format argument.
		appendError(message, null, formatArgs);
	}
	
	/**
	 * Add a new error to this task
	 * 
	 * @param message
	 *            Message to display
	 */
	@SuppressWarnings("deprecation")
	protected void appendError (String message, Exception e, Object... formatArgs) {
		String logMessage = getMessage(new Locale(""), message, formatArgs);
		String userMessage = getMessage(message, formatArgs);
		if (e != null)
			logger.error("Task error: " + logMessage, e);
		else
			logger.error("Task error: " + logMessage);
		for (TaskListener listener : listeners.toArray(new TaskListener[0])) {
			listener.appendError(userMessage);
		}
	}
	
	/**
	 * Change the status of this task and notify the listeners
	 * 
	 * @param status
	 *            New status
	 */	
	private void setStatus (TaskStatus status) {
		logger.debug("Task status change: " + this.getClass().getSimpleName() + " - " + status.toString());
		this.status = status;
		for (TaskListener listener : listeners.toArray(new TaskListener[0])) {
			listener.statusChange(status, this);
		}
	}
	
	protected void updateProgressLabel() {
		// Re-sends the current status to all listeners without changing it, which makes labels
		// redraw their text and icon.
		setStatus(getStatus());
	}

	/**
	 * Executed just before process has been called
	 */
	public void preProcess() {
	}

	/**
	 * Executed directly after process has been called
	 */
	public void postProcess() {
	}
	
	/**
	 * This method should never be called directly. runTask should be called instead to ensure all the proper listeners
	 * Starts the task.
	 * 
	 * @return the final status of the task
	 */
	public abstract TaskStatus process ();
	
	public final void cancel() {
		// Only sets the flag; process() has to poll isCanceled() to actually stop. runTask clears
		// the flag again, so cancelling before a run has no lasting effect.
		canceled = true;
		onCancel();
	}
	
	protected void onCancel() {
	}
	
	/**
	 * Method called to start the actual processing of the task. This method will clear the Canceled property.
	 */
	public final void runTask() {
		preProcess();
		// Cleared after preProcess, so a cancel issued inside preProcess is discarded.
		canceled = false;
		setStatus(TaskStatus.RUNNING);
		try {
			progressUpdate(0, DEFAULT_MAX_PROGRESS);
			// The status returned by process() is published before the final 100/100 progress
			// update. If process() returns null, setStatus throws on status.toString() and the
			// catch marks the task FAILED.
			setStatus(process());
			progressUpdate(DEFAULT_MAX_PROGRESS, DEFAULT_MAX_PROGRESS);		
		} catch (Exception e) {
			// The exception text is used as a message key; when no such key exists, getMessage
			// returns the text itself. A null localized message also goes this way.
			appendError(e.getLocalizedMessage(), e);
			setStatus(TaskStatus.FAILED);
		}
		// Runs after both a normal and a failed run. It is skipped only when an Error or other
		// non-Exception Throwable escapes.
		postProcess();
	}

	/**
	 * Return if this is a indeterminate progress task or not
	 * 
	 * @return true if a task is indeterminate, false if determinate
	 */
	public boolean isIndeterminate () {
		return indeterminate;
	}

	/**
	 * Change if this task is a indeterminate progress task or not
	 * 
	 * @param indeterminate
	 */
	public void setIndeterminate (boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	protected String getMessage(String key, Object... args) {
		try {
			return messageSource.getMessage(key, args);
		} catch (NoSuchMessageException e) {
			// Falls back to the raw key, so messages without a bundle entry appear verbatim.
			return key;
		}
	}
	
	protected String getMessage(Locale locale, String key, Object... args) {
		try {
			return messageSource.getMessage(key, args, locale);
		} catch (NoSuchMessageException e) {
			return key;
		}
	}
	
	public TaskStatus getStatus() {
		return status;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public void resetCanceled() {
		canceled = false;
	}
	
	public boolean isFatalOnFailure() {
		return true;
	}
}
