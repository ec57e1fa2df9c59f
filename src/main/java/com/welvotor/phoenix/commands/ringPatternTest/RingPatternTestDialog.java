/*
 * Lets the user pick a telephone line and run or stop a ring pattern test on it. The list of lines
 * is the dialog's model, filled through the telephone lines settings loader and shown in a combo
 * box, and one button toggles between starting and stopping. Starting builds an asynchronous
 * command for the chosen line and box. It clears the graph and details views and registers them,
 * plus a timeout watcher, as observers of that command, so its sequence events drive both views.
 */
package com.welvotor.phoenix.commands.ringPatternTest;

import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.TelephoneLinesAudioSettingsLoader;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;

public class RingPatternTestDialog extends LoadableApplicationDialog<ObjectListHolder<PSTN>> {

	private static Log logger = LogFactory.getLog(RingPatternTestDialog.class);
	/**
	 * Filled by MessageFormat with the line id and box id; for id 2 and box 1 it gives
	 * /db/PSTN[2]/box[1]/checkRingPatternAsynchCommand.
	 */
	private static final String RING_TEST_TEMPLATE = "/db/PSTN[{0}]/box[{1}]/checkRingPatternAsynchCommand";

	private RingPatternTestGraph graph;
	private RingPatternTestDetails details;
	private CommunicationManager communicationManager;
	private ObjectListHolder<PSTN> lines = new ObjectListHolder<PSTN>();
	private TelephoneLinesAudioSettingsLoader loader = new TelephoneLinesAudioSettingsLoader();

	private JComboBox linesCombo;
	/**
	 * True between a start click and the matching stop, whether that stop comes from the user or
	 * from a timeout event; it picks the branch runAction takes.
	 */
	private boolean running = false;
	private JButton runBtn;

	public RingPatternTestDialog(CommunicationManager communicationManager) {
		super("RingPatternTestDialog.title", 540, 287);
		this.communicationManager = communicationManager;
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[] { getCancelCommand() };
	}

	@Override
	protected JComponent createForm() {
		JPanel panel = getComponentFactory().createPanel(new MigLayout("fill"));

		// PSTN selection combo
		this.linesCombo = getComponentFactory().createComboBox();
		// The combo gets the lines that are in the model when the form is built; the array is a
		// snapshot, so later changes to the list do not appear.
		linesCombo.setModel(new DefaultComboBoxModel<Object>(lines.getList().toArray()));
		linesCombo.setRenderer(new DisplayValueProviderListRenderer());
		panel.add(linesCombo);
		runBtn = getComponentFactory().createButton(getMessage("BUTTON_TEST_RING_PATTERN"));
		runBtn.addActionListener(this.runAction);
		panel.add(runBtn, "wrap");

		// Graph Panel
		this.graph = new RingPatternTestGraph();
		JScrollPane scrollPane = new JScrollPane(graph, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
		    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel.add(scrollPane, "h pref, span, growx, wrap");

		// Details Area
		this.details = new RingPatternTestDetails();
		panel.add(new JScrollPane(details), "span, h 100, growx");

		return panel;
	}

	private ActionListener runAction = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!running) {
				// Click the Run button
				PSTN line = (PSTN) linesCombo.getSelectedItem();
				if (line == null)
					return;

				running = true;
				runBtn.setText(getMessage("STOP"));

				AsyncCommandEntry cmd = new AsyncCommandEntry(MessageFormat.format(RING_TEST_TEMPLATE, line.getId(),
				    line.getBoxId()));

				// Both views are cleared before they are attached, so the new run shows none of an
				// earlier run's events.
				graph.reset();
				details.reset();

				cmd.addSequenceObserver(graph);
				cmd.addSequenceObserver(details);
				// On a TIMEOUT event this observer calls the listener again with a null event;
				// running is still true, so that call takes the stop branch and restores the
				// button text and the combo.
				cmd.addSequenceObserver(new AsyncSequenceObserver() {

					@Override
					public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
						if ("TIMEOUT".equalsIgnoreCase(seqEventData.trim())) {
							actionPerformed(null);
						}
					}
				});

				try {
					communicationManager.getDataManager().execute(cmd);
				} catch (TSDataAccessException ex) {
					logger.error("Failed to run Ring Test Command", ex);
				}
			} else {
				// Click the Stop button
				running = false;
				runBtn.setText(getMessage("BUTTON_TEST_RING_PATTERN"));

				// The combo is disabled while running, so this is the same line the test was
				// started on.
				PSTN line = (PSTN) linesCombo.getSelectedItem();

				// Stopping sends a command to the same path that started the test.
				AsyncCommandEntry cmd = new AsyncCommandEntry(MessageFormat.format(RING_TEST_TEMPLATE, line.getId(),
				    line.getBoxId()));
				try {
					communicationManager.getDataManager().execute(cmd);
				} catch (TSDataAccessException ex) {
					logger.error("Failed to stop Ring Test Command", ex);
				}
			}
			// Locks the line choice during a run and frees it again after a stop.
			linesCombo.setEnabled(!running);
		}
	};

	@Override
	protected AbstractModelLoader<ObjectListHolder<PSTN>> getLoader() {
		// The communication manager is handed to the loader each time the loader is requested.
		loader.setCommunicationManager(communicationManager);
		return loader;
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected ObjectListHolder<PSTN> getModelObject() {
		return lines;
	}

}
