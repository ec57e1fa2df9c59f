/*
 * Runs a list of Tasks on a background thread through a TaskWorker and shows their progress in a
 * bar, a name label for the current task, and a details tab pane holding one status label per task
 * plus error and info text. setTasks builds the worker with this panel as its listener,
 * initComponents lays out the parts, and start clears the previous output and launches a new
 * thread. The inner worker forwards its lifecycle hooks to the panel's overridable methods and
 * sets the failure and cancel flags. Listener calls arrive on the worker thread, so Swing changes
 * are queued with invokeLater.
 */
package com.welvotor.phoenix.common;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.config.CommandConfigurer;

/**
 * JPanel that includes a progress bar, optional command buttons and a details
 * tab pane. The progress bar shows the completion of the whole task list
 * according to the completion of each task, or of the current task only. The
 * details tab pane shows the status of each task, the errors and the infos,
 * which are stored by TaskProgressPanel itself.
 */
public class TaskProgressPanel extends JPanel implements TaskListener {
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	/**
	 * Units per task. In whole-list mode the bar maximum is tasks times 100, so 3 tasks give 300.
	 */
	public static final int MAX_PROGRESS = 100;	
		
	/**
	 * Set by the worker hooks and cleared only in start().
	 */
	private boolean taskFailed = false;
	private boolean taskCanceled = false;
	
	private TaskWorker worker;
	/**
	 * Inside the inner class, an unqualified preWorkerStart() and the like would resolve to the
	 * worker's own overrides, so this alias is used to reach the panel's methods.
	 */
	private final TaskProgressPanel panel = this;

	private class ProgressTaskWorker extends TaskWorker {
		
		public ProgressTaskWorker( TaskListener taskListener, List<Task> tasks) {
			super(taskListener, tasks);		
		}
		
		@Override
		public void preWorkerStart () {
			panel.preWorkerStart();
		}
		
		@Override
		public void postWorkerComplete () {
			// Once every task has run, the bar is made determinate and full, whatever the last
			// task's outcome.
			panel.postWorkerComplete();
			setIndeterminate(false);
			updateProgressBar(progressBar.getMaximum());
		}
		
		@Override
		public void preTaskStart (Task task) {
			panel.preTaskStart(task);
			// In per-task mode the bar restarts at its minimum for each task; in whole-list mode
			// it carries on from the earlier tasks.
			if (perTaskProgress)
				updateProgressBar(progressBar.getMinimum());
			setIndeterminate(task.isIndeterminate());
			// progressLabel is built with showIcon false, so it shows only the current task's
			// name.
			progressLabel.changeTask(task);
		}
		
		@Override
		public void postTaskCompleted (Task task) {
			panel.postTaskCompleted(task);
		}

		@Override
		public void postTaskFailed (Task task) {
			panel.postTaskFailed(task);
			// The flag is set after the hook, so a subclass hook still sees the previous value.
			taskFailed = true;
		}

		@Override
		public void postTaskCanceled (Task task) {
			panel.postTaskCanceled(task);
			taskCanceled = true;
		}	
	}
	
	boolean perTaskProgress = false;
	
	private TaskLabel progressLabel = new TaskLabel(false);
	private JProgressBar progressBar = new JProgressBar();
	
	private JTabbedPane detailsTabPane = new JTabbedPane();
	private JTextPane statusTextArea = new JTextPane();
	/**
	 * Keeps only the most recent error; getErrors returns the full error text.
	 */
	private String lastError = "";
	private JTextArea errorTextArea = new JTextArea();
	private JTextArea infoTextArea = new JTextArea();
	private List<TaskLabel> taskStatusLabels = new ArrayList<TaskLabel>();

	
	public TaskProgressPanel() {
	}

	/**
	 * Set the tasks to execute
	 */	
	public void setTasks (List<Task> tasks) {
		setIndeterminate(false);

		this.worker = new ProgressTaskWorker(this, tasks);
		// Both the status labels and the bar range are derived from worker.getTasks().
		updateTaskLabels();
		updateTaskCount();
	}
	
	/**
	 * Set whether the progress bar shows the progress of the current task only
	 */	
	public void setPerTaskProgress (boolean perTaskProgress) {
		this.perTaskProgress = perTaskProgress;
	}
	
	/**
	 * A null argument toggles the current visibility.
	 */
	public void setDetailsTabVisible (Boolean visible) {
		if (visible == null) {
			detailsTabPane.setVisible(!detailsTabPane.isVisible());
		} else {
			detailsTabPane.setVisible(visible);
		}
	}
	
	public Boolean isDetailsTabVisible () {
		return detailsTabPane.isVisible();
	}
	
	public void setProgressInfoVisible (boolean visible) {
		progressLabel.setVisible(visible);
		progressBar.setVisible(visible);
	}
	
	public void addDetailsTab (String tab, JComponent component) {
		detailsTabPane.add(tab, component);
	}
	
	public void setDetailsTab (String tab) {
		int tabIndex = detailsTabPane.indexOfTab(tab);
		if (tabIndex != -1)
			detailsTabPane.setSelectedIndex(tabIndex);
	}
	
	public void removeDetailsTab (String tab) {
		int tabIndex = detailsTabPane.indexOfTab(tab);
		if (tabIndex != -1)
			detailsTabPane.remove(tabIndex);
		// Selects the tasks tab afterwards, even when the removed tab was not the selected one.
		setDetailsTab(messageSource.getMessage("TaskProgressPanel.tasksTab.label"));
	}
	
	/**
	 * Row 1 holds the name label plus every command except the last, row 2 holds the bar and the
	 * last command, and row 3 holds the details pane. For example, 3 commands put two buttons on
	 * row 1 and one on row 2.
	 */
	public void initComponents(AbstractCommand[] commands) {
				
		String constraints = "ins 0, fill";

		// Without commands the column gap is dropped, so the bar can take the full width.
		if (commands == null || commands.length == 0) {
			constraints += ", gapx 0";
		}
		
		MiGLayoutBuilder builder = new MiGLayoutBuilder(this, constraints, "[grow][]", "[][][grow]");
		CommandConfigurer commandConfigurer = (CommandConfigurer) ApplicationServicesLocator.services().getService(CommandConfigurer.class);
		
		// Row 1
		builder.add(progressLabel, "aligny bottom, hidemode 1");
		if (commands != null && commands.length > 1) {
			for (int i = 0; i < commands.length - 1; i++) {
				AbstractCommand command = commands[i];
				commandConfigurer.configure(command);
				builder.add(command.createButton(), "alignx right, wmin button, sgx 1, split 2, flowy");
			}
		}
		
		// Row 2
		builder.row();
		builder.add(progressBar, "aligny center, w :350:, growx");

		if (commands != null && commands.length > 0) {
			AbstractCommand command = commands[commands.length - 1];
			commandConfigurer.configure(command);
			builder.add(command.createButton(), "alignx right, wmin button, sgx 1");
		}
		
		// Row 3
		builder.row();
		// hidemode 3 makes the hidden pane take no space; growprio 101 gives it priority for extra
		// height.
		builder.add(detailsTabPane, "hmin 200, w :350:, growx, growy, growprio 101, spanx, hidemode 3");
		
		initDetailsTab();
	}

	private void initDetailsTab() {
		// The details stay hidden until setDetailsTabVisible is called.
		detailsTabPane.setVisible(false);
		
		statusTextArea.setEditable(false);
		statusTextArea.setFont(new Font("DialogInput", Font.PLAIN, 11));
		errorTextArea.setEditable(false);
		errorTextArea.setFont(new Font("DialogInput", Font.PLAIN, 11));
		infoTextArea.setEditable(false);
		infoTextArea.setFont(new Font("DialogInput", Font.PLAIN, 11));
		
		JScrollPane sp = new JScrollPane(statusTextArea);
		// A tiny preferred size keeps the text from dictating the pane's size, leaving that to the
		// layout constraints.
		sp.setPreferredSize(new Dimension(10,10));
		detailsTabPane.add(messageSource.getMessage("TaskProgressPanel.tasksTab.label"), sp);
		sp = new JScrollPane(errorTextArea);
		sp.setPreferredSize(new Dimension(10,10));
		detailsTabPane.add(messageSource.getMessage("TaskProgressPanel.errorsTab.label"), sp);
		sp = new JScrollPane(infoTextArea);
		sp.setPreferredSize(new Dimension(10,10));
		detailsTabPane.add(messageSource.getMessage("TaskProgressPanel.infoTab.label"), sp);
	}
	
			
	public boolean isTaskFailed() {
		return taskFailed;
	}
	
	public boolean isTaskCanceled() {
		return taskCanceled;
	}
	
	/**
	 * Reset all tasks and run the worker thread
	 */
	public void start() {
		// Reset all
		lastError = "";
		// The per-task status labels are not cleared here; they follow their tasks' own status.
		errorTextArea.setText(null);
		infoTextArea.setText(null);
		taskFailed = false;
		taskCanceled = false;
		
		// Main thread to execute all tasks
		Thread thread = new Thread(worker);
		thread.start();
	}
	
	protected void preWorkerStart() {}
	
	protected void postWorkerComplete() {}

	protected void preTaskStart (Task task) {}
	
	protected void postTaskCompleted (Task task) {}

	public void postTaskFailed (Task task) {}
	
	public void postTaskCanceled (Task task) {}

	/**
	 * Set the visibility of the task label 
	 * @param visible visibility
	 */
	public void setTaskLabelVisible (boolean visible) {
		progressLabel.setVisible(visible);
	}
	
	@SuppressWarnings("deprecation")
	private void updateTaskLabels () {
	    // Existing labels are reused by index and new ones appended. Each label is one embedded
	    // component followed by a newline, so every task takes two document characters, which
	    // statusChange relies on.
	    SwingUtilities.invokeLater(new Runnable() { 
		    public void run() {
		    	int caretPos = statusTextArea.getCaretPosition(); 
		    	List<Task> tasks = worker.getTasks();
		    	for (int i = 0; i < tasks.size(); i++) {
		    		if (taskStatusLabels.size() > i) {
		    			taskStatusLabels.get(i).changeTask(tasks.get(i));
		    		} else {
		    			TaskLabel newLabel = new TaskLabel();
		    			newLabel.changeTask(tasks.get(i));
		    			taskStatusLabels.add(newLabel);
		    			// insertComponent inserts at the caret, so the caret is first moved to the
		    			// end; the saved position is restored afterwards.
		    			statusTextArea.setCaretPosition(statusTextArea.getDocument().getLength());
		    			statusTextArea.insertComponent(newLabel);
		    			try {
		    				statusTextArea.getDocument().insertString(statusTextArea.getDocument().getLength(), "\n", null);
						} catch (BadLocationException e) {
						}
		    		}
		    	}
		    	// Surplus labels are detached and blanked but stay in the document.
		    	for (int i = tasks.size(); i < taskStatusLabels.size(); i++) {
	    			TaskLabel oldLabel = taskStatusLabels.get(i);
	    			oldLabel.changeTask(null);
	    		}
		    	statusTextArea.setCaretPosition(caretPos);
	    	}
	    });	
	}

	private void updateTaskCount () {
	    SwingUtilities.invokeLater(new Runnable() { 
		    public void run() {
		    	if (!perTaskProgress) {
			    	// For example, 4 tasks with the current index at 2 give a maximum of 400 and a
			    	// value of 200.
			    	progressBar.setMaximum(worker.getTasks().size() * MAX_PROGRESS);	
			    	progressBar.setValue(worker.getCurrentTaskIndex() * MAX_PROGRESS);
		    	} else {
		    		progressBar.setMaximum(MAX_PROGRESS);
		    	}
	    	}
	    });	
	}
			
	@SuppressWarnings("deprecation")
	@Override
	public void appendError (final String message) {
		if (message != null) {
			// The error is also copied to the info tab, so the info tab shows every message in
			// order.
			lastError = message;
			appendInfo(message);
		    SwingUtilities.invokeLater(new Runnable() { 
			    public void run() {
			    	// "<br>" becomes a newline and any other tag is stripped, so "<b>x</b><br>y"
			    	// becomes "x\ny". The trailing-newline check uses the original message.
			    	String post = message.replace("<br>", "\n");
			    	post = post.replaceAll("<[^>]*>", "");
			    	errorTextArea.append(post);
			    	if (!message.endsWith("\n"))
			    		errorTextArea.append("\n");
			    }
			});
		}
	}

	@Override
	public void appendWarning (String message) {
		// Warnings have no tab of their own and go to the info tab.
		appendInfo(message);
	}

	@Override
	public void appendInfo (final String message) {
		if (message != null) {
		    SwingUtilities.invokeLater(new Runnable() { 
			    public void run() {
			    	String post = message.replace("<br>", "\n");
			    	post = post.replaceAll("<[^>]*>", "");
			    	infoTextArea.append(post);
			    	if (!message.endsWith("\n"))
			    		infoTextArea.append("\n");
			    }
			});
		}
	}

	@Override
	public void appendTask (Task newTask) {
		updateTaskLabels();
		updateTaskCount();
	}
	
	@Override
	public void insertTask (Task newTask) {
		updateTaskLabels();
		updateTaskCount();
	}

	@Override
	public void progressUpdate (long current, long total) {
		if (perTaskProgress) {		
			// Calculate the progress of the current task
			double t = new Double(total);
			double c = new Double(current);
			double percent = c / t;
			int taskProgress = new Double(MAX_PROGRESS * percent).intValue();
		
			updateProgressBar(taskProgress);
		} else {			
			// Calculate the progress of the current task
			double t = new Double(total);
			double c = new Double(current);
			double percent = c / t;
			int taskProgress = new Double(MAX_PROGRESS * percent).intValue();
		
			updateProgressBar(worker.getCurrentTaskIndex() * MAX_PROGRESS + taskProgress);
		}
	}

	private void updateProgressBar (final int progress) {
	    SwingUtilities.invokeLater(new Runnable() { 
		    public void run() {
		    	progressBar.setValue(progress);
		    }
		});
	}
	
	private void setIndeterminate(final boolean indeterminate) {
	    SwingUtilities.invokeLater(new Runnable() { 
		    public void run() {
				progressBar.setIndeterminate(indeterminate);
		    }
		});	
	}

	@Override
	public void statusChange (Task.TaskStatus state, Task task) {
		// Places the caret on the current task's label, two characters per task, so index 3 gives
		// offset 6 and the pane scrolls to that task. The length check guards against labels not
		// yet inserted.
		final int index = worker.getCurrentTaskIndex() * 2;
		if (statusTextArea.getDocument().getLength() >= index) {
		    SwingUtilities.invokeLater(new Runnable() { 
			    public void run() {
			    	statusTextArea.setCaretPosition(index);
				}
			});
		}
		
	}

	/**
	 * Only the last error message, with its markup intact.
	 */
	public String getLastErrors () {
		return lastError;
	}
	
	/**
	 * All errors, with tags stripped and one per line.
	 */
	public String getErrors () {
		return errorTextArea.getText();
	}
}
