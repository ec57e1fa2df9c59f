package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskProgressPanel;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.util.GuiStandardUtils;

/**
 * Dialog wrapper to the {@link TaskProgressPanel}. Provides logic to initialize
 * and run the tasks added to the task progress panel. The dialog will contain
 * completion details of the tasks and any failures. Closing the dialog while it
 * is running will cancel the task if it is cancelable.
 */
public class TaskProgressDialog extends ApplicationDialog {

    /**
     * Reference to the outer dialog that the inner panel class uses to switch to the errors tab on
     * failure.
     */
    private final TaskProgressDialog dialog = this;
    private List<Task> tasks;
    private TaskProgressPanel taskProgress;
    /**
     * Set only by showAndRun and read in onAboutToShow, so a plain showDialog shows the dialog
     * without starting the tasks.
     */
    private boolean runOnShow = false;
    private boolean perTaskProgress = false;
    private boolean taskLabelVisible = true;
    /**
     * Set while a task runs and cleared when it completes, fails or is canceled. onClose uses it
     * to choose between canceling the task and closing the dialog.
     */
    private Task currentTask = null;
    
    public TaskProgressDialog(final String titleKey) {
        setParentComponent(getActiveWindow().getControl());
        setTitle(getMessage(titleKey));
    }

    public TaskProgressDialog(final String titleKey, final List<Task> tasks) {
        setParentComponent(getActiveWindow().getControl());
        setTitle(getMessage(titleKey));
        this.tasks = tasks;
    }

    public TaskProgressDialog(final String titleKey, final Task... tasks) {
        setParentComponent(getActiveWindow().getControl());
        setTitle(getMessage(titleKey));
        // Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
        this.tasks = new ArrayList<Task>(Arrays.asList(tasks));
    }

    public void setTasks(final List<Task> tasks) {
        this.tasks = tasks;
    }

    public void setTasks(final Task... tasks) {
        this.tasks = new ArrayList<Task>(Arrays.asList(tasks));
    }
    
    /**
     * Returns false until the progress panel has been created.
     */
    public boolean isTaskFailed() {
    	if(taskProgress != null) {
    		return taskProgress.isTaskFailed();
    	}
    	return false;
    }
    
    public boolean isTaskCanceled() {
    	if(taskProgress != null) {
    		return taskProgress.isTaskCanceled();
    	}
    	return false;
    }
    
    /**
     * Called just before starting the set of tasks.
     */
    protected void preStart() { }
    /**
     * Called just after completing work done by task progress panel and right
     * before updating the Cancel button to Close.
     */
    protected void postDone() { }
    
    protected final void setCommandEnabled(final AbstractCommand cmd, final boolean enabled) {
        AWTEventThreadHelper.invokeNow(new Runnable() {
            @Override
            public void run() {
                cmd.setEnabled(enabled);
            }
        });
    }
    
    /**
     * The flag must be set before showDialog, because onAboutToShow reads it while the dialog is
     * being shown.
     */
    public void showAndRun() {
        runOnShow = true;
        showDialog();
    }
    
    /**
     * Return the task progress panel that is used in the dialog.
     */
    public TaskProgressPanel getTaskProgressPanel() {
        // Created lazily on first use. The content pane, run and the details tab methods all share
        // this one panel. The panel's constructor reads taskLabelVisible as it is at that moment.
        if(taskProgress == null) {
            taskProgress = new DialogProgressPanel();
        }
        return taskProgress;     
    }
    
    public void setTaskProgressPanelVisible(final boolean visible) {
    	final TaskProgressPanel panel = getTaskProgressPanel();
    	    	
    	//show/hide the progress bar
    	panel.setProgressInfoVisible(visible);
    	
    	//show/hide the current task label, respecting the taskLabelVisible property
    	panel.setTaskLabelVisible(visible && taskLabelVisible);
    	
    	//always hide the details panel
    	setDetailsTabVisible(false);
    	
    	//Allow showing the hide/show details button that's used to provide the
    	//progress details (failure messages)
    	getToggleDetailsCommand().setVisible(visible);
    }
    
    @Override
    protected void onAboutToShow() {
        if(runOnShow) {
            run();
        }
    }
    
    public void run() {
        // run can be called without showing the dialog, so the controls and commands are built
        // first.
        if(!isControlCreated()) {
            createDialog();
        }
        // Cancel stays disabled until preTaskStart enables it for a cancelable task.
        setCommandEnabled(getCancelCommand(), false);
        TaskProgressPanel taskProgress = getTaskProgressPanel();
        taskProgress.setTasks(tasks);
        taskProgress.setPerTaskProgress(perTaskProgress);
        
        taskProgress.start();        
    }
    
    protected JComponent createDialogContentPane() {
        TaskProgressPanel taskProgress = getTaskProgressPanel();
        // With this class's two command members this is always true, and the panel is given the
        // commands so it can lay out the buttons itself.
        if(isButtonFlowY()) {
            taskProgress.initComponents(getCommandGroupMembers());            
        } else {
            taskProgress.initComponents(null);
        }
        return taskProgress;
    }
    
    @Override
    protected void addDialogComponents() {
        // In that case the panel, which already holds the buttons, replaces the default content
        // and button layout.
        if(isButtonFlowY()) {
            JComponent contentPane = createDialogContentPane();
            GuiStandardUtils.attachDialogBorder(contentPane);
            getDialogContentPane().add(contentPane);
        } else {
            super.addDialogComponents();
        }
    }
    
    protected boolean isButtonFlowY() {
        if(getCommandGroupMembers().length == 0) {
            return false;
        } else {
            return true;
        }
    }
    
    @Override
    protected void onWindowActivated() {
        super.onWindowActivated();
        // Setting the current preferred size back explicitly fixes it as the base that
        // setDetailsTabVisible later adjusts.
        Dimension size = getDialog().getPreferredSize();
        getDialog().setPreferredSize(size);
    }
    
    @Override
    protected String getFinishCommandId() {
        return getToggleDetailsCommandId();
    }
    
    protected String getToggleDetailsCommandId() {
        return "Button_Details_Collapsed";
    }
    
    protected final AbstractCommand getToggleDetailsCommand() {
        return getFinishCommand();
    }
    
    @Override
    protected AbstractCommand[] getCommandGroupMembers() {
        return new AbstractCommand[] { getCancelCommand(), getToggleDetailsCommand() }; 
    }
    
    @Override
    protected final void onCancel() {
        // Cancel and window close both go through onClose.
        onClose();
    }
    
    protected void onClose() {
        // While Cancel is disabled, closing does nothing. This covers a non-cancelable task and
        // the time before the first task starts. An enabled Cancel cancels the running task, or
        // closes the dialog once no task is running.
        if(getCancelCommand().isEnabled()) {
            if(currentTask != null) {
                currentTask.cancel();
            } else {
                super.onCancel();
            }
        }
    }
    
    @Override
    protected final boolean onFinish() {
        // null never equals the panel's current Boolean, so the update below always runs. The
        // button label then follows the state the panel reports.
        setDetailsTabVisible(null);
        // returning false keeps the window open, so that users can
        // view the error details
        return false;
    }

    public void addDetailsTab(String tab, JComponent component) {
        getTaskProgressPanel().addDetailsTab(tab, component);
    }
    
    public void setDetailsTab(String tab) {
        getTaskProgressPanel().setDetailsTab(tab);
    }
    
    public void removeDetailsTab(String tab) {
        getTaskProgressPanel().removeDetailsTab(tab);
    }
    
    public void setDetailsTabVisible(final Boolean visible) {
        // Posted to the event queue so it can be called from task callbacks and from
        // setTaskProgressPanelVisible alike.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TaskProgressPanel taskProgress = getTaskProgressPanel();
                if (!taskProgress.isDetailsTabVisible().equals(visible)) {
                    // Record the preferred size of the dialog before making the
                    // change.
                    Dimension size = getDialog().getPreferredSize();
                    int initialHeight = taskProgress.getPreferredSize().height;
                    taskProgress.setDetailsTabVisible(visible);
                    int finalHeight = taskProgress.getPreferredSize().height;
                    // Change the preferred size of the dialog by the amount
                    // that the preferred
                    // size of the task panel changed.
                    size.height += (finalHeight - initialHeight);
                    // Make the updated size the new preferred size of the
                    // dialog.
                    getDialog().setPreferredSize(size);
                    // The preferred size of the task panel has changed but the
                    // dialog will often
                    // not change size post visibility toggle since you can't
                    // shrink a component
                    // smaller than its minimum size. Repack the dialog to see
                    // the changes.
                    getDialog().pack();
                    if (taskProgress.isDetailsTabVisible()) {
                        getFinishCommand().setLabel(getMessage("Button_Details_Expanded.label"));
                    } else {
                        getFinishCommand().setLabel(getMessage("Button_Details_Collapsed.label"));
                    }
                }
            }
        });
    }
    
    public void setPerTaskProgress(boolean perTaskProgress) {
    	getTaskProgressPanel().setPerTaskProgress(perTaskProgress);
        // The field is kept as well because run passes it to the panel again before starting.
        this.perTaskProgress = perTaskProgress;    	
    }
    
    public void setTaskLabelVisible(boolean taskLabelVisible) {
    	getTaskProgressPanel().setTaskLabelVisible(taskLabelVisible);
        // The field is kept for setTaskProgressPanelVisible, which shows the label only when this
        // is also true.
        this.taskLabelVisible = taskLabelVisible;
    }
    public Task getCurrentTask() {
        return currentTask;
    }
    
    /**
     * Panel whose callbacks drive the Cancel/Close button and track the current task.
     */
    private class DialogProgressPanel extends TaskProgressPanel {
        
        public DialogProgressPanel() {
		    setTaskLabelVisible(TaskProgressDialog.this.taskLabelVisible);
        }
        
        @Override
        protected void preWorkerStart() {
            getCancelCommand().setLabel(getMessage("Button_Cancel.label"));
            // Disabled until the first task reports whether it can be canceled.
            setCommandEnabled(getCancelCommand(), false);
            preStart();
        }

        @Override
        protected void postWorkerComplete() {
            postDone();
            // Once all work is done, the button reads Close and is enabled. With no current task,
            // onClose then closes the dialog.
            getCancelCommand().setLabel(getMessage("Button_Close.label"));
            setCommandEnabled(getCancelCommand(), true);
        }

        @Override
        protected void preTaskStart(Task task) {
            currentTask = task;
            if(task.isCancelable()) {
                setCommandEnabled(getCancelCommand(), true);
            } else {
                setCommandEnabled(getCancelCommand(), false);
            }
        }

        @Override
        protected void postTaskCompleted(Task task) {
            currentTask = null;
        }
        
        @Override
        public void postTaskFailed(Task task) {
        	// A failure switches to the errors tab and expands the details.
        	dialog.setDetailsTab(getMessage("TaskProgressPanel.errorsTab.label"));
        	dialog.setDetailsTabVisible(true);
            currentTask = null;
        }
        
        @Override
        public void postTaskCanceled(Task task) {
            currentTask = null;
        }
        
    }

}
