/*
 * Dialog that runs a ring pattern test on a chosen connected PSTN line. The inner form offers a
 * combo box of connected lines, a toggle button backed by RunCommand, a graph and a details log.
 * RunCommand starts an asynchronous device command for the selected line and registers the graph
 * and log as observers of its sequence events. On a second press, or on timeout, it sends the same
 * command again to stop the test. isRingCommandRunning lets the close action stop a test that is
 * still running.
 */
package com.welvotor.ui.commands.ringPatternTest;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.model.PSTN;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class RingPatternTestDialog extends LoadingDialog {

	/**
	 * RunCommand sets and clears this flag so that onCancel can tell whether a test is still
	 * active.
	 */
	private boolean isRingCommandRunning = false;

	public RingPatternTestDialog() {
		super("RingPatternTestDialog.title", 540, 287);
	}

	@Override
	protected void onCancel() {
		// Closing during a test first sends the stop request through a RunCommand created in the
		// running state; that instance has no graph or log, and the stop branch does not use them.
		if (isRingCommandRunning) {
			RunCommand closerunning = new RunCommand(true);
			closerunning.doExecuteCommand();
		}
		super.onCancel();
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[] { getCancelCommand(), };
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		// The form model wraps the database object; "selected" is added as an extra PSTN-typed
		// value model that holds the combo box choice.
		ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb());
		FormHelper.addValueModelToFormModel(formModel, "selected", PSTN.class);
		return formModel;
	}

	@Override
	protected Form createForm() {
		return new RingPatternTestForm(getFormModel());
	}

	private class RunCommand extends ActionCommand {

		/**
		 * Path of the asynchronous ring check command, where {0} is the PSTN id and {1} the box
		 * id; for example, PSTN 2 on box 1 gives /db/PSTN[2]/box[1]/checkRingPatternAsynchCommand.
		 */
		private static final String RING_TEST_TEMPLATE = "/db/PSTN[{0}]/box[{1}]/checkRingPatternAsynchCommand";

		private final Log logger = LogFactory.getLog(RingPatternTestDialog.class);
		private final RingPatternTestGraph graph;
		private final RingPatternTestDetails details;
		/**
		 * This instance's own toggle state: each execution flips it, and the same command path
		 * both starts and stops the test.
		 */
		private boolean running = false;

		public RunCommand(RingPatternTestGraph graph, RingPatternTestDetails details) {
			super();
			this.graph = graph;
			this.details = details;
		}

		/**
		 * Builds an instance that only stops a test, because passing true sends it straight to the
		 * stop branch.
		 */
		public RunCommand(boolean running) {
			super();
			this.running = running;
			graph = null;
			details = null;
		}

		@Override
		protected void doExecuteCommand() {

			if (!running) {
				PSTN line = (PSTN) getValue("selected");
				// Nothing happens until a line has been chosen.
				if (line == null) {
					return;
				}

				setLabel(getMessage("STOP"));
				AsyncCommandEntry cmd = new AsyncCommandEntry(MessageFormat.format(RING_TEST_TEMPLATE, line.getPstnId(),
						line.getBoxId()));
				// Both views are cleared before the observers are attached, so output from a
				// previous run does not mix in.
				graph.reset();
				details.reset();
				cmd.addSequenceObserver(graph);
				cmd.addSequenceObserver(details);
				// On a TIMEOUT event this observer calls doExecuteCommand again, which takes the
				// stop branch once running has been set.
				cmd.addSequenceObserver(new AsyncSequenceObserver() {
					public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData)
					{
						if ("TIMEOUT".equalsIgnoreCase(seqEventData.trim())) {
							doExecuteCommand();
						}
					}
				});
				try {
					getDataManager().execute(cmd);
					// The state flags change only after execute succeeds; a failed start is logged
					// and leaves both flags false.
					running = true;
					isRingCommandRunning = true;
				} catch (TSDataAccessException e1) {
					logger.error("Failed to run Ring Test Command", e1);
				}
			} else {
				// Stopping sends the same command path again for the current selection; it does
				// not reuse the entry that started the test.
				setLabel(getMessage("BUTTON_TEST_RING_PATTERN"));
				PSTN line = (PSTN) getValue("selected");
				AsyncCommandEntry cmd = new AsyncCommandEntry(MessageFormat.format(RING_TEST_TEMPLATE, line.getPstnId(),
						line.getBoxId()));
				try {
					getDataManager().execute(cmd);
					isRingCommandRunning = false;
					running = false;
				} catch (TSDataAccessException e1) {
					logger.error("Failed to stop Ring Test Command", e1);
				}
			}

			// The line chooser is locked while a test runs, so the stop request targets the same
			// line that was started.
			getFormModel().getFieldMetadata("selected").setEnabled(!running);

		}
	}

	private class RingPatternTestForm extends PhoenixForm {

		public RingPatternTestForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill", "", "[][grow][]");

			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", getValueModel("allPSTNs"));
			context.put("renderer", new TranslatedListRenderer());
			// Only PSTNs whose isConnected property equals true appear in the combo box, and
			// invalid selections are not allowed.
			context.put("filter", new PropertyEqualsConstraint("isConnected", true));
			context.put("ALLOW_INVALID_SELECTIONS_KEY", false);
			Binding binding = bindingFactory.createBinding(JComboBox.class, "selected", context);
			builder.addSingle(binding, "h pref!");

			RingPatternTestGraph graph = new RingPatternTestGraph();
			RingPatternTestDetails details = new RingPatternTestDetails();
			// The graph and log are created per form and handed both to the layout and to
			// RunCommand, which attaches them as observers on each start.
			AbstractCommand runCmd = new RunCommand(graph, details);
			runCmd.setLabel(getMessage("BUTTON_TEST_RING_PATTERN"));
			builder.add(runCmd.createButton(), "wmin button, pushx");
			builder.row();

			builder.addInScrollPane(graph, "h pref, spanx, grow");
			builder.row();
			// The log is fixed at 100 pixels high, and the graph takes the remaining space.
			builder.addInScrollPane(details, "h 100!, spanx, growx");

			return builder.getForm();
		}
	}
}
