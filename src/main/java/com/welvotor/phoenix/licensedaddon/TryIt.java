/*
 * A dialog that stacks an optional icon, up to four text labels and a "more info" link. Each null
 * argument simply leaves its row out. The only button is the close command.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;

public class TryIt extends ApplicationDialog {
	private String icon;
	private String text1;
	private String text2;
	private String url;
	private String text3;
	private String text4;
	
	public TryIt(String icon, String text1, String text2, String url, String text3, String text4) {
		this.icon = icon;
		this.text1 = text1;
		this.text2 = text2;
		this.url = url;
		this.text3 = text3;
		this.text4 = text4;
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = this.getComponentFactory();
		
		// Set the title
		this.setTitle(getMessage("TRY_IT"));
		
		// Add the content
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill");
		
		// Add the main icon if it is not null
		if (this.icon != null) {
			JLabel mainIcon = new JLabel();
			// The icon is looked up as a classpath resource relative to this class.
			mainIcon.setIcon(new ImageIcon(this.getClass().getResource(this.icon)));
			builder.add(mainIcon, "top, spany");
		}
		
		// display text 1 if it is not null
		if (this.text1 != null) {
			builder.add(componentFactory.createLabel(text1));
			// Each shown item is followed by a row gap of "10".
			builder.row("10");
		}
		
		// display text 2 if it is not null
		if (this.text2 != null) {
			builder.add(componentFactory.createLabel(text2));
			builder.row("10");
		}
		
		// display url if not null
		if (this.url != null) {
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			// Without an install region, "US" is used; any other value is upper-cased.
			String region = installSettings.get("installSettings/region");
			if (region == null) {
				region = "US";
			}
			else {
				region = region.toUpperCase();
			}
			String lang = Locale.getDefault().getLanguage().toUpperCase();
			
			
			// The url field is a message key, not a link. Its pattern gets the region as {0} and
			// the language as {1}; for example, region "au" with a French default locale gives
			// "AU" and "FR".
			String tryItUrlStr = MessageFormat.format(getMessage(this.url), region, lang);
			JHyperlink tryItUrl = new JHyperlink(getMessage("MoreInfo"), tryItUrlStr);
			builder.add(tryItUrl);
			builder.row("10");
		}
		
		// display text 3 if it is not null
		if (this.text3 != null) {
			builder.add(componentFactory.createLabel(text3));
			builder.row("10");
		}
		
		// display text 4 if it is not null
		if (this.text4 != null) {
			builder.add(componentFactory.createLabel(text4));
			builder.row("10");
		}
		
		return builder.getPanel();
	}


	@Override
	protected boolean onFinish() {
		// Finishing always succeeds and does nothing else.
		return true;
	}
	
	@Override
	protected Object[] getCommandGroupMembers() {
		// Only the cancel command is shown, and its id makes it the close button.
		return new Object[] {getCancelCommand() };
	}
	
	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}
}
