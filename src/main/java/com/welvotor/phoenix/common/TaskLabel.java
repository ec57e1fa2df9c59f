/*
 * A JLabel that follows one Task and shows its name with an icon for its current status.
 * changeTask moves the listener registration from the old task to the new one and at once shows
 * the new task's status, or blanks the label when given null. Of the listener callbacks, only
 * statusChange does anything, and it posts its update to the Swing event thread. With showIcon
 * false, every icon is replaced by null, so only the text shows.
 */
package com.welvotor.phoenix.common;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class TaskLabel extends JLabel implements TaskListener {

	/**
	 * Icons are loaded once per class from the classpath; FAILED and TIMEOUT share one image, as
	 * do WARN and CANCELED.
	 */
	private static final ImageIcon INITIAL = new ImageIcon(TaskLabel.class.getResource("/images/icons/blank.png"));
	private static final ImageIcon RUNNING = new ImageIcon(TaskLabel.class.getResource("/images/icons/loading.gif"));
	private static final ImageIcon DONE = new ImageIcon(TaskLabel.class.getResource("/images/icons/checkIcon.png"));
	private static final ImageIcon WARN = new ImageIcon(TaskLabel.class.getResource("/images/icons/warning_small.png"));
	private static final ImageIcon FAILED = new ImageIcon(TaskLabel.class.getResource("/images/icons/cross.png"));
	private static final ImageIcon TIMEOUT = new ImageIcon(TaskLabel.class.getResource("/images/icons/cross.png"));
	private static final ImageIcon CANCELED = new ImageIcon(TaskLabel.class.getResource("/images/icons/warning_small.png"));
	
	private Task task = null;
	
	private boolean showIcon;	
	
	public TaskLabel() {
		this(true);
	}
	
	public TaskLabel(boolean showIcon) {
		this.showIcon = showIcon;
	}
	
	@Override
	public void setIcon(Icon icon) {
		if (showIcon)
			super.setIcon(icon);
		else
			super.setIcon(null);
	}
	
	/**
	 * The old task is detached first so that it stops repainting this label once it is no longer
	 * shown.
	 */
	public void changeTask (Task newTask) {
		if (task != null) {
			task.removeTaskListener(this);
		}

		task = newTask;

		if (task != null) {
			task.addTaskListener(this);			
			// Pushes the task's present status right away, since the task may already be running
			// or finished and might never change status again.
			statusChange(task.getStatus(), task);
		} else {
			statusChange(null, null);
		}
	}

	@Override
	public void insertTask (Task newTask) {
	}

	@Override
	public void appendTask (Task newTask) {
	}

	@Override
	public void appendWarning (String message) {
	}

	@Override
	public void appendError (String message) {
	}

	@Override
	public void appendInfo (String message) {
	}

	@Override
	public void progressUpdate (long current, long total) {
	}

	@Override
	public void statusChange (final Task.TaskStatus status, final Task task) {
	    // Task.setStatus calls listeners on whatever thread runs the task, so the Swing update is
	    // queued on the event thread. The name shown comes from the task parameter, which shadows
	    // the task field.
	    SwingUtilities.invokeLater(new Runnable() { 
		    public void run() {
	    		// A null status or task, as sent by changeTask(null), blanks both text and icon.
	    		if (status != null && task != null) {
	    			if (status == Task.TaskStatus.INITIAL) {
	    				setText(task.getName());
	    				setIcon(INITIAL);
	    			} else if (status == Task.TaskStatus.RUNNING) {
	    				setText(task.getName());
	    				setIcon(RUNNING);
	    			} else if (status == Task.TaskStatus.DONE) {
						setText(task.getName());
						setIcon(DONE);
	    			} else if (status == Task.TaskStatus.WARN) {
						setText(task.getName());
						setIcon(WARN);
	    			} else if (status == Task.TaskStatus.FAILED) {
						setText(task.getName());
						setIcon(FAILED);
	    			} else if (status == Task.TaskStatus.TIMEOUT) {
						setText(task.getName());
						setIcon(TIMEOUT);
	    			} else if (status == Task.TaskStatus.CANCELED) {
						setText(task.getName());
						setIcon(CANCELED);
					}
	    		} else {
	    			setText("");
	    			setIcon(null);
	    		}
	    	}
	    });		

	}
}
