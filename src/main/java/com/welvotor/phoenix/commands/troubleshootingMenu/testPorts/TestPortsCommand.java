/*
 * Opens a loadable dialog that runs port tests on a background thread and shows the results. The
 * loader fills the tests holder, and postLoad gives the TaskWorker a copy of that list. Run
 * commits the form, resets each test and starts the worker thread. The worker's hooks set the
 * running flag, lock the checkboxes and swap the Run and Stop buttons. currentTask records the
 * task in progress so that Stop and Close can cancel it. The command is enabled only in the SYSTEM
 * state.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskWorker;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class TestPortsCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {

		new LoadableApplicationDialog<ObjectListHolder<PortTestTask>>("testPortsCommand.label", 808, 450) {
			
			ObjectListHolder<PortTestTask> tests = new ObjectListHolder<PortTestTask>();
			private PortTestTaskLoader loader = new PortTestTaskLoader();
			PortTestTaskForm form = new PortTestTaskForm(tests);
			// Both fields are written by the worker hooks and read by the Stop and Close commands.
			Task currentTask = null; 
			boolean running = false;
			PortTestDetails details;

			TaskWorker taskWorker = new TaskWorker(){
				public void preTaskStart(Task t){
					currentTask = t;					
				}
				
				public void preWorkerStart(){
					running = true;
					form.setFieldsEnabled(false);					
					showCorrectButtons();									
				}
				
				public void postWorkerComplete(){					
					running = false;
					form.setFieldsEnabled(true);					
					showCorrectButtons();					
				}
			};

			// The details field is assigned in createForm, so this toggle relies on the form
			// having been created.
			private ActionCommand toggleDetailsCommand = new ActionCommand("Button_Details_Collapsed") {
				@Override
				protected void doExecuteCommand() {
					details.setVisible(!details.isVisible());
					if (details.isVisible()) {
						setLabel(getMessage("Button_Details_Expanded.label"));
					}
					else {
						setLabel(getMessage("Button_Details_Collapsed.label"));
					}
				}
			};
			
			private ActionCommand runTestsCommand = new ActionCommand("RunPortTestsCommand") {
				@Override
				protected void doExecuteCommand() {
					if (!running){
						// Disabling at once guards against a second click before preWorkerStart
						// sets running. showCorrectButtons enables the button again once the
						// worker completes.
						setEnabled(false);						
						// Committing pushes the current checkbox states into the tasks before the
						// worker reads them.
						commitAllForms();
						details.clear();
						
						// Every loaded test is reset, including unchecked ones.
						for (PortTestTask ptt: tests.getList()){
							ptt.reset();
						}						
						
						// The tests run on a new thread each time, so the dialog stays responsive
						// during a run.
						new Thread(taskWorker).start();
					}
				}
			};				
			
			private ActionCommand cancelTestsCommand = new ActionCommand("StopPortTestsCommand") {
				@Override
				protected void doExecuteCommand() {	
					// Nothing is cancelled until preTaskStart has recorded a task. The button
					// stays disabled until showCorrectButtons enables it again.
					if (running && currentTask != null){						
						setEnabled(false);
						currentTask.cancel();
					}
				}
			};						
			
			final void showCorrectButtons(){
				if (running){
					runTestsCommand.setVisible(false);
					cancelTestsCommand.setVisible(true);
					cancelTestsCommand.setEnabled(true);
				}else{
					cancelTestsCommand.setVisible(false);
					runTestsCommand.setVisible(true);
					runTestsCommand.setEnabled(true);
				}
			}
			
			@Override
			protected void postLoad() throws Exception {								
				// The tasks are copied into a List<Task> for the worker, so later changes to the
				// holder's list are not seen by it.
				List<Task> tasks = new ArrayList<Task>();
				tasks.addAll(tests.getList());
				taskWorker.setTasks(tasks);
			}
			
			@Override
			protected JComponent createForm() {
								
				MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, fill");
				addCommitableForm(form);
				
				builder.add(new FormBackedDialogPage(form).getControl(), "spanx, pushy, grow");
				builder.row();
				
				//Buttons
				getCommandConfigurer().configure(toggleDetailsCommand);
				getCommandConfigurer().configure(runTestsCommand);
				getCommandConfigurer().configure(cancelTestsCommand);
				// Stop starts hidden, and "hidemode 3" makes hidden buttons take no space, so Run
				// and Stop appear to share one slot.
				cancelTestsCommand.setVisible(false);

				builder.add(toggleDetailsCommand.createButton(), "pushx, right, wmin button, sgx1");
				builder.add(runTestsCommand.createButton(), "sgx1, hidemode 3");
				builder.add(cancelTestsCommand.createButton(), "sgx1, hidemode 3");
				
				/* detail panel */
				details = new PortTestDetails();
				details.setVisible(false);
				// The details panel is registered as the worker's listener here, before any run
				// can start.
				taskWorker.setTaskListener(details);				
				builder.add(details, "newline, h 40%!, spanx, grow, hidemode 3");				
											
				builder.addHelpBorder("PortTestForm.Panel1", "Help_MenuItem_TestFirewall");		
				
				return builder.getPanel();
				
			}

			@Override
			protected AbstractModelLoader<ObjectListHolder<PortTestTask>> getLoader() {
				// The communication manager is set again on each request, before the loader is
				// returned.
				loader.setCommunicationManager(getCommunicationManager());
				return loader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected ObjectListHolder<PortTestTask> getModelObject() {
				return tests;
			}
			
			@Override
            protected Object[] getCommandGroupMembers() {
                    return new AbstractCommand[] {
                                    getCancelCommand()
                    };
            }
			
            @Override
            protected String getCancelCommandId() {
                    return "Button_Close";
            }
            
            @Override
            protected void onCancel() {            	
                    // Closing cancels the running task first, so the worker does not keep testing
                    // after the dialog is gone.
                    if (running && currentTask != null){                            
                            currentTask.cancel();
                    }
                    
                    super.onCancel();
            }
		}.showDialog();
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		// Any state other than SYSTEM, including states the switch does not list, returns false.
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:			
			return false;
		case SYSTEM:
			return true;			
		}
		return false;
	}

}
