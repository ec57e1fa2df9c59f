/*
 * Pairs each port test state with the icon and link text key to show for it; INITIAL has no icon,
 * and only WARNING and ERROR carry link text.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.testPorts;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum PortTestStatus {
	INITIAL(null, ""), RUNNING(new ImageIcon(PortTestStatus.class.getResource("/images/icons/loading.gif")), ""), SUCCESS(new ImageIcon(
			PortTestStatus.class.getResource("/images/icons/checkIcon.png")), ""), WARNING(new ImageIcon(
			PortTestStatus.class.getResource("/images/icons/error2.png")), "PORT_TEST_WARNING"), ERROR(new ImageIcon(PortTestStatus.class
			.getResource("/images/icons/cross.png")), "PORT_TEST_TROUBLESHOOT");

	private final Icon icon;
	private final String linkText;

	private PortTestStatus(Icon icon, String linkText) {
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
