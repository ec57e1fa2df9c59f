/*
 * Shows the telephone lines in a checkbox list, loads them and asks the device which are already
 * calibrated, and then runs one calibration task for each line the user keeps checked. After
 * loading, postLoad sorts each line into optimizedLines or the pre-checked selection. The form and
 * a task progress panel share a card panel, and pressing the finish button commits the form and
 * switches to the progress card. The panel's hooks track the running task in currentTask, which
 * onCancel uses to cancel that task rather than close the dialog.
 */
package com.welvotor.phoenix.commands.calibrateLines;

import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.TelephoneLinesAudioSettingsLoader;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskProgressPanel;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.CheckBoxListCellRender;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.awt.CardLayout;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class OptimizedCalibrateDialog extends LoadableApplicationDialog<ObjectListHolder<PSTN>>
{
	/**
	 * Filled with the line id and box id, so id 2 on box 1 gives
	 * "/db/PSTN[2]/box[1]/isLineCalibratedCommand", whose value is read as a boolean.
	 */
	private final static MessageFormat CALIBRATED_PATH = new MessageFormat(
		"/db/PSTN[{0}]/box[{1}]/isLineCalibratedCommand");

	private final static String FORM_PANEL = "FORM_PANEL";

	private final static String TASK_PANEL = "TASK_PANEL";

	private final CommunicationManager communicationManager;

	// our loader
	private TelephoneLinesAudioSettingsLoader loader = new TelephoneLinesAudioSettingsLoader();

	// our model
	private DualObjectListHolder<PSTN> model = new DualObjectListHolder<PSTN>();

	/**
	 * Lines found calibrated during postLoad; the list renderer uses it to add the optimized
	 * label.
	 */
	private List<PSTN> optimizedLines = new ArrayList<PSTN>();

	private CardLayout cardLayout = new CardLayout();

	/**
	 * Built from cardLayout in a field initializer, so cardLayout must stay declared above this
	 * field.
	 */
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

	/**
	 * Set while a task runs and cleared when it completes, fails or is cancelled, so onCancel
	 * knows whether there is something to cancel.
	 */
	private Task currentTask = null;

	private TaskProgressPanel taskPanel = new TaskProgressPanel()
	{
		@Override
		protected void preWorkerStart()
		{
			// While the worker runs, the cancel button keeps its cancel label and stays disabled
			// until preTaskStart enables it for a cancelable task; the finish button is hidden so
			// calibration cannot be started twice.
			getCancelCommand().setLabel(getMessage("Button_Cancel.label"));
			getCancelCommand().setEnabled(false);
			getFinishCommand().setVisible(false);
		}

		@Override
		protected void postWorkerComplete()
		{
			// The same button becomes Close once all tasks end, and a cancelled run closes the
			// dialog at once.
			getCancelCommand().setLabel(getMessage("Button_Close.label"));
			getCancelCommand().setEnabled(true);
			if (isTaskCanceled())
			{
				dispose();
			}
		}

		@Override
		protected void preTaskStart(Task task)
		{
			currentTask = task;
			// Only cancelable tasks let the user press cancel; for other tasks the button stays
			// disabled, so onCancel does nothing.
			if (task.isCancelable())
			{
				getCancelCommand().setEnabled(true);
			}
			else
			{
				getCancelCommand().setEnabled(false);
			}
		}

		@Override
		protected void postTaskCompleted(Task task)
		{
			currentTask = null;
		}

		@Override
		public void postTaskFailed(Task task)
		{
			currentTask = null;
		}

		@Override
		public void postTaskCanceled(Task task)
		{
			currentTask = null;
		}

	};

	public OptimizedCalibrateDialog(ActionCommand callingCommand, CommunicationManager communicationManager)
	{
		super(callingCommand, 350, 300);
		this.communicationManager = communicationManager;
		loader.setCommunicationManager(communicationManager);
	}

	@Override
	protected void postLoad() throws Exception
	{
		DataAccessType<Boolean> type = DataAccessType.BOOLEAN;

		// Each line reported calibrated goes to optimizedLines and starts unchecked; every other
		// line starts checked in the selection.
		for (PSTN pstn : model.getList())
		{
			Object[] args =
				{ pstn.getId(), pstn.getBoxId() };
			CommandEntry entry = new CommandEntry(CALIBRATED_PATH.format(args));
			getDataManager().execute(entry);
			String str = entry.getValue();
			if (type.translateValueForModel(null, str))
			{
				optimizedLines.add(pstn);
			}
			else
			{
				model.getSelected().add(pstn);
			}
		}
	}

	private DataManager getDataManager()
	{
		return communicationManager.getDataManager();
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#createForm()
	 */
	@Override
	protected JComponent createForm()
	{
		// The form is registered as commitable so that onFinish's commitAllForms copies the
		// checked lines into model.getSelected().
		AbstractForm form = new OptimizedCalibrateForm(model);
		addCommitableForm(form);
		cardPanel.add(form.getControl(), FORM_PANEL);

		// Both cards are added here; CardLayout shows the first card added, the form, until
		// onFinish switches to the task card.
		taskPanel.initComponents(null);
		taskPanel.setDetailsTabVisible(true);
		cardPanel.add(taskPanel, TASK_PANEL);

		return cardPanel;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#onCancel()
	 */
	@Override
	protected void onCancel()
	{
		// A disabled cancel button (a non-cancelable task is running) makes this a no-op;
		// otherwise it cancels the running task if one exists, or closes the dialog.
		if (getCancelCommand().isEnabled())
		{
			if (currentTask != null)
			{
				currentTask.cancel();
			}
			else
			{
				super.onCancel();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#onFinish()
	 */
	@Override
	public boolean onFinish()
	{
		if (canClose())
		{
			commitAllForms();
			// One CalibrateLineTask per checked line, in selection order, with a CompletedTask
			// attached to the last one as its extra task.
			ArrayList<Task> tasks = new ArrayList<Task>();
			// Use a list with a part task lister and listen to when the last one is finished or canceled
			CalibrateLineTask lastTask = null;
			for (PSTN pstn : model.getSelected())
			{
				lastTask = new CalibrateLineTask(pstn, communicationManager);
				tasks.add(lastTask);
			}
			lastTask.setExtraTask(new CompletedTask());
			this.taskPanel.setTasks(tasks);
			cardLayout.show(cardPanel, TASK_PANEL);

			this.taskPanel.start();
		}
		// Returning false keeps the dialog open while the tasks run; it is closed later through
		// the cancel button, which by then reads Close.
		return false;
	}

	/**
	 * Summary step that runs after the last calibration and reports FAILED if the task panel
	 * recorded any failed task, or DONE otherwise, with a matching message as its name.
	 */
	private class CompletedTask extends Task
	{

		@Override
		public String getName()
		{
			if (taskPanel.isTaskFailed())
			{
				return getMessage("CalibrateLineTask.allComplete.error");
			}
			return getMessage("CalibrateLineTask.allComplete.label");
		}

		@Override
		public TaskStatus process()
		{
			if (taskPanel.isTaskFailed())
			{
				return TaskStatus.FAILED;
			}
			return TaskStatus.DONE;
		}

	}

	@Override
	protected String getFinishCommandId()
	{
		return "Button_RunCalibration";
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getChangeSetProvider()
	 */
	@Override
	protected ChangeSetProvider getChangeSetProvider()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getLoader()
	 */
	@Override
	protected AbstractModelLoader<ObjectListHolder<PSTN>> getLoader()
	{
		return loader;
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getModelObject()
	 */
	@Override
	protected ObjectListHolder<PSTN> getModelObject()
	{
		return model;
	}

	/**
	 * The form for this dialog.
	 * 
	 */
	private class OptimizedCalibrateForm extends AbstractPhoenixForm
	{

		/**
		 * Creates a new {@link OptimizedCalibrateForm} instance.
		 * 
		 * @param lines the selection model.
		 */
		public OptimizedCalibrateForm(DualObjectListHolder<PSTN> lines)
		{
			super(FormModelHelper.createFormModel(lines, "OptimizedCalibrateForm"));
		}

		/*
		 * (non-Javadoc)
		 * @see org.springframework.richclient.form.AbstractForm#createFormControl()
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected JComponent createFormControl()
		{
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

			// Layout with no insets that fills the panel, with the second row growing so the
			// scrolled list takes the free height.
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill", "", "[][grow]");

			Map<String, Object> context = new HashMap<String, Object>();

			// The loaded line list supplies the choices, while the binding below writes the
			// checked items to the "selected" property.
			context.put("selectableItems", getValueModel("list"));

			Binding binding = bindingFactory.createBinding(JList.class, "selected", context);

			JList list = (JList) binding.getControl();

			FormHelper.renderAsCheckBoxList(list, true);

			list.setCellRenderer(new CheckBoxListCellRender(true)
			{
				/*
				 * (non-Javadoc)
				 * @see
				 * com.welvotor.phoenix.common.ui.CheckBoxListCellRender#getDisplayValue(java.lang.Object)
				 */
				@Override
				protected String getDisplayValue(Object value)
				{
					String str = super.getDisplayValue(value);
					if (optimizedLines.contains(value))
					{
						// A line already calibrated at load time shows its normal text followed by
						// the optimized label in parentheses.
						str += " (" + getMessage("Button_Optimized.label") + ")";
					}
					return str;
				}
			});

			builder.addInScrollPane(binding, "wrap", "growx, growy");

			return builder.getForm();
		}
	}

	/**
	 * Dual list model for object lists.
	 * 
	 * @param <T> the item type.
	 * 
	 */
	public static class DualObjectListHolder<T> extends ObjectListHolder<T> implements ValidationRulesProvider
	{
		private List<T> selected = new ArrayList<T>();

		/*
		 * (non-Javadoc)
		 * @see com.welvotor.phoenix.model.ValidationRulesProvider#getValidationRules()
		 */
		@Override
		public RulesSource getValidationRules()
		{
			DefaultRulesSource source = new DefaultRulesSource();
			Rules rules = new Rules(this.getClass());
			rules.add(new NotEmptyConstraint("selected"));
			source.addRules(rules);

			return source;
		}

		/**
		 * Returns the selected.
		 * 
		 * @return the selectedList
		 */
		public List<T> getSelected()
		{
			return selected;
		}

		/**
		 * Sets the selected.
		 * 
		 * @param selected the selectedList to set
		 */
		public void setSelected(List<T> selected)
		{
			this.selected = selected;
		}
	}

}
