/*
 * Shows a dialog that points the user to an activation web page. An icon spans two rows on the
 * left; on the right, an explanatory label sits above a hyperlink whose address is built from a
 * message pattern and the default locale's language. The only button closes the dialog.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.common.ui.JHyperlink;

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
        // The title is set when the content pane is built, not in a constructor as BuyIt does it.
        setTitle(getMessage("ACTIVATE_IT"));
        MigLayout mainLayout = new MigLayout("wrap 2, fill", "[]10[360, fill]", "[][]");
        JPanel mainPanel = getComponentFactory().createPanel(mainLayout);
        mainPanel.setOpaque(false);
        JLabel mainIcon = new JLabel();
        mainIcon.setIcon(new ImageIcon(getClass().getResource("/images/icons/CR48.png")));
        mainIcon.setOpaque(false);
        mainIcon.setVerticalAlignment(SwingConstants.TOP);
        // The icon spans both rows so that the label and the link stack beside it in the 360-pixel
        // column.
        mainPanel.add(mainIcon, "spany 2, h 110");
        JLabel label1 = new JLabel();
        label1.setText(getMessage("Call_Reporting_Activate_It_Text"));
        mainPanel.add(label1, "wrap");
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        // MessageFormat substitutes the upper-cased language code as argument 0, so a locale
        // language of "fr" gives "FR"; the same string is passed as both JHyperlink arguments.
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
