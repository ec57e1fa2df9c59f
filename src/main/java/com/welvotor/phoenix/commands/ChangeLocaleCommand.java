/*
 * Switches the application's locale when run. It stores the language in system-root preferences
 * and the full locale in user settings. It also updates the JVM, Swing and UIManager default
 * locales, then shows EmptyView followed by initialView. A button attached to it is selected when
 * both its language and country match the current default locale.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class ChangeLocaleCommand extends ImageCommand {

	private Locale locale;

	public ChangeLocaleCommand(String language, String activePath, String inactivePath) {
		super(inactivePath, inactivePath, activePath, activePath);
		locale = new Locale(language);
	}
	
	public ChangeLocaleCommand(String language, String country, String activePath, String inactivePath) {
		super(inactivePath, inactivePath, activePath, activePath);
		locale = new Locale(language, country);
	}
	
	@Override
	protected void doExecuteCommand() {
		Preferences userPrefs = Preferences.systemRoot();
		// Only the language goes into Preferences. User settings get the whole locale string, so
		// "de" with "CH" is stored there as "de_CH".
		userPrefs.put("language", locale.getLanguage());
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
		UIManager.getDefaults().setDefaultLocale(locale);
		XMLConfiguration.getUserSettings().set("userSettings/locale", locale.toString());
		// initialView is shown only after EmptyView, so the page switch happens after every
		// default locale has been updated.
		this.getApplicationWindow().showPage("EmptyView");
		this.getApplicationWindow().showPage("initialView");
	}
	
	@Override
	protected void onButtonAttached(AbstractButton button) {
		String lang1 = locale.getLanguage();
		String lang2 = Locale.getDefault().getLanguage();
		String country1 = locale.getCountry();
		String country2 = Locale.getDefault().getCountry();
		button.setSelected(lang1.equals(lang2) && country1.equals(country2));
		super.onButtonAttached(button);
	}
	
	@Override
    protected String getIconPath(String key) {
		// Replaces only the first "ImageResources", so "ImageResources/flag.png" becomes
		// "images/flag.png".
		return key.replaceFirst("ImageResources", "images");
    }

}
