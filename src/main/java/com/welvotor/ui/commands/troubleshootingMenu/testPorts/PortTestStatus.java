/*
 * Maps each port test state to the icon shown for it and a link text key. WARNING and ERROR carry
 * keys, INITIAL has no icon, and the remaining link texts are empty. The icons load once, when the
 * enum is initialised.
 */
package com.welvotor.ui.commands.troubleshootingMenu.testPorts;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum PortTestStatus {
	
	INITIAL(null,""),
	RUNNING(new ImageIcon(PortTestStatus.class.getResource("/images/icons/loading.gif")),""),
	SUCCESS(new ImageIcon(PortTestStatus.class.getResource("/images/icons/checkIcon.png")),""),
	WARNING(new ImageIcon(PortTestStatus.class.getResource("/images/icons/error2.png")),"PORT_TEST_WARNING"),
	ERROR(new ImageIcon(PortTestStatus.class.getResource("/images/icons/cross.png")),"PORT_TEST_TROUBLESHOOT")
	;
	

	private final Icon icon;
	private final String linkText; // Could do this with GUI message keys
	PortTestStatus(Icon icon, String linkText) {
		this.icon = icon;
		this.linkText = linkText;

	}

	public Icon getIcon() {
		return icon;
	}
	
	public String getLinkText() {
		return linkText;
	}
}
