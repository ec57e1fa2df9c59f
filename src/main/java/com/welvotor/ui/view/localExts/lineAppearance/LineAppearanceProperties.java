/*
 * Reads the line-appearance layout settings for one phone model from a resource bundle, with each
 * key prefixed by the model's string form. helpKey, title, descriptionKey and maxLineAppearance
 * are required, since ResourceBundle.getString throws MissingResourceException when a key is
 * absent. reserved, moduleSize, maxModules, printable and defaults are optional and fall back to
 * 0, false or an empty list. Values are fixed at construction, except the communication manager,
 * which can be injected or is looked up lazily from the application context.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.util.BuildTypeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class LineAppearanceProperties {

	/**
	 * The bundle name comes from BuildTypeHelper, based on this class's package name.
	 */
	private final ResourceBundle bundle = ResourceBundle.getBundle(BuildTypeHelper.getLAPropertiesFile(getClass().getPackage().getName()));
	private final List<String> defaults;
	private final String descriptionKey;
	private final String helpKey;
	private final String icon;
	private final int maxLineAppearance;
	private final int maxModules;
	private final int moduleSize;
	private final PhoneModel phoneModel;
	private final ExtLocation location;
	private final boolean printable;
	private final int reserved;
	private final String title;

	public LineAppearanceProperties(PhoneModel phoneModel, ExtLocation location) {
		this.phoneModel = phoneModel;
		this.location = location;
		helpKey = bundle.getString(phoneModel + ".helpKey");
		// The icon is stored as the key string itself and is not looked up in the bundle.
		icon = phoneModel + ".icon";
		title = bundle.getString(phoneModel + ".title");
		descriptionKey = bundle.getString(phoneModel + ".descriptionKey");
		// Integer.parseInt throws NumberFormatException if the bundle value is not an integer.
		maxLineAppearance = Integer.parseInt(bundle.getString(phoneModel + ".maxLineAppearance"));
		if (bundle.containsKey(phoneModel + ".reserved")) {
			reserved = Integer.parseInt(bundle.getString(phoneModel + ".reserved"));
		}
		else {
			reserved = 0;
		}

		// maxModules is read only when moduleSize exists. If moduleSize is present but maxModules
		// is missing, getString throws.
		if (bundle.containsKey(phoneModel + ".moduleSize")) {
			moduleSize = Integer.parseInt(bundle.getString(phoneModel + ".moduleSize"));
			maxModules = Integer.parseInt(bundle.getString(phoneModel + ".maxModules"));
		}
		else {
			moduleSize = 0;
			maxModules = 0;
		}
		if(bundle.containsKey(phoneModel + ".printable"))
		{
			// Boolean.valueOf yields true only for "true", ignoring case; any other text gives
			// false.
			printable = Boolean.valueOf(bundle.getString(phoneModel+ ".printable"));
		}
		else
		{
			printable = false;
		}

		if (bundle.containsKey(phoneModel + ".defaults")) {
			String keys = bundle.getString(phoneModel + ".defaults");
			// Entries are split on commas without trimming, so surrounding spaces stay part of
			// each entry.
			String[] keyValues = keys.split(",");
			defaults = new ArrayList<String>();
			for (String keyValue : keyValues) {
				if (keyValue.equalsIgnoreCase("LA_KEY_OVERHEADPAGE")) {
					//only add the overhead page key to the defaults when the system has analog extensions.
					if (hasAnalogs()) {
						defaults.add(keyValue);
					}
				}
				else {
					defaults.add(keyValue);
				}
			}
			// The list is padded with LA_NONE keys up to 64 entries but is never truncated. For
			// example, "A,B,C" gives 3 entries plus 61 LA_NONE keys.
			for (int ix = defaults.size(); ix < 64; ix++) {
				defaults.add(LineAppearanceTargetType.LA_NONE.getTargetKey());
			}
		}
		else {
			// An empty list makes hasDefaults return false.
			defaults = Collections.emptyList();
		}
	}

	public List<String> getDefaults() {
		return defaults;
	}

	public String getDescriptionKey() {
		return descriptionKey;
	}

	public String getHelpKey() {
		return helpKey;
	}

	public String getIcon() {
		return icon;
	}

	public int getMaxLineAppearance() {
		return maxLineAppearance;
	}

	public int getMaxModules() {
		return maxModules;
	}

	public int getModuleSize() {
		return moduleSize;
	}

	public PhoneModel getPhoneModel() {
		return phoneModel;
	}

	public ExtLocation getLocation() {
		return location;
	}

	public int getReserved() {
		return reserved;
	}

	public String getTitle() {
		return title;
	}

	public boolean hasDefaults() {
		return !defaults.isEmpty();
	}

	public boolean hasModules() {
		// hasModules depends only on maxModules. moduleSize alone does not make it true.
		return maxModules > 0;
	}

	public boolean hasReservedKeys() {
		return reserved > 0;
	}

	public boolean isPrintable() {
		return printable;
	}

	protected static final Log logger = LogFactory.getLog(PhoenixCommand.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		// Falls back to the "communicationManager" bean when none was injected and caches it, so
		// the lookup happens at most once per instance unless the setter clears it.
		if(communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager manager) {
		this.communicationManager = manager;
	}

	public Boolean hasAnalogs() {
		return getCommunicationManager().getDataManager().getDb().hasAnalogs();
	}

}
