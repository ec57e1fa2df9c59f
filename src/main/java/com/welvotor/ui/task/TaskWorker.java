package com.welvotor.ui.task;

import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.Task;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class will be able to treat several tasks. If one of them fails, a
 * listener of the task will be noticed.
 * 
 * 
 */
public class TaskWorker implements Runnable, TaskListener {

	protected static Logger logger = Logger.getLogger(TaskWorker.class);

	// /
	// / Variable used by the worker
	// /

	/**
	 * Listener that will be notified of the completion of the execution of one
	 * of the tasks
	 */
	private TaskListener taskListener = null;

	/**
	 * List of tasks to execute
	 */
	private List<Task> tasks = new ArrayList<Task>();

	/**
	 * Position of the task being run; after run() ends it equals the list size unless the loop was
	 * stopped early.
	 */
	private int currentTaskIndex = 0;

	/**
	 * Full constructor. The properties can be modified, if necessary, after the
	 * initialization of this object.
	 * 
	 * @param taskListener
	 *          , the listener of the tasks. Will be notified when the tasks are
	 *          completed, fail or are canceled.
	 */
	public TaskWorker(TaskListener taskListener, List<Task> tasks) {
		// The list is kept as given, not copied; it must accept adds, since appendTask and
		// insertTask add to it.
		this.initialize(taskListener, tasks);
	}

	/**
	 * Empty constructor. The listener's methods (preTaskStart, postTaskCompleted,
	 * postTaskCanceled, postTaskFailed, preWorkerStart, postWorkerComplete) will
	 * do nothing here.
	 */
	public TaskWorker() {
	}

	/**
	 * Initialize this Worker in case it was instantiate without the
	 * initialization.
	 * 
	 * @param taskListener
	 *          , the listener of the tasks. Will be notified when the tasks are
	 *          completed, fail or are canceled.
	 */
	public void initialize(TaskListener taskListener, List<Task> tasks) {
		this.taskListener = taskListener;
		this.tasks = tasks;
	}

	/**
	 * @param tasks
	 *          the tasks list to execute.
	 */
	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	/**
	 * @param taskListener
	 *          the taskListener to set
	 */
	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * @return the tasks
	 */
	public List<Task> getTasks() {
		return this.tasks;
	}

	/**
	 * @return the currentTaskIndex
	 */
	public int getCurrentTaskIndex() {
		return this.currentTaskIndex;
	}

	// /
	// / Implemention of the Runnable interface. Used to start a execute the
	// serie of task
	// / and notify all the listener about the completion of the task.
	// /

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			preWorkerStart();
			// The index restarts at zero on each run, so running the same worker again replays the
			// whole list from the first task.
			this.currentTaskIndex = 0;
			Task currentTask = null;
			try {
				// The size is read on every pass, so tasks added by appendTask or insertTask while
				// a task runs are picked up by this loop.
				while (this.tasks.size() > this.currentTaskIndex) {
					// insertTask places new tasks right after this position; each insert advances
					// it, so several inserts from one task keep their order.
					this.currentAddPointer = this.currentTaskIndex;
					currentTask = this.tasks.get(this.currentTaskIndex);
					
					logger.info("Task starting: "+currentTask.getClass().getSimpleName());
	
					// Make sure this listener is listening. In case it was removed,...
					currentTask.addTaskListener(this);
					addAdditionalTaskListener(currentTask);
	
					preTaskStart(currentTask);
	
					// Start the actual task
					currentTask.runTask();
	
					// Failure is checked before cancellation, so a task that both failed and was
					// canceled is reported only as failed.
					if (currentTask.getStatus().isFailure()) {
						// Inform the listeners that this task has failed.
						logger.info("Task failed: "+currentTask.getClass().getSimpleName());
						postTaskFailed(currentTask);
	
						// this task is now faulted!
						// Must remove the listener so taht it doesn't get triggered again.
						currentTask.removeTaskListener(this);
						removeAdditionalTaskListener(currentTask);
						// if this task is not fatal on failure, continue
						if (currentTask.isFatalOnFailure()) {
							break;
						}
					} else if (currentTask.isCanceled()
							|| currentTask.getStatus() == Task.TaskStatus.CANCELED) {
						logger.info("Task canceled: "+currentTask.getClass().getSimpleName());
						postTaskCanceled(currentTask);
	
						// this task is now canceled!
						// Must remove the listener so that it doesn't get triggered again.
						currentTask.removeTaskListener(this);
						removeAdditionalTaskListener(currentTask);
						// Cancellation always stops the loop, whatever the fatal flag says.
						break;
					} else {
						logger.info("Task completed: "+currentTask.getClass().getSimpleName());
						postTaskCompleted(currentTask);
	
						// this task is now complete!
						// Must remove the listener so that it doesn't get triggered again.
						currentTask.removeTaskListener(this);
						removeAdditionalTaskListener(currentTask);
					}
					this.currentTaskIndex++;
				}
			} catch (Exception e) {
				logger.error("Failed to process tasks", e);
				// The exception ends the loop; the task in progress is reported as failed and the
				// rest are skipped, but postWorkerComplete still runs below.
				postTaskFailed(currentTask);
	
				// this task is now faulted!
				// Must remove the listener so taht it doesn't get triggered again.
				currentTask.removeTaskListener(this);
				removeAdditionalTaskListener(currentTask);
			}
			// Runs after a normal end, a break or a caught task exception alike.
			postWorkerComplete();
		} catch (Exception e) {
			logger.error("Failed to process tasks", e);
		}
	}

	/**
	 * Add an additional task listener if needed to the task
	 * 
	 * @param currentTask
	 */
	private void addAdditionalTaskListener(Task currentTask) {
		if (this.taskListener != null)
			currentTask.addTaskListener(this.taskListener);
	}

	/**
	 * Remove an additional task listener which is not needed anymore from the
	 * task
	 * 
	 * @param currentTask
	 */
	private void removeAdditionalTaskListener(Task currentTask) {
		if (this.taskListener != null)
			currentTask.removeTaskListener(this.taskListener);
	}

	/**
	 * Function that will be trigger before the worker starts running its tasks.
	 */
	public void preWorkerStart() {
	}

	/**
	 * Function that will be trigger when the worker thread completed its
	 * operations.
	 */
	public void postWorkerComplete() {
	}

	/**
	 * Function that will be trigger when a task is starting.
	 */
	public void preTaskStart(Task task) {
	}

	/**
	 * Function that will be trigger when a task is completed.
	 */
	public void postTaskCompleted(Task task) {
	}

	/**
	 * Function that will be trigger when a task failed.
	 */
	public void postTaskFailed(Task task) {
	}

	/**
	 * Function that will be trigger when a task is canceled.
	 */
	public void postTaskCanceled(Task task) {
	}

	/**
	 * Error messages are ignored by default.
	 */
	@Override
	public void appendError(String message) {
	}

	/**
	 * Warning messages are ignored by default.
	 */
	@Override
	public void appendWarning(String message) {
	}

	/**
	 * Information messages are ignored by default.
	 */
	@Override
	public void appendInfo(String message) {
	}

	/**
	 * Index of the running task, moved forward by each insertTask call.
	 */
	private int currentAddPointer = 0;
	@Override
	public void appendTask(Task newTask) {
		this.tasks.add(newTask);
	}

	@Override
	public void insertTask(Task newTask) {
	    // With tasks [A, B, C] and B running (pointer 1), an insert puts the new task at index 2
	    // and sets the pointer to 2, so the next insert lands after it.
	    if(this.currentAddPointer < this.tasks.size()) {
		this.tasks.add(++this.currentAddPointer, newTask);
	    }else {
	    	this.tasks.add(newTask);
	    }
		}

	@Override
	public void progressUpdate(long current, long total) {
	}

	@Override
	public void statusChange(Task.TaskStatus status, Task task) {
	}

}
