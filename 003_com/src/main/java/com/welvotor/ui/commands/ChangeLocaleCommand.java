package com.welvotor.ui.commands;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * This command will allow the user to switch languages of the user interface.
 * 
 */
public class ChangeLocaleCommand extends ImageCommand {

	private Locale locale;
	/**
	 * Constructor - places the image path of all the image resources in the superclass constructor
	 */
	public ChangeLocaleCommand(String language, String activePath, String inactivePath){
		// Both inactive slots take inactivePath and both active slots take activePath; the meaning
		// of each slot is fixed by the ImageCommand constructor.
		super(inactivePath, inactivePath, activePath, activePath);
		this.locale = new Locale(language);
	}
	
	public ChangeLocaleCommand(String language, String country, String activePath, String inactivePath){
		super(inactivePath, inactivePath, activePath, activePath);
		this.locale = new Locale(language, country);
	}
	
	/**
	 * Method called - when this command is executed,
	 * the locale is is changed to the new selected locale.
	 */
	@Override
	protected void doExecuteCommand() {
		
		Preferences pref = Preferences.systemRoot();
		
		// Only the language is stored here; the country part is kept only in the user setting
		// below.
		pref.put("language", locale.getLanguage());
		Locale.setDefault(locale);			
		JComponent.setDefaultLocale(locale);
		UIManager.getDefaults().setDefaultLocale(locale);
		
		XMLConfiguration.getUserSettings().set("userSettings/locale", locale.toString());
		(getApplicationWindow()).showPage("EmptyView");
		(getApplicationWindow()).showPage("initialView");
		
	}
	
	@Override
	protected void onButtonAttached(AbstractButton button) {
		String currLang = locale.getLanguage();
		String appLang = Locale.getDefault().getLanguage();
		
		String currCountry = locale.getCountry();
		String appCountry = Locale.getDefault().getCountry();
		
		// The button is selected only when both language and country match the default locale; a
		// locale with no country matches only a default with no country.
		button.setSelected(currLang.equals(appLang) && currCountry.equals(appCountry));
		
		super.onButtonAttached(button);
	}


	/**
	 * Method used to select the correct icons to use in a menu.
	 *
	 */
	@Override
	protected String getIconPath(String key) {
		// Only the first "ImageResources" in the key is replaced.
		return key.replaceFirst("ImageResources", "images");
	}
}
