/*
 * Reads one phone model's line-appearance layout and display settings from the lineappearance
 * resource bundle. Each key is the phone model's string form plus a suffix such as ".title" or
 * ".maxLineAppearance". The constructor resolves every value once into final fields, and the
 * getters and has* tests only read them back. Optional keys fall back to zero, false or an empty
 * defaults list. A required key that is absent makes ResourceBundle.getString throw
 * MissingResourceException.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.lext.IPExtensionDetails;
import com.welvotor.phoenix.lext.PhoneModelEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public class LineAppearanceFormProperties {
	private final ResourceBundle bundle;
	private final String helpKey;
	private final String icon;
	private final String title;
	private final String descriptionKey;
	private final int maxLineAppearance;
	private final int reserved;
	private final int moduleSize;
	private final int maxModules;
	private final boolean printable;
	private final List<String> defaults;
	private final PhoneModelEnum phoneModel;
	private final IPExtensionDetails.Location location;

	public LineAppearanceFormProperties(final PhoneModelEnum phoneModel,
			final IPExtensionDetails.Location location) {
		super();
		this.bundle = ResourceBundle
				.getBundle("com.welvotor.phoenix.lext.lineappearance.lineappearance");
		this.phoneModel = phoneModel;
		this.location = location;
		helpKey = bundle.getString(phoneModel + ".helpKey");
		// Unlike the other text fields, the icon is not looked up: the key string itself is
		// stored, for example the model name followed by ".icon".
		icon = phoneModel + ".icon";
		title = bundle.getString(phoneModel + ".title");
		descriptionKey = bundle.getString(phoneModel + ".descriptionKey");
		// Integer.parseInt throws NumberFormatException if the bundle value is not a plain
		// integer.
		maxLineAppearance = Integer.parseInt(bundle.getString(phoneModel
				+ ".maxLineAppearance"));
		if (bundle.containsKey(phoneModel + ".reserved")) {
			reserved = Integer.parseInt(bundle.getString(phoneModel
					+ ".reserved"));
		} else {
			reserved = 0;
		}
		if (bundle.containsKey(phoneModel + ".moduleSize")) {
			// Once moduleSize is present, maxModules is read with no check of its own, so the
			// bundle must define both or getString throws.
			moduleSize = Integer.parseInt(bundle.getString(phoneModel
					+ ".moduleSize"));
			maxModules = Integer.parseInt(bundle.getString(phoneModel
					+ ".maxModules"));
		} else {
			moduleSize = 0;
			maxModules = 0;
		}
		if (bundle.containsKey(phoneModel + ".printable")) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text reads
			// as false.
			printable = Boolean
					.valueOf(bundle.getString(phoneModel + ".printable"));
		} else {
			printable = false;
		}
		if (bundle.containsKey(phoneModel + ".defaults")) {
			final String keys = bundle.getString(phoneModel + ".defaults");
			// String.split drops trailing empty entries and does not trim, so a value such as "A,
			// B" keeps the leading space on " B".
			final String[] keyValues = keys.split(",");
			defaults = new ArrayList<String>();
			for (final String keyValue : keyValues) {
				defaults.add(keyValue);
			}
			// pad the defaults up to the full 64 key values
			for (int ix = keyValues.length; ix < 64; ix++) {
				defaults.add(LaKey.LA_NONE.toString());
			}
		} else {
			// The empty list is immutable, and hasDefaults reports false for it.
			defaults = Collections.emptyList();
		}
	}

	public List<String> getDefaults() {
		return defaults;
	}

	String getDescriptionKey() {
		return descriptionKey;
	}

	String getHelpKey() {
		return helpKey;
	}

	String getIcon() {
		return icon;
	}

	int getMaxLineAppearance() {
		return maxLineAppearance;
	}

	int getMaxModules() {
		return maxModules;
	}

	int getModuleSize() {
		return moduleSize;
	}

	PhoneModelEnum getPhoneModel() {
		return phoneModel;
	}

	public IPExtensionDetails.Location getLocation() {
		return location;
	}

	int getReserved() {
		return reserved;
	}

	String getTitle() {
		return title;
	}

	boolean hasDefaults() {
		return !defaults.isEmpty();
	}

	boolean hasModules() {
		// Only maxModules is tested, so a bundle with moduleSize set but maxModules of 0 counts as
		// having no modules.
		return maxModules > 0;
	}

	boolean hasReservedKeys() {
		return reserved > 0;
	}

	public boolean isPrintable() {
		return printable;
	}
}
