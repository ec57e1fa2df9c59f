/*
 * Builds a "Try it" dialog that shows an optional icon, up to four optional labels and an optional
 * "MoreInfo" hyperlink, each added only when its constructor argument is non-null. The hyperlink
 * target comes from the message for the url key, filled with the install region and the default
 * locale's language. The dialog offers a single close button.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;

public class TryIt extends ApplicationDialog {
	/**
	 * A classpath resource path resolved against this class; when null, no icon column is added.
	 */
	private String icon;
	private String text1;
	private String text2;
	/**
	 * A message key, not a link: its message text is the URL pattern.
	 */
	private String url;
	private String text3;
	private String text4;
	
	public TryIt(String icon, String text1, String text2, String url, String text3, String text4){
		this.icon = icon;
		this.text1 = text1;
		this.text2 = text2;
		this.url = url;
		this.text3 = text3;
		this.text4 = text4;
	}

	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();
		setTitle(getMessage("TRY_IT"));
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill");
		
		if (icon != null) {
			JLabel mainIcon = new JLabel();
			mainIcon.setIcon(new ImageIcon(getClass().getResource(icon)));
			// "spany" lets the icon span every row, so the labels and link stack beside it.
			builder.add(mainIcon, "top, spany");
		}	
		
		if(text1 != null) {
			builder.add(componentFactory.createLabel(text1));
			// Each present item closes its own row, so the items stack in the order text1, text2,
			// link, text3, text4.
			builder.row("10");
		}
		
		if(text2 != null) {
			builder.add(componentFactory.createLabel(text2));
			builder.row("10");
		}
		
		if (url != null) {
			// The message for url is a pattern with two params:
			//   {0} is region
			//   {1} is language
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String region = installSettings.get("installSettings/region");
			// If no region is stored, "US" is used; a stored "gb" becomes "GB".
			if (region == null) {
				region = "US";
			} else {
				region = region.toUpperCase();
			}
			// Under an English default locale this gives "EN", so the pattern receives ("US",
			// "EN").
			String lang = Locale.getDefault().getLanguage().toUpperCase();

			String tryItUrlStr = MessageFormat.format(getMessage(url), region, lang);
			JHyperlink tryItUrl = new JHyperlink(getMessage("MoreInfo"), tryItUrlStr);
			builder.add(tryItUrl);
			builder.row("10");
		}
		
		if(text3 != null) {
			builder.add(componentFactory.createLabel(text3));
			builder.row("10");
		}
		
		if(text4 != null) {
			builder.add(componentFactory.createLabel(text4));
			builder.row("10");
		}
		
		return builder.getPanel();
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// The button bar holds only the cancel command, renamed to Button_Close below, so closing
		// goes through cancel.
		return new Object[] { getCancelCommand() };
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}
}
