/*
 * Builds a close-only dialog that shows the call-reporting icon beside an explanatory text and a
 * hyperlink to an activation page. The link's address depends on the default locale's language.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.ui.component.JHyperlink;

import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.dialog.ApplicationDialog;

public class CallReportingActivate extends ApplicationDialog {

	@Override
	protected JComponent createDialogContentPane() {
		setTitle(getMessage("ACTIVATE_IT")); //$NON-NLS-1$

		// Two columns: the icon fills the first and spans both rows, while the text and the link
		// stack in the 360-pixel second column.
		MigLayout mainLayout = new MigLayout("wrap 2, fill", "[]10[360, fill]", "[][]");
		JPanel mainPanel = getComponentFactory().createPanel(mainLayout);
		mainPanel.setOpaque(false);

		JLabel mainIcon = new JLabel();
		mainIcon.setIcon(new ImageIcon(this.getClass().getResource("/images/icons/CR48.png")));
		mainIcon.setOpaque(false);
		mainIcon.setVerticalAlignment(SwingConstants.TOP);

		mainPanel.add(mainIcon, "spany 2, h 110");

		JLabel label1 = new JLabel();
		label1.setText(getMessage("Call_Reporting_Activate_It_Text"));

		mainPanel.add(label1, "wrap");

		
		String lang = Locale.getDefault().getLanguage().toUpperCase();
		// The URL_Activation_Page message is a pattern whose {0} gets the upper-cased language
		// code, such as "DE" for a German default locale. The resulting string serves as both the
		// link text and its target.
		String activateUrlStr = MessageFormat.format(getMessage("URL_Activation_Page"), lang);
		JHyperlink activateUrl = new JHyperlink(activateUrlStr, activateUrlStr);

		mainPanel.add(activateUrl, "wrap");

		return mainPanel;
	}

	@Override
	protected boolean onFinish() {
		return true;
	}
	
	@Override
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getCancelCommand() };
	}
	
	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

}
