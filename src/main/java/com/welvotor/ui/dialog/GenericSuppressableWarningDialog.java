/*
 * Wraps the warning dialog with a "don't show again" checkbox whose state is kept in the user
 * settings under the given suppression key. showDialog reads that setting before showing anything,
 * createButtonBar builds the checkbox, and onFinish writes the inverted checkbox state back, so
 * createButtonBar must have run before onFinish.
 */
package com.welvotor.ui.dialog;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.util.GuiStandardUtils;

public class GenericSuppressableWarningDialog extends GenericWarningDialog {

	private String suppressionKey;
	private JCheckBox dontShowCheckbox;

	public GenericSuppressableWarningDialog(String suppressionKey,
			String messageKey, Integer messageWidth, Object... formatArgs) {
		super( messageKey, messageWidth, formatArgs);
		this.suppressionKey = suppressionKey;
	}

	public GenericSuppressableWarningDialog(String suppressionKey,
			String messageKey, Object... formatArgs) {
		super( messageKey, formatArgs);
		this.suppressionKey = suppressionKey;
	}

	@Override
	public void showDialog() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// Boolean.valueOf is true only for the text "true" in any letter case, so any other stored
		// value keeps the dialog hidden.
		Boolean showDialog = Boolean.valueOf(userSettings.get(suppressionKey));
		if (showDialog) {
			super.showDialog();
		}
	}

	@Override
	public boolean onFinish() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// Stores the opposite of the checkbox: ticking it saves "false", which showDialog then
		// reads as suppressed.
		userSettings.set(suppressionKey, String.valueOf(!dontShowCheckbox
				.isSelected()));
		return true;
	}

	@Override
	protected JComponent createButtonBar() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));
		dontShowCheckbox.setOpaque(false);
		GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
		panel.add(dontShowCheckbox, BorderLayout.WEST);
		panel.add(super.createButtonBar(), BorderLayout.EAST);
		return panel;
	}
}
