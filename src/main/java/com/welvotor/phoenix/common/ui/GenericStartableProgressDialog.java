/*
 * Dialog that shows a message with finish and cancel buttons and, when finish is pressed, runs the
 * supplied task on a background thread while an indeterminate progress bar takes the buttons'
 * place. The button row and the progress row are two cards of one CardLayout panel, so
 * showProgressBar and showButtonBar swap them in place. addDialogComponents stacks the content
 * pane over that card panel. isCanceled reports whether the last action was a cancel, since
 * onCancel sets the flag and onFinish clears it.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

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

public class GenericStartableProgressDialog extends AbstractValidatedDialog {

	private String messageKey;
	private Runnable runnable;
	private boolean canceled = false;
	/**
	 * Card names in cardPanel; showProgressBar and showButtonBar pick the card by these names.
	 */
	private static final String BUTTON_CARD = "BUTTON_CARD";
	private static final String PROGRESS_CARD = "PROGRESS_CARD";

	public GenericStartableProgressDialog(Window owner, String title, String messageKey) {
		setTitle(getMessage(title));
		this.messageKey = messageKey;
		setResizable(false);
	}

	public GenericStartableProgressDialog(Window owner, String title, String messageKey, final Runnable runnable) {
		this(owner, title, messageKey);
		this.runnable = runnable;		
	}
	
	public void setCenterButtons(boolean centerButtons) {
		// Read only when createButtonBar lays out the row, so it must be set before then to take
		// effect.
		this.centerButtons = centerButtons;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getFinishCommand(), getCancelCommand() };
	}

	@Override
	protected JComponent createDialogContentPane() {
		// The message area is laid out at width 350 and height 100, and setResizable(false) keeps
		// the dialog from being resized.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, w 350, h 100");
		builder.add(new JLabel(getMessage(messageKey)));
		return builder.getPanel();
	}

	private CardLayout cardLayout = new CardLayout();
	/**
	 * Holds both cards and is what createButtonBar returns as the button bar.
	 */
	private JPanel cardPanel = getComponentFactory().createPanel(cardLayout);

	private boolean centerButtons = true;
	
	@Override
	protected JComponent createButtonBar() {

		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, bottom, " + (centerButtons ? "center" : "right"));

		CommandConfigurer commandConfigurer = getCommandConfigurer();

		// Only AbstractCommand members become buttons, each configured before its button is
		// created; sgx 1 puts them in one size group so they share a width.
		for (Object obj : getCommandGroupMembers()) {
			if (obj instanceof AbstractCommand) {
				AbstractCommand cmd = (AbstractCommand) obj;
				commandConfigurer.configure(cmd);
				builder.add(cmd.createButton(), "wmin button, sgx 1");
			}
		}

		cardPanel.add(builder.getPanel(), BUTTON_CARD);

		// The progress card shows the ONE_MOMENT_PLEASE message above an indeterminate bar
		// stretched across the row.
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
		// Row constraints [grow][] give extra height to the content row while the button row keeps
		// its preferred height.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fill", "", "[grow][]");		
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
		super.onCancel();
	}

	protected void showProgressBar() {
		cardLayout.show(cardPanel, PROGRESS_CARD);
	}

	protected void showButtonBar() {
		cardLayout.show(cardPanel, BUTTON_CARD);
	}
	
	/**
	 * Runs the task on a background thread and returns false so the dialog stays open until it is
	 * disposed on the event thread after the task.
	 */
	@Override
	protected boolean onFinish() {
		// Cleared so that a finish after an earlier cancel reports not canceled.
		canceled = false;
		// The card switches and the disposal are made on the event thread.
		showProgressBar();

		new Thread(new Runnable() {
			public void run() {
				// A runnable must be supplied through the four-argument constructor, or this
				// throws; the dialog is disposed whether the task returns or throws.
				try {
					runnable.run();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dispose();
							// Runs after dispose, so the card panel is back on the buttons
							// whenever the dialog is next displayed.
							showButtonBar();
						}
					});
				}
			}
		}).start();


		return false;
	}

}
