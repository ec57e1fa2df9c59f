/*
 * Dialog for calibrating PSTN lines: a form lets the user select connected lines, and finishing
 * swaps a CardLayout from the form card to a task-progress card that runs one CalibrateLineTask
 * per selected line. The anonymous TaskProgressPanel drives the buttons: it disables Cancel and
 * hides Finish while the worker starts. It then enables Cancel per task according to
 * cancelability, and relabels it Close when done. currentTask, set and cleared by the panel's task
 * callbacks, lets onCancel choose between cancelling the running task and closing the dialog.
 */
package com.welvotor.ui.commands.calibrateLines;

import com.welvotor.model.PSTN;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskProgressPanel;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class OptimizedCalibrateDialog extends LoadingDialog {
	private static final String FORM_PANEL = "FORM_PANEL";
	private static final String TASK_PANEL = "TASK_PANEL";
	
	private CardLayout cardLayout = new CardLayout();
	/**
	 * Holds two cards, FORM_PANEL with the form content and TASK_PANEL with the progress panel;
	 * only one is shown at a time.
	 */
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);
	/**
	 * Non-null only while a task runs; the panel's pre- and post-task hooks keep it current.
	 */
	private Task currentTask = null;
	
	private TaskProgressPanel taskPanel = new TaskProgressPanel() {
		protected void preWorkerStart() {
			getCancelCommand().setLabel(getMessage("Button_Cancel.label"));
			getCancelCommand().setEnabled(false);
			getFinishCommand().setVisible(false);
		}

		protected void postWorkerComplete() {
			getCancelCommand().setLabel(getMessage("Button_Close.label"));
			getCancelCommand().setEnabled(true);
			
			// If the run was cancelled the dialog closes itself once the worker finishes;
			// otherwise it stays open with Close enabled.
			if (isTaskCanceled()) {
				dispose();
			}
		}

		@Override
		protected void preTaskStart(Task task) {
			currentTask = task;
			
			if (task.isCancelable()) {
				getCancelCommand().setEnabled(true);
			} else {
				getCancelCommand().setEnabled(false);
			}
		}

		@Override
		protected void postTaskCompleted(Task task) {
			currentTask = null;
		}

		@Override
		public void postTaskFailed(Task task) {
			currentTask = null;
		}

		@Override
		public void postTaskCanceled(Task task) {
			currentTask = null;
		}
	};
	
	public OptimizedCalibrateDialog(ActionCommand callingCommand) {
		super(callingCommand, 350, 300);
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb(), "OptimizedCalibrateForm");
		// Seeds "selected" with an empty list so the list binding and the not-empty rule have a
		// value before any choice is made.
		FormHelper.addValueModelToFormModel(formModel, "selected", new ArrayList());
		
		return formModel;
	}

	@Override
	protected JComponent createDialogContentPane() {
		// The form card is added first, and CardLayout shows the first added component until
		// onFinish switches to TASK_PANEL.
		cardPanel.add(super.createDialogContentPane(), FORM_PANEL);
		
		taskPanel.initComponents(null);
		taskPanel.setDetailsTabVisible(true);
		cardPanel.add(taskPanel, TASK_PANEL);
		
		return cardPanel;
	}

	@Override
	protected Form createForm() {
		return new OptimizedCalibrateForm(getFormModel());
	}
	
	@Override
	protected void onCancel() {
		// A disabled Cancel is ignored, so nothing happens while the worker starts or while a
		// non-cancelable task runs.
		if (getCancelCommand().isEnabled()) {
			if (currentTask != null) {
				currentTask.cancel();
			} else {
				super.onCancel();
			}
		}
	}

	@Override
	public boolean onFinish() {
		// Tasks run in selection order; the last one carries CompletedTask as its extra task, so a
		// closing entry follows the final line.
		if (super.onFinish()) {
			ArrayList<Task> tasks = new ArrayList<Task>();
			CalibrateLineTask lastTask = null;
			
			@SuppressWarnings("unchecked")
			List<PSTN> selected = (List)getValue("selected");
			
			for (PSTN pstn : selected) {
				lastTask = new CalibrateLineTask(pstn, getCommunicationManager());
				tasks.add(lastTask);
			}
			
			lastTask.setExtraTask(new CompletedTask());
			
			taskPanel.setTasks(tasks);
			
			cardLayout.show(cardPanel, TASK_PANEL);
			taskPanel.start();
		}
		
		// The dialog stays open to show the calibration progress
		return false;
	}
	
	/**
	 * Closing step of a run: its name and status both follow taskPanel.isTaskFailed, so a run the
	 * panel marks as failed ends with a FAILED entry and the error message.
	 */
	private class CompletedTask extends Task {
		public String getName() {
			if (taskPanel.isTaskFailed()) {
				return getMessage("CalibrateLineTask.allComplete.error");
			}
			
			return getMessage("CalibrateLineTask.allComplete.label");
		}
		
		public TaskStatus process() {
			if (taskPanel.isTaskFailed()) {
				return TaskStatus.FAILED;
			}
			
			return TaskStatus.DONE;
		}
	}

	@Override
	protected String getFinishCommandId() {
		// Command id for the finish button, which starts the calibration instead of closing the
		// dialog.
		return "Button_RunCalibration";
	}

	private class OptimizedCalibrateForm extends PhoenixForm {
		public OptimizedCalibrateForm(FormModel formModel) {
			super(formModel);
			
			addValidation(new NotEmptyConstraint("selected"));
		}

		@SuppressWarnings("unchecked")
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill", "", "[][grow]");
			
			Map context = new HashMap();
			
			// Appends the translated Button_Optimized text in parentheses after the name of each
			// PSTN whose getIsCalibrated is true; other values render unchanged.
			ListCellRenderer renderer = new TranslatedCheckBoxListRender() {
				@Override
				protected String getTextValue(Object value) {
					String str = super.getTextValue(value);
					
					if ((value instanceof PSTN) && ((PSTN)value).getIsCalibrated()) {
					    str += " (" + getMessage("Button_Optimized.label") + ")";
					}
					
					return str;
				}
			};

			// The list offers allPSTNs sorted by translated text and drops any PSTN whose
			// isConnected is not true. It uses a ToggleListSelectionModel with mouse-motion
			// selection disabled, and its selection is written to "selected".
			context.put("comparator", new TranslatedValueComparator());
			context.put("selectableItems", getValueModel("allPSTNs"));
			context.put("renderer", renderer);
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			context.put("filter", new PropertyEqualsConstraint("isConnected", true));
			
			Binding binding = bindingFactory.createBinding(JList.class, "selected", context);

			builder.addInScrollPane(binding, "wrap", "growx, growy");
			
			return builder.getForm();
		}
	}
}
