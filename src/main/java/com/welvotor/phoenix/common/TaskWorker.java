package com.welvotor.phoenix.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The basic class for processing tasks
 */
public class TaskWorker implements Runnable, TaskListener {

    protected static Logger logger = Logger.getLogger(TaskWorker.class);

    private TaskListener taskListener = null;

    private List<Task> tasks = new ArrayList<Task>();

    private int currentTaskIndex = 0;

    /**
     * This is the minimum required contractor, you have to set the
     * tasks and initial taskListener before executing the run method
     */
    public TaskWorker() {
    }

    /**
     * This the main constructor for the task worker. It will set the taskListener
     * and the list of tasks to process
     */
    public TaskWorker(TaskListener taskListener, List<Task> tasks) {
        this.initialize(taskListener, tasks);
    }


    /**
     * Sets the task listener and the tasks of the task worker
     */
    public void initialize(TaskListener taskListener, List<Task> tasks) {
        this.taskListener = taskListener;
        this.tasks = tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Sets the default task listener for the task worker
     */
    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Return the tasks in the task worker
     */
    public List<Task> getTasks() {
        return tasks;
    }

    public int getCurrentTaskIndex() {
        return currentTaskIndex;
    }

    /**
     * This is the main processing function for the task worker
     */
    @Override
    public void run() {
        try {
            this.preWorkerStart();

            // Start processing the tasks
            currentTaskIndex = 0;
            Task currentTask = null;
            try {
                // The size is re-read on every pass, so tasks appended or inserted by a running
                // task are processed in this same run.
                while (this.tasks.size() > currentTaskIndex) {
                    // Inserted tasks go right after the running task; each further insert moves
                    // the pointer on, so several inserts keep their order.
                    currentAddPointer = currentTaskIndex;

                    currentTask = this.tasks.get(currentTaskIndex);

                    logger.info("Task starting: " + currentTask.getClass().getSimpleName());

                    // The worker listens to each task only while it runs and is removed again on
                    // every exit path.
                    currentTask.addTaskListener(this);

                    this.addAdditionalTaskListener(currentTask);

                    this.preTaskStart(currentTask);
                    currentTask.runTask();

                    if (currentTask.getStatus().isFailure()) {

                        logger.info("Task failed: " + currentTask.getClass().getSimpleName());

                        this.postTaskFailed(currentTask);

                        currentTask.removeTaskListener(this);
                        this.removeAdditionalTaskListener(currentTask);

                        // A non-fatal failure skips to the next task; a fatal one ends the loop
                        // but still reaches postWorkerComplete.
                        if (currentTask.isFatalOnFailure()) {
                            break;
                        }
                    } else {

                        // Cancellation is checked only on non-failed tasks and always stops the
                        // remaining tasks.
                        if (currentTask.isCanceled() || currentTask.getStatus() == Task.TaskStatus.CANCELED) {

                            logger.info("Task canceled: " + currentTask.getClass().getSimpleName());

                            this.postTaskCanceled(currentTask);

                            currentTask.removeTaskListener(this);
                            this.removeAdditionalTaskListener(currentTask);

                            break;
                        }

                        logger.info("Task completed: " + currentTask.getClass().getSimpleName());

                        this.postTaskCompleted(currentTask);

                        currentTask.removeTaskListener(this);
                        this.removeAdditionalTaskListener(currentTask);

                    }

                    currentTaskIndex++;
                }

            } catch (Exception e) {

                // If the exception came before the first task was fetched, currentTask is null and
                // the calls below throw; the outer catch then logs it and postWorkerComplete is
                // skipped.
                logger.error("Failed to process tasks", e);

                this.postTaskFailed(currentTask);

                currentTask.removeTaskListener(this);
                this.removeAdditionalTaskListener(currentTask);
            }

            // Runs after normal completion, a break, or a caught task exception.
            this.postWorkerComplete();
        } catch (Exception e) {
            logger.error("Failed to process tasks", e);
        }
    }

    private void addAdditionalTaskListener(Task currentTask) {
        if (taskListener != null)
            currentTask.addTaskListener(taskListener);
    }

    private void removeAdditionalTaskListener(
        Task currentTask) {
        if (taskListener != null)
            currentTask.removeTaskListener(taskListener);
    }

    // Override if necissary
    public void preWorkerStart() {

    }

    // Override if necissary
    public void postWorkerComplete() {

    }

    // Override if necissary
    public void preTaskStart(Task task) {

    }

    // Override if necissary
    public void postTaskCompleted(Task task) {

    }

    // Override if necissary
    public void postTaskFailed(Task task) {

    }

    // Override if necissary
    public void postTaskCanceled(Task task) {

    }

    // Override if necissary
    @Override
    public void appendError(String message) {

    }

    // Override if necissary
    @Override
    public void appendWarning(String message) {

    }

    // Override if necissary
    @Override
    public void appendInfo(String message) {

    }

    private int currentAddPointer = 0;

    @Override
    public void appendTask(Task newTask) {
        this.tasks.add(newTask);
    }

    @Override
    public void insertTask(Task newTask) {
        // When the pointer is past the end the task is appended instead, so the index passed to
        // add never exceeds the size.
        if (this.currentAddPointer < this.tasks.size()) {
            this.tasks.add(++currentAddPointer, newTask);
        } else {
            this.tasks.add(newTask);
        }
    }

    // Override if necissary
    @Override
    public void progressUpdate(long current, long total) {

    }

    // Override if necissary
    @Override
    public void statusChange(Task.TaskStatus status, Task task) {

    }

}
