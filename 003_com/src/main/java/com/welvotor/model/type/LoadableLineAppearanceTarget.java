/*
 * Converts line appearance targets to and from the single string stored in the configuration
 * database. getDbValue picks the string's shape from the target's type: empty for no target, the
 * type's name for types without a target, one of three MessageFormat patterns for queue, VoIP
 * number and ring-group page targets, and the bare target key otherwise. getModelValue reverses
 * this by guessing the type from the string's prefix, parsing out key and instance, and looking
 * the key up among the database's candidates for that type. The instance methods only delegate,
 * with parseModelValue taking the database from the context that setContext keeps current.
 */
package com.welvotor.model.type;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Context;
import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.RingGroup;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.WeakChangeSupport;
import com.welvotor.model.util.ModelHelper;

import java.text.MessageFormat;

public class LoadableLineAppearanceTarget extends LoadableValue<LineAppearanceTarget> {

	/**
	 * With key "LEXT_100" and instance 2 this yields "QUEUE_LEXT_100_INSTANCE2"; the number is
	 * formatted and parsed through the locale's NumberFormat, and parsing returns it as a Long,
	 * which getModelValue casts.
	 */
	private static final MessageFormat QUEUE_EXT_FORMAT = new MessageFormat("QUEUE_{0}_INSTANCE{1,number}");
	private static final MessageFormat VOIP_LINE_APPEARANCE_FORMAT = new MessageFormat("{0}_INSTANCE{1,number}");
	private static final MessageFormat GROUP_PAGE_FORMAT = new MessageFormat("PAGE_{0}");

	/**
	 * Kept here as well as in the superclass because parseModelValue needs its database; it may be
	 * null, in which case parsing resolves no targets.
	 */
	private Context context;

	public LoadableLineAppearanceTarget(Context context, String path) {
		super(context, path);
		this.context = context;
	}

	public LoadableLineAppearanceTarget(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
		this.context = context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
		super.setContext(context);
	}

	@Override
	public String buildDbValue(LineAppearanceTarget modelValue) {
		return getDbValue(modelValue);
	}

	/**
	 * Returns "" both for a null value and for a type that needs a target but has none, so either
	 * case reads back as LA_NONE.
	 */
	public static String getDbValue(LineAppearanceTarget modelValue) {
		if (modelValue == null) {
			return "";
		}

		LineAppearanceTargetType type = modelValue.getType();

		if (type == LineAppearanceTargetType.LA_NONE)
			return "";

		if (!type.hasTarget())
			return type.toString();

		Targetable targetable = modelValue.getTarget();
		if (targetable == null) {
			return "";
		}
		long instanceId = modelValue.getInstanceId();
		// GROUP_PAGE_FORMAT only uses the first argument, so the instance is dropped for group
		// pages.
		Object[] args = { targetable.getTargetKey(), instanceId };

		switch (type) {
		case LINE_APPEARANCE_QUEUE_APPEARANCE:
			return QUEUE_EXT_FORMAT.format(args);
		case LINE_APPEARANCE:
			// Only VoIP numbers get the instance suffix; any other line appearance target is
			// written as its bare key and read back through the fallback in getModelValue.
			if (targetable instanceof VoIPNumber) {
				return VOIP_LINE_APPEARANCE_FORMAT.format(args);
			} else {
				return targetable.getTargetKey();
			}
		case LA_KEY_GROUPPAGE:
			if (targetable instanceof RingGroup) {
				return GROUP_PAGE_FORMAT.format(args);
			} else {
				return targetable.getTargetKey();
			}
		default:
			return targetable.getTargetKey();
		}
	}

	@Override
	public LineAppearanceTarget parseModelValue(String dbValue) {
		// Without a context the database stays null, so findTargetWithKey returns null and the
		// parsed target has no resolved Targetable.
		ConfigurationDb db = null;
		if (context != null)
			db = context.getDb();
		return getModelValue(db, dbValue);
	}

	public static LineAppearanceTarget getModelValue(ConfigurationDb db, String dbValue) {
		LineAppearanceTargetType type;
		if (null == dbValue || dbValue.length() == 0) {
			type = LineAppearanceTargetType.LA_NONE;
		} else {
			// The order of prefix checks matters: "QUEUE_LEXT_" values do not start with "LEXT_",
			// and "LA_" names go straight to valueOf, whose failure is not wrapped as the last
			// branch's is.
			if (dbValue.startsWith("LA_")) {
				type = LineAppearanceTargetType.valueOf(dbValue);
			} else if (dbValue.startsWith("CO_") || dbValue.startsWith("VOIPNUM_")) {
				type = LineAppearanceTargetType.LINE_APPEARANCE;
			} else if (dbValue.startsWith("LEXT_")) {
				type = LineAppearanceTargetType.LINE_APPEARANCE_EXTENSION_APPEARANCE;
			} else if (dbValue.startsWith("QUEUE_LEXT_")) {
				type = LineAppearanceTargetType.LINE_APPEARANCE_QUEUE_APPEARANCE;
			} else if (dbValue.startsWith("SPEED_DIAL")) {
				type = LineAppearanceTargetType.LINE_APPEARANCE_SPEEDDIAL;
			} else if (dbValue.startsWith("PAGE_RG_POS")) {
				type = LineAppearanceTargetType.LA_KEY_GROUPPAGE;
			} else {
				try {
					type = LineAppearanceTargetType.valueOf(dbValue);
				} catch (Exception e) {
					throw new IllegalArgumentException("Could not parse line appearance target from " + dbValue);
				}
			}
		}

		LineAppearanceTarget target;
		if (type.hasTarget()) {
			Targetable targetable;
			try {
				switch (type) {
				case LINE_APPEARANCE_QUEUE_APPEARANCE: {
					// For example "QUEUE_LEXT_100_INSTANCE2" gives the key "LEXT_100" and instance
					// 2.
					Object[] args = QUEUE_EXT_FORMAT.parse(dbValue);
					targetable = findTargetWithKey(db, type, (String) args[0]);
					target = new LineAppearanceTarget(type, targetable, ((Long) args[1]).longValue());
				}
					break;
				case LINE_APPEARANCE: {
					// A bare "CO_" key without the "_INSTANCE" suffix makes parse throw, which
					// lands in the fallback below.
					Object[] args = VOIP_LINE_APPEARANCE_FORMAT.parse(dbValue);
					targetable = findTargetWithKey(db, type, (String) args[0]);
					target = new LineAppearanceTarget(type, targetable, ((Long) args[1]).longValue());
				}
					break;
				case LA_KEY_GROUPPAGE: {
					Object[] args = GROUP_PAGE_FORMAT.parse(dbValue);
					targetable = findTargetWithKey(db, type, (String) args[0]);
					target = new LineAppearanceTarget(type, targetable);
				}
					break;
				default:
					// All other target types store the whole string as their key.
					targetable = findTargetWithKey(db, type, dbValue);
					target = new LineAppearanceTarget(type, targetable);
					break;
				}
			} catch (Exception e) {
				// Try using dbValue directly.
				targetable = findTargetWithKey(db, type, dbValue);
				// Reached when the stored string does not fit the type's pattern; the whole string
				// becomes the key and the instance is left to the single-argument constructor.
				target = new LineAppearanceTarget(type, targetable);
			}
		} else {
			target = new LineAppearanceTarget(type);
		}
		return target;
	}

	/**
	 * Returns null when there is no database or no candidate matches; the first candidate with an
	 * equal key wins. For a group page whose key is the type's own name, the enum constant itself
	 * serves as the target.
	 */
	private static Targetable findTargetWithKey(ConfigurationDb db, LineAppearanceTargetType type, String targetKey) {
		if (db != null) {
			if (type == LineAppearanceTargetType.LA_KEY_GROUPPAGE && type.toString().equals(targetKey)) {
				return type;
			} else {
				for (Targetable targetable : ModelHelper.getLineAppearanceTargetList(db, type)) {
					if (targetKey.equals(targetable.getTargetKey())) {
						return targetable;
					}
				}

			}
		}

		return null;
	}

}
