package com.welvotor.ui.commands;

import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Dimension;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Sets the locale and the default language code
 *
 */
public class ChangeLocaleCommand extends ImageCommand{
	
	/**
	 * Callers should note that the doExecuteCommand comment says "default language" while the code
	 * writes to Preferences.systemRoot(), the system-wide tree, which may need elevated rights.
	 */
	private Locale locale;
	/**
	 * Creates the command to change the language using the language code only
	 * 
	 * @param languageCode language code string to pass to the Locale object
	 * @param defaultActiveIconPath the icon image to display when the language is currently selected
	 * @param defaultInactiveIconPath the icon image to display when the language is currently not selected
	 */
	public ChangeLocaleCommand(String languageCode, String defaultActiveIconPath, String defaultInactiveIconPath) {
		// The inactive icon path is passed for the first two slots and the active path for the
		// last two.
		super(defaultInactiveIconPath, defaultInactiveIconPath, defaultActiveIconPath, defaultActiveIconPath);
		this.locale = new Locale(languageCode);
	}

	/**
	 * Creates the command to change the language using the language code and the country code
	 * 
	 * @param languageCode language code string to pass to the Locale object
	 * @param countryCode country code to pass to the Locale object
	 * @param defaultActiveIconPath the icon image to display when the language is currently selected
	 * @param defaultInactiveIconPath the icon image to display when the language is currently not selected
	 */
	public ChangeLocaleCommand(String languageCode, String countryCode, String defaultActiveIconPath, String defaultInactiveIconPath) {
		super(defaultInactiveIconPath, defaultInactiveIconPath, defaultActiveIconPath, defaultActiveIconPath);
		this.locale = new Locale(languageCode, countryCode );
	}

	protected void doExecuteCommand() {
		// Set default language to the one we just selected
		Preferences userPrefs = Preferences.systemRoot();
		// Only the language is persisted here. The full locale string, with country, goes to the
		// user settings below.
		userPrefs.put("language", locale.getLanguage());
		
		//Set the default locale along with the UI and other items
		Locale.setDefault(this.locale);
		JComponent.setDefaultLocale(this.locale);
        UIManager.getDefaults().setDefaultLocale(this.locale);
        

		XMLConfiguration.getUserSettings().set("userSettings/locale", this.locale.toString());

        // hack for different languages widths
        if (this.locale.getLanguage().equalsIgnoreCase("fr"))
        {
        	// French and Spanish get a larger window than the 1000x704 default.
        	getApplicationWindow().getControl().setSize(new Dimension(1024, 720));
        }
        else if (this.locale.getLanguage().equalsIgnoreCase("es"))
        {
        	getApplicationWindow().getControl().setSize(new Dimension(1024, 720));
        }
        else
        {
        	getApplicationWindow().getControl().setSize(new Dimension(1000, 704));
        }
        
        // Switching to an empty page and back rebuilds the initial view so its labels pick up the
        // new locale.
        getApplicationWindow().showPage("EmptyView");
        
        getApplicationWindow().showPage("initialView");
		
		
	}
	
	@Override
	protected void onButtonAttached(AbstractButton button) {
		// Determine selection state of button
		//Selected only if both the language and the country match the default locale
		String language1 = locale.getLanguage();
		String language2 = Locale.getDefault().getLanguage();
		
		String country1 = locale.getCountry();
		String country2 = Locale.getDefault().getCountry();
		
		// The button is selected only when both language and country match. A language-only
		// command has an empty country, so it matches only a default locale that also has no
		// country.
		button.setSelected(language1.equals(language2) && country1.equals(country2));
		
         super.onButtonAttached(button);
	}
	
	 @Override
	protected String getIconPath(String key) {
		// Maps resource keys under "ImageResources" to the "images" path. Only the first
		// occurrence is replaced.
		return key.replaceFirst("ImageResources", "images");
	}

}//end ChangeLocaleCommand
