/*
 * Shows a warning dialog with a message, the inherited button bar with its finish button
 * relabelled Ignore, and a checkbox to stop showing it again. Whether it should appear is read
 * once from user settings in the constructor and exposed through isShowDialog. After it closes,
 * isCloseAnyway tells the caller whether the user chose Ignore (finish) rather than cancel. Both
 * exits store the suppression setting when the checkbox is ticked, so later instances report
 * isShowDialog as false.
 */
package com.welvotor.phoenix.lext.rtx;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class HandsetSequencingDialog extends ApplicationDialog {

	private static final String SUPPRESS_KEY = "userSettings/noHandSetOrderWarning";
	/**
	 * Stays false until onFinish sets it; onCancel sets it back to false.
	 */
	private boolean closeAnyway = false;
	private final boolean showDialog;
	private JCheckBox suppress;
	private XMLConfiguration userSettings;

	public HandsetSequencingDialog() {
		setPreferredSize(new Dimension(300, 140));
		setTitle(getMessage("HandsetDialog.title"));
		userSettings = XMLConfiguration.getUserSettings();
		// The flag is false only when the stored setting parses as "true"; a missing or unparsable
		// value gives true.
		showDialog = !Boolean.parseBoolean(userSettings.get(SUPPRESS_KEY));
	}

	public boolean isCloseAnyway() {
		return closeAnyway;
	}

	public final boolean isShowDialog() {
		return showDialog;
	}

	@Override
	protected JComponent createButtonBar() {
		JPanel buttonBar = new JPanel(new MigLayout(""));
		buttonBar.setOpaque(false);
		suppress = new JCheckBox(getMessage("HandsetDialog.suppress.text"));
		suppress.setOpaque(false);
		// The checkbox goes in column 0, row 1 and the inherited buttons in column 1, row 0, so
		// they sit on different rows.
		buttonBar.add(suppress, "cell 0 1");
		buttonBar.add(super.createButtonBar(), "cell 1 0");
		return buttonBar;
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder();
		layoutBuilder.add(new JLabel(getMessage("HandsetDialog.text")));
		return layoutBuilder.getPanel();
	}

	@Override
	protected ActionCommand getFinishCommand() {
		ActionCommand finishCommand = super.getFinishCommand();
		finishCommand.setLabel("Ignore");
		return finishCommand;
	}

	@Override
	protected void onCancel() {
		// The suppression setting is saved on cancel as well, not only on Ignore.
		handleSuppression();
		closeAnyway = false;
		super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		handleSuppression();
		// Returning true lets the dialog close; callers then read closeAnyway to learn that Ignore
		// was chosen.
		closeAnyway = true;
		return true;
	}

	// Persists the user's choice to no longer show this warning.
	private void handleSuppression() {
		// Only a ticked box writes; an unticked box leaves an earlier stored value as it is. The
		// checkbox is created in createButtonBar, so that must have run first.
		if (suppress.isSelected()) {
			userSettings.set(SUPPRESS_KEY, Boolean.TRUE.toString());
		}
	}
}
