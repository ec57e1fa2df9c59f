/*
 * Builds a read-only dialog that shows contact or purchase information in an HTML editor pane. The
 * content pane tries up to three pages in turn: a local file first, then a classpath resource
 * named by a language- and region-specific message, then a default contact resource, logging each
 * attempt. The region comes from the install settings, and the language comes from the default
 * locale. Only a Close button is offered, and finishing always returns true.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.io.IOException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.dialog.ApplicationDialog;

public class BuyIt extends ApplicationDialog {
    private static Log logger = LogFactory.getLog(BuyIt.class);

    public BuyIt() {
        setTitle(getMessage("BUY_IT"));
    }

    @Override
    protected JComponent createDialogContentPane() {
        // One column, 550 pixels wide and filling; the scroll pane that holds the editor is given
        // a height of 300.
        MigLayout mainLayout = new MigLayout("wrap 1", "[550, fill]", "[]");
        JPanel mainPanel = getComponentFactory().createPanel(mainLayout);
        mainPanel.setOpaque(false);
        JScrollPane scPane = getComponentFactory().createScrollPane();
        JEditorPane edPane = new JEditorPane();
        edPane.setEditable(false);
        scPane.setViewportView(edPane);
        mainPanel.add(scPane, "h 300");
        XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
        String region = installSettings.get("installSettings/region");
        // With no region setting the region defaults to US; otherwise it is upper-cased, so "de"
        // becomes "DE".
        if(region == null) {
            region = "US";
        } else {
            region = region.toUpperCase();
        }
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        try {
            // Prefer a local reseller page, then the language/region page, then the default contact page
            logger.debug("Trying to open file:varInfo.html");
            edPane.setPage("file:varInfo.html");
        } catch (Exception ex) {
            logger.debug("Failed to open file:varInfo.html");
            // The message for this key is formatted with the language and region as its two
            // arguments (for example EN and US), and the result is used as a classpath resource
            // name.
            String urlStr = getMessage("Reseller_Contact_Info_Url_lang_region", new Object[] {lang, region});
            logger.debug("Trying to open " + urlStr);
            try {
                edPane.setPage(getClass().getResource(urlStr));
            } catch (IOException e) {
                logger.debug("Failed to open " + urlStr);
                urlStr = getMessage("WELVOTOR_CONTACT_INFO_URL");
                logger.debug("Trying to open " + urlStr);
                try {
                    edPane.setPage(getClass().getResource(urlStr));
                } catch (IOException e1) {
                    // If the default page also fails, the error is only logged and the dialog
                    // still opens.
                    logger.error(e1);
                }
            }
        }
        // The listener is attached after loading, whichever page, if any, was loaded.
        edPane.addHyperlinkListener(new MyHyperLinkListener());
        return mainPanel;
    }


    @Override
    protected boolean onFinish() {
        return true;
    }


    @Override
    protected Object[] getCommandGroupMembers() {
        // Only the cancel command is shown, with the id returned by getCancelCommandId.
        return new Object[] { getCancelCommand() };
    }


    @Override
    protected String getCancelCommandId() {
        return "Button_Close";
    }

}
