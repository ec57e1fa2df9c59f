/*
 * Shows a handset-order warning with Ignore and Cancel buttons and a checkbox that suppresses the
 * dialog from then on. The choice is stored in user settings, and showDialog checks it before
 * displaying anything. Callers read isIgnoreWarning afterwards to learn whether the user chose
 * Ignore.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.dialog.ApplicationDialog;

public class HandsetSequencingDialog extends ApplicationDialog {

	private static final String SUPPRESS_KEY = "userSettings/noHandSetOrderWarning";
	private JCheckBox suppress;
	/**
	 * Starts true, so a suppressed dialog, which never opens, counts as an ignored warning.
	 */
	private boolean ignoreWarning = true;

	public HandsetSequencingDialog() {
		setPreferredSize(new Dimension(300, 140));
		setTitle(getMessage("HandsetDialog.title"));
	}

	@Override
	public void showDialog() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// A missing setting shows the dialog; only a stored "false" (box ticked) hides it.
		Boolean showDialog = !"false".equalsIgnoreCase(userSettings.get(SUPPRESS_KEY));
		if (showDialog) {
			super.showDialog();
		}
	}

	@Override
	protected JComponent createButtonBar() {
		JPanel buttonBar = new JPanel(new MigLayout(""));
		buttonBar.setOpaque(false);
		suppress = new JCheckBox(getMessage("HandsetDialog.suppress.text"));
		suppress.setOpaque(false);
		// Cell 0 1 puts the checkbox in column 0, row 1, below and left of the standard buttons in
		// column 1, row 0.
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
	protected String getFinishCommandId() {
		return "Button_Ignore";
	}
	
	@Override
	protected void onCancel() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// A ticked box stores "false", which showDialog reads as "do not show"; unticked stores
		// "true". This depends on createButtonBar having created suppress.
		userSettings.set(SUPPRESS_KEY, String.valueOf(!suppress.isSelected()));
		// Cancel means the warning is heeded, so callers see false.
		ignoreWarning = false;
		super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		userSettings.set(SUPPRESS_KEY, String.valueOf(!suppress.isSelected()));
		ignoreWarning = true;
		return true;
	}

	public boolean isIgnoreWarning() {
		return ignoreWarning;
	}

}
