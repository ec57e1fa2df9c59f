/*
 * Reads the line-appearance settings of one phone model from a resource bundle and holds them as
 * read-only values. Each key is the model's string form followed by a suffix such as ".title". The
 * keys helpKey, title, descriptionKey and maxLineAppearance must be present. The keys reserved,
 * moduleSize (read together with maxModules), printable and defaults are optional and fall back to
 * zero, false or an empty list. Every value is set in the constructor, so the has and is methods
 * only test the stored fields.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.model.ExtLocation;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.PhoneModel;
import com.welvotor.util.BuildTypeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public class LineAppearanceProperties  {
	/**
	 * The bundle base name is derived by BuildTypeHelper from the name of this class's package.
	 */
	private final ResourceBundle bundle = ResourceBundle.getBundle(BuildTypeHelper.getLAPropertiesFile(getClass().getPackage().getName()));
	private final List<String>   defaults;
	private final String         descriptionKey;
	private final String         helpKey;	
	private final String         icon;
	private final int maxLineAppearance;
	private final int maxModules;	
	private final int moduleSize;
	private final PhoneModel     phoneModel;
	private final ExtLocation    location;
	private final boolean        printable;
	private final int            reserved;
	private final String         title;

	public LineAppearanceProperties(final PhoneModel phoneModel, final ExtLocation location){		this.phoneModel = phoneModel;
		this.location = location;
		helpKey = bundle.getString(phoneModel + ".helpKey");
		// The icon is the key string itself, not a bundle lookup; EditLineAppearanceForm passes it
		// straight to the image source.
		icon = phoneModel + ".icon";
		title = bundle.getString(phoneModel + ".title");
		descriptionKey = bundle.getString(phoneModel + ".descriptionKey");
		// A missing required key makes getString throw MissingResourceException, and a non-numeric
		// value makes parseInt throw NumberFormatException, so construction fails in either case.
		maxLineAppearance = Integer.parseInt(bundle.getString(phoneModel + ".maxLineAppearance"));
		if(bundle.containsKey(phoneModel + ".reserved")) {
			reserved = Integer.parseInt(bundle.getString(phoneModel + ".reserved"));
		}
		else {
			reserved = 0;
		}

		if(bundle.containsKey(phoneModel + ".moduleSize")) {
			moduleSize = Integer.parseInt(bundle.getString(phoneModel + ".moduleSize"));
			// maxModules is read only when moduleSize exists, and then it is required; hasModules
			// looks at maxModules alone.
			maxModules = Integer.parseInt(bundle.getString(phoneModel + ".maxModules"));
		}
		else {
			moduleSize = 0;
			maxModules = 0;
		}
		if(bundle.containsKey(phoneModel + ".printable")) {
			// Boolean.valueOf yields true only for "true" in any letter case, so any other text
			// means not printable.
			printable = Boolean.valueOf(bundle.getString(phoneModel + ".printable")).booleanValue();
		}
		else {
			printable = false;
		}

		if(bundle.containsKey(phoneModel + ".defaults")) {
			final String keys = bundle.getString(phoneModel + ".defaults");
			final String[] keyValues = keys.split(",");
			defaults = new ArrayList<String>();
			for(String keyValue : keyValues) {
				defaults.add(keyValue);
			}
			// Pads the list to 64 entries with the empty-key target; for example "a,b" gives a, b
			// and then 62 LA_NONE keys. A list already longer than 64 is kept whole.
			for(int index = keyValues.length; index < 64; index++) {
				defaults.add(LineAppearanceTargetType.LA_NONE.getTargetKey());
			}
		}
		else {
			// Without a defaults key the list is the immutable empty list, which hasDefaults
			// reports as false.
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
		return maxModules > 0;
	}

	public boolean hasReservedKeys() {
		return reserved > 0;
	}

	public boolean isPrintable() {
		return printable;
	}
}
