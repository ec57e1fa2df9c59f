// Stand-in for Spring Rich Client: the default CommandButtonConfigurer: text with mnemonic, accelerator on menu
// items, caption as tool tip, icon, enabled and visible state.
package org.springframework.richclient.command.config;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.springframework.richclient.command.AbstractCommand;

public class DefaultCommandButtonConfigurer implements CommandButtonConfigurer {

	public static final DefaultCommandButtonConfigurer INSTANCE = new DefaultCommandButtonConfigurer();

	public void configure(AbstractButton button, AbstractCommand command) {
		button.setName(command.getId());
		button.setText(command.getText());
		if (command.getMnemonic() >= 0) {
			button.setMnemonic(command.getMnemonic());
			button.setDisplayedMnemonicIndex(command.getMnemonicIndex());
		}
		if (command.getAccelerator() != null && button instanceof JMenuItem && !(button instanceof JMenu)) {
			((JMenuItem) button).setAccelerator(command.getAccelerator());
		}
		button.setToolTipText(command.getCaption());
		if (command.getIcon() != null) {
			button.setIcon(command.getIcon());
		}
		button.setEnabled(command.isEnabled());
		button.setVisible(command.isVisible());
	}
}
