/*
 * Shows a warning dialog that the user can switch off for good, keeping that choice in the user
 * settings under a caller-given key. showDialog reads the stored flag and opens the dialog only
 * when it reads as true. createButtonBar adds a "don't show" checkbox beside the parent's buttons,
 * and onFinish writes the choice back, so createButtonBar must run before onFinish.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.util.GuiStandardUtils;

public class GenericSuppressableWarningDialog extends GenericWarningDialog {

	private String suppressionKey;
	private JCheckBox dontShowCheckbox;

	public GenericSuppressableWarningDialog(final String suppressionKey, final String messageKey, Integer messageWidth, final Object... formatArgs) {
		super(messageKey, messageWidth, formatArgs);
		this.suppressionKey = suppressionKey;
	}

	public GenericSuppressableWarningDialog(final String suppressionKey, final String messageKey, final Object... formatArgs) {
		super(messageKey, formatArgs);
		this.suppressionKey = suppressionKey;
	}

	@Override
	public void showDialog() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// Boolean.valueOf(String) yields true only for the text "true" in any case, so a stored
		// "false", any other text or a null value keeps the dialog hidden.
		Boolean showDialog = Boolean.valueOf(userSettings.get(suppressionKey));
		if(showDialog) {
			super.showDialog();
		}
	}

	@Override
	public boolean onFinish() {
		XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
		// Stores the inverse of the checkbox, so ticking it saves "false", which showDialog later
		// reads as "do not show".
		userSettings.set(suppressionKey, String.valueOf(!dontShowCheckbox.isSelected()));

		return true;
	}

	@Override
	protected JComponent createButtonBar() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);

		// The checkbox is created only here, and onFinish reads it, so the button bar has to be
		// built before the dialog can finish.
		dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));
		dontShowCheckbox.setOpaque(false);

		GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
		panel.add(dontShowCheckbox, BorderLayout.WEST);

		panel.add(super.createButtonBar(), BorderLayout.EAST);

		return panel;
	}
}
