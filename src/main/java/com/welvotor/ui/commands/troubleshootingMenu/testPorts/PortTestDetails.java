/*
 * Shows a scrolling, white, top-to-bottom list of port test messages, one label per message, each
 * prefixed with the name of the running task. As a TaskListener it records the task that last
 * reported RUNNING. It turns error, warning and info callbacks into labels with a matching icon
 * and color after stripping HTML tags. Every change to the panel is queued with
 * SwingUtilities.invokeLater, so callers may use it from any thread and labels appear in call
 * order.
 */
package com.welvotor.ui.commands.troubleshootingMenu.testPorts;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PortTestDetails extends JPanel implements TaskListener {

	private static final MessageFormat MESSAGE_FORMAT = new MessageFormat("{0}: {1}");

	private static final Color SUCCESS_COLOR = new Color(255);
	private static final Color WARNING_COLOR = new Color(32639);
	private static final Color ERROR_COLOR = Color.RED;

	private static final Icon SUCCESS_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/checkIcon.png"));
	private static final Icon WARNING_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/error2.png"));
	private static final Icon ERROR_ICON = new ImageIcon(PortTestStatus.class.getResource("/images/icons/cross.png"));

	private JPanel innerPanel;

	/**
	 * Set by statusChange when a task reports RUNNING and never cleared, so messages that arrive
	 * after a task ends still carry its name; before any task runs, the name shown is ?.
	 */
	private Task runningTask = null;

	public PortTestDetails() {
		innerPanel = new JPanel();
		setLayout(new BorderLayout());
		add(new JScrollPane(innerPanel), BorderLayout.CENTER);
		innerPanel.setLayout(new MigLayout("flowy"));
		innerPanel.setBackground(new Color(Color.WHITE.getRGB()));
	}

	public void addSuccess(String msg) {
		String testName = (runningTask == null ? "?" : runningTask.getName());
		// With a running task named Internet and msg done, this adds the label Internet: done.
		add(SUCCESS_ICON, SUCCESS_COLOR, MESSAGE_FORMAT.format(new String[] {testName, msg}));
	}

	private void add(final Icon icon, final Color color, final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JLabel label = null;

				// Info messages pass a null icon when the reply was not a success, which gives a
				// text-only label.
				if(icon != null) {
					label = new JLabel(msg, icon, SwingConstants.LEADING);
				} else {
					label = new JLabel(msg);
				}

				if(color != null) {
					label.setForeground(color);
				}

				innerPanel.add(label);
				// revalidate lets the layout pick up the new label; clear instead repaints after
				// removeAll so the removed labels disappear from screen.
				innerPanel.revalidate();

			}
		});
	}

	public void clear() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				innerPanel.removeAll();
				innerPanel.repaint();
			}
		});
	}

	@Override
	public void appendError(String msg) {
		String testName = (runningTask == null ? "?" : runningTask.getName());
		// Turns <br> into spaces before the pattern removes everything else between angle
		// brackets, so Line one<br><b>bad</b> becomes Line one bad.
		String post = msg.replace("<br>", " ");
		post = post.replaceAll("<.*?>", "");
		add(ERROR_ICON, ERROR_COLOR, MESSAGE_FORMAT.format(new String[] {testName, post}));
	}

	@Override
	public void appendWarning(String msg) {
		String testName = (runningTask == null ? "?" : runningTask.getName());
		String post = msg.replace("<br>", " ");
		post = post.replaceAll("<.*?>", "");
		add(WARNING_ICON, WARNING_COLOR, MESSAGE_FORMAT.format(new String[] {testName, post}));
	}

	@Override
	public void appendInfo(String msg) {
		String testName = (runningTask == null ? "?" : runningTask.getName());
		Icon icon = null;
		// The success icon appears only when the running task is a PortTestTask whose stored
		// response passes its own isSuccessResponse check. Info from other tasks gets no icon, and
		// info labels always keep the default color.
		if(runningTask != null && runningTask instanceof PortTestTask) {
			PortTestTask test = (PortTestTask)runningTask;
			icon = test.isSuccessResponse(test.getResponse()) ? SUCCESS_ICON : null;
		}
		String post = msg.replace("<br>", " ");
		post = post.replaceAll("<.*?>", "");
		add(icon, null, MESSAGE_FORMAT.format(new String[] {testName, post}));
	}

	@Override
	public void appendTask(Task newTask) {}

	@Override
	public void insertTask(Task newTask) {}

	@Override
	public void progressUpdate(long current, long total) {}

	@Override
	public void statusChange(Task.TaskStatus status, Task task) {
		if(status == Task.TaskStatus.RUNNING) {
			runningTask = task;
		}
	}

}
