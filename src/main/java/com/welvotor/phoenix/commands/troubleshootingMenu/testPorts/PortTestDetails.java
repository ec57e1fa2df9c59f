/*
 * Swing panel that listens to task events and shows each info, warning or error message as a
 * coloured, iconed label in a vertical, scrollable list. statusChange remembers the task that last
 * went RUNNING, and every message is prefixed with that task's name. Label creation is handed to
 * the event dispatch thread, so messages can come from worker threads.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PortTestDetails extends JPanel implements TaskListener {
	/**
	 * Builds "name: message", e.g. a task named Web with message SERVER_PORT_RX gives "Web:
	 * SERVER_PORT_RX".
	 */
	private static final MessageFormat MESSAGE_FORMAT = new MessageFormat("{0}: {1}");
	private static final Color SUCCESS_COLOR = new Color(0x0000ff);
	private static final Color WARNING_COLOR = new Color(0x007f7f);
	private static final Color ERROR_COLOR = Color.RED;
	private static final Icon SUCCESS_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/checkIcon.png"));
	private static final Icon WARNING_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/error2.png"));
	private static final Icon ERROR_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/cross.png"));

	private JPanel innerPanel;
	/**
	 * Only statusChange assigns this and nothing clears it, so messages after a task finishes
	 * still carry its name; "?" is used before any task has run.
	 */
	private Task runningTask = null;

	public PortTestDetails() {
		innerPanel = new JPanel();
		setLayout(new BorderLayout());
		add(new JScrollPane(innerPanel), BorderLayout.CENTER);
		innerPanel.setLayout(new MigLayout("flowy"));
		innerPanel.setBackground(new Color(0xFF, 0xFF, 0xFF));
	}

	public void addSuccess(String message) {
		String testName = runningTask == null ? "?" : runningTask.getName();
		add(SUCCESS_ICON, SUCCESS_COLOR, MESSAGE_FORMAT.format(new String[] { testName, message }));
	}

	private void add(final Icon icon, final Color color, final String msg) {
		// Queued with invokeLater, so labels appear in call order and are built on the event
		// dispatch thread whatever thread calls.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JLabel label = null;
				if (icon != null) {
					label = new JLabel(msg, icon, JLabel.LEADING);
				} else {
					label = new JLabel(msg);
				}
				if (color != null) {
					label.setForeground(color);
				}
				innerPanel.add(label);
				// Revalidate makes the flowy MigLayout place the new label below the previous
				// ones.
				innerPanel.revalidate();
			}
		});
	}

	public void clear() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				innerPanel.removeAll();
				// Repaint is requested so the area left by the removed labels is redrawn.
				innerPanel.repaint();
			}
		});
	}

	@Override
	public void appendError(String message) {
		String testName = runningTask == null ? "?" : runningTask.getName();
		add(ERROR_ICON, ERROR_COLOR, MESSAGE_FORMAT.format(new String[] { testName, message }));
	}

	@Override
	public void appendWarning(String message) {
		String testName = runningTask == null ? "?" : runningTask.getName();
		add(WARNING_ICON, WARNING_COLOR, MESSAGE_FORMAT.format(new String[] { testName, message }));
	}

	@Override
	public void appendInfo(String message) {
		String testName = runningTask == null ? "?" : runningTask.getName();
		Icon icon = null;
		// Info messages get the check icon only when the running port test's current response
		// counts as success; otherwise the label has no icon and the default colour.
		if ((runningTask != null) && (runningTask instanceof PortTestTask)) {
			PortTestTask test = (PortTestTask) runningTask;
			icon = test.isSuccessResponse(test.getResponse()) ? SUCCESS_ICON : null;
		}
		add(icon, null, MESSAGE_FORMAT.format(new String[] { testName, message }));
	}

	@Override
	public void appendTask(Task newTask) {
		// not concerned with these
	}

	@Override
	public void insertTask(Task newTask) {
		// not concerned with these
	}

	@Override
	public void progressUpdate(long current, long total) {
		// not concerned with these
	}

	@Override
	public void statusChange(Task.TaskStatus status, Task task) {
		// Other statuses are ignored, so the remembered task changes only when a new one starts
		// running.
		if (status == Task.TaskStatus.RUNNING) {
			runningTask = task;
		}
	}
}
