/*
 * A loading dialog lets the user tick connected lines and then runs one calibration task per
 * ticked line in a progress panel, which replaces the form inside the same CardLayout. onFinish
 * builds the task list, chains a final summary task onto the last calibration task, switches cards
 * and starts the panel. The anonymous progress panel records the running task in currentTask, so
 * onCancel can cancel that task instead of closing the dialog. When the worker ends, the panel
 * relabels the cancel button as Close.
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

	/**
	 * Shared by cardPanel and onFinish: the FORM_PANEL card shows first, and onFinish flips to
	 * TASK_PANEL.
	 */
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);
	/**
	 * Set in preTaskStart and cleared when a task completes, fails or is canceled; onCancel reads
	 * it to choose between cancelling the task and closing the dialog.
	 */
	private Task currentTask = null;
	private TaskProgressPanel taskPanel = new TaskProgressPanel() {
		@Override
		protected void preWorkerStart() {
			getCancelCommand().setLabel(OptimizedCalibrateDialog.this.getMessage("Button_Cancel.label"));
			// Cancel stays disabled until preTaskStart enables it for a cancelable task.
			getCancelCommand().setEnabled(false);	
			// Finish is hidden once the worker starts, and nothing in this dialog shows it again.
			getFinishCommand().setVisible(false);
		}
		@Override
		protected void postWorkerComplete() {
			getCancelCommand().setLabel(OptimizedCalibrateDialog.this.getMessage("Button_Close.label"));
			getCancelCommand().setEnabled(true);
			// After a user cancel the dialog closes itself once the worker stops; otherwise it
			// stays open with Close so the results can be read.
			if (isTaskCanceled()) {
				OptimizedCalibrateDialog.this.dispose();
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
		// "selected" starts as an empty list, so the form's NotEmptyConstraint rejects it until at
		// least one line is ticked.
		FormHelper.addValueModelToFormModel(formModel, "selected", new ArrayList<PSTN>());
		return formModel;
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		// Added first, so CardLayout shows the form before any calibration starts.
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
		// While a non-cancelable task runs, cancel is disabled and the request is ignored.
		if (getCancelCommand().isEnabled()) {
			if (currentTask != null) {
				currentTask.cancel();			
			} else {
				super.onCancel();
			}
		}
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public boolean onFinish() {
		// Example: ticking three lines creates three CalibrateLineTasks, and only the third one
		// carries the CompletedTask.
		if (super.onFinish()) {
			ArrayList<Task> tasks = new ArrayList<Task>();
			CalibrateLineTask lastTask = null;
			List<PSTN> selected = (List<PSTN>) getValue("selected");
			for (PSTN pstn : selected) {
				lastTask = new CalibrateLineTask(pstn, getCommunicationManager());
				tasks.add(lastTask);
			}
			// The summary task is attached to the last task only, so it runs once after every
			// calibration.
			lastTask.setExtraTask(new CompletedTask());
			taskPanel.setTasks(tasks);
			cardLayout.show(cardPanel, TASK_PANEL);
			taskPanel.start();
		}
		// Always returns false, so the dialog stays open and shows progress instead of closing.
		return false;
	}
	
	/**
	 * Reports the overall result from the panel's failed flag: the error label with FAILED when
	 * the panel reports a failed task, and the completion label with DONE otherwise.
	 */
	private class CompletedTask extends Task {
		@Override public String getName() {
			if (taskPanel.isTaskFailed()) {
				return getMessage("CalibrateLineTask.allComplete.error");
			} else {
				return getMessage("CalibrateLineTask.allComplete.label");
			}
		}
		@Override public TaskStatus process() {
			if (taskPanel.isTaskFailed()) {
				return TaskStatus.FAILED;
			} else {
				return TaskStatus.DONE;
			}
		}
	}

	private class OptimizedCalibrateForm extends PhoenixForm {
		public OptimizedCalibrateForm(FormModel formModel) {
			super(formModel);
			addValidation(new NotEmptyConstraint("selected"));
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill", "", "[][grow]");
			Map<Object, Object> context = new HashMap<Object, Object>();
			ListCellRenderer renderer = new TranslatedCheckBoxListRender() {
				@Override protected String getTextValue(Object value) {
					String str = super.getTextValue(value);
					if (value instanceof PSTN && ((PSTN)value).getIsCalibrated()) {
						str = str + " (" + OptimizedCalibrateForm.this.getMessage("Button_Optimized.label") + ")";
					}
					return str;
				}
			};
			context.put("comparator", new TranslatedValueComparator());				
			// Candidate lines come from the form model's "allPSTNs" value; the filter below keeps
			// only those whose isConnected is true.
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

	@Override
	protected String getFinishCommandId() {
		return "Button_RunCalibration";
	}

}
