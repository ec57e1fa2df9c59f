/*
 * Shows a read-only page of reseller contact details in a close-only dialog. It tries a local file
 * first, then a bundled page chosen by language and region, then a general contact page. Links on
 * whichever page loads go to MyHyperLinkListener.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.phoenix.licensedaddon.MyHyperLinkListener;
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
		this.setTitle(getMessage("BUY_IT")); //$NON-NLS-1$
	}

	@Override
	protected JComponent createDialogContentPane() {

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
		// A missing region setting falls back to "US"; otherwise the region is upper-cased, like
		// the language code below.
		if (region == null) {
			region = "US";
		} else {
			region = region.toUpperCase();
		}

		String lang = Locale.getDefault().getLanguage().toUpperCase();

		// Prefer a local reseller page, then the regional one, then the default contact page
		try {
			logger.debug("Trying to open file:varInfo.html");
			edPane.setPage("file:varInfo.html");

		} catch (Exception ex) {
			logger.debug("Failed to open file:varInfo.html");

			// The message pattern receives the language as {0} and the region as {1}. For example,
			// an English default locale with no region setting gives "EN" and "US".
			String urlStr = getMessage("Reseller_Contact_Info_Url_lang_region", new Object[] { lang, region });

			logger.debug("Trying to open " + urlStr);
			try {
				// getResource returns null for a missing resource, and setPage rejects a null URL
				// with an IOException, which moves on to the next fallback.
				edPane.setPage(this.getClass().getResource(urlStr));
			} catch (IOException e) {
				logger.debug("Failed to open " + urlStr);
				urlStr = getMessage("WELVOTOR_CONTACT_INFO_URL");

				logger.debug("Trying to open " + urlStr);
				try {
					edPane.setPage(this.getClass().getResource(urlStr));
				} catch (IOException e1) {
					// If every source fails, the error is only logged and the dialog opens with an
					// empty pane.
					logger.error(e1);
				}
			}
		}

		edPane.addHyperlinkListener(new MyHyperLinkListener());

		return mainPanel;
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Only the cancel command is listed, so the dialog has a single button, whose id is
		// "Button_Close".
		return new Object[] { getCancelCommand() };
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}
}
