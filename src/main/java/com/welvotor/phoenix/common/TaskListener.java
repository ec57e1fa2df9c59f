package com.welvotor.phoenix.common;

/**
 * Listener it will be notified with what's happening inside of the task.
 */
public interface TaskListener {
	/**
	 * Insert a new task
	 */
	public void insertTask(Task newTask);

	/**
	 * Append a new task
	 */
	public void appendTask(Task newTask);

	/**
	 * Change the progress of this task
	 * 
	 * @param current
	 *            Current progress
	 * @param total
	 *            Maximum progress
	 */
	public void progressUpdate(long current, long total);

	/**
	 * Change to show information to the user
	 */
	public void appendInfo(String message);

	/**
	 * Change to inform a warning to the user
	 * 
	 */
	public void appendWarning(String message);

	/**
	 * Change to inform an error to the user
	 * 
	 */
	public void appendError(String error);

	/**
	 * Change to inform that the status of the task has changed
	 * 
	 */

	public void statusChange(Task.TaskStatus state, Task task);

}
