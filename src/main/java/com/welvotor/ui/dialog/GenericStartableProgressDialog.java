package com.welvotor.ui.dialog;

import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.factory.ComponentFactory;

/**
 * Dialog that runs a task on a worker thread when Finish is pressed, swapping the buttons for a
 * progress bar until the task returns.
 */
public class GenericStartableProgressDialog extends AbstractValidatedDialog {

	// The key of the message shown in the dialog content pane
	private String messageKey;
	private Runnable runnable;
	/**
	 * Set by Cancel even while the task runs; the task can poll isCanceled() to stop early.
	 */
	private boolean canceled = false;
	/**
	 * True from showProgressBar() to showButtonBar(); while true, Cancel does not close the
	 * dialog.
	 */
	private boolean running = false;

	// The names of cards
	private static final String BUTTON_CARD = "BUTTON_CARD";
	private static final String PROGRESS_CARD = "PROGRESS_CARD";

	public GenericStartableProgressDialog(Window owner, String title,
			String messageKey) {
		setTitle(getMessage(title));
		this.messageKey = messageKey;
		setResizable(false);
	}

	public GenericStartableProgressDialog(Window owner, String title,
			String messageKey, Runnable runnable) {
		this(owner, title, messageKey);
		this.runnable = runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public void setCenterButtons(boolean centerButtons) {
		this.centerButtons = centerButtons;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getFinishCommand(), getCancelCommand() };
	}

	@Override
	protected JComponent createDialogContentPane() {

		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, w 350, h 100");

		builder.add(new JLabel(getMessage(messageKey)));

		return builder.getPanel();
	}

	/**
	 * Field initializers run before the constructor body, so the card panel exists before
	 * createButtonBar() fills it.
	 */
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

	// If true create a center button bar
	private boolean centerButtons = true;

	@Override
	protected JComponent createButtonBar() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder;

		builder = new MiGLayoutBuilder("ins 0, bottom, "
				+ (centerButtons ? "center" : "right"));

		CommandConfigurer commandConfigurer = getCommandConfigurer();

		// Only AbstractCommand members get a button; other group members are skipped.
		for (Object obj : getCommandGroupMembers()) {
			if (obj instanceof AbstractCommand) {
				AbstractCommand cmd = (AbstractCommand) obj;
				commandConfigurer.configure(cmd);
				builder.add(cmd.createButton(), "wmin button, sgx 1");
			}
		}

		// The button card is added first, so CardLayout shows it until showProgressBar() switches
		// cards.
		cardPanel.add(builder.getPanel(), BUTTON_CARD);

		// Build the progress pane.
		builder = new MiGLayoutBuilder("ins 0, fillx, bottom");
		builder.add(componentFactory.createLabel("ONE_MOMENT_PLEASE"));
		builder.row();
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		builder.add(progressBar, "growx");

		cardPanel.add(builder.getPanel(), PROGRESS_CARD);

		return cardPanel;
	}

	@Override
	protected void addDialogComponents() {
		// The first row grows to take the extra height; the button bar row keeps its preferred
		// size.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fill", "",
				"[grow][]");
		builder.add(createDialogContentPane(), "grow");
		builder.row();
		builder.add(createButtonBar(), "grow");
		getDialogContentPane().add(builder.getPanel(), BorderLayout.CENTER);
	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	protected void onCancel() {
		canceled = true;
		// While the task runs, Cancel only records the request and leaves the dialog open.
		if (!running)
			super.onCancel();
	}

	/**
	 * Show the progress bar.
	 * 
	 */
	protected void showProgressBar() {
		running = true;
		cardLayout.show(cardPanel, PROGRESS_CARD);
	}

	/**
	 * Hide the progress bar and show the button bar.
	 * 
	 */
	protected void showButtonBar() {
		running = false;
		cardLayout.show(cardPanel, BUTTON_CARD);
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected boolean onFinish() {
		// Cleared on each start so a Cancel from an earlier run is not seen by this one.
		canceled = false;
		// The task runs off the event thread, so the dialog stays responsive and Cancel can still
		// be pressed. The card switches and the disposal are made on the event thread.
		showProgressBar();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					// The dialog is disposed once the task returns, whether or not Cancel was pressed.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							dispose();
							showButtonBar();
						}
					});
				}
			}
		}).start();
		// Returning false keeps the dialog open; it is closed on the event thread after the task ends.
		return false;
	}

}
