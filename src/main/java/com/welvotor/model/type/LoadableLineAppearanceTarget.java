/*
 * Converts a line appearance target to and from the single string stored in the configuration
 * database. getDbValue builds the string from the target's type, target key and instance ID.
 * getModelValue works out the type from the string's prefix, pulls the key and instance back out
 * with the same MessageFormat patterns, and resolves the key against the database's target list.
 * The instance methods pass these static helpers the context's database, which is why the context
 * is kept here as well as in the superclass.
 */
package com.welvotor.model.type;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Context;
import com.welvotor.model.DigitalLine;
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
     * Shared by both directions, so a queue target with key LEXT_5 and instance 2 is written as
     * QUEUE_LEXT_5_INSTANCE2 and parsed back to "LEXT_5" and 2L.
     */
    private static final MessageFormat QUEUE_EXT_FORMAT = new MessageFormat("QUEUE_{0}_INSTANCE{1,number}");
    private static final MessageFormat LINE_APPEARANCE_FORMAT_WITH_INSTANCE = new MessageFormat("{0}_INSTANCE{1,number}");
    private static final MessageFormat GROUP_PAGE_FORMAT = new MessageFormat("PAGE_{0}");
    /**
     * Kept in step with the superclass by setContext so that parseModelValue can reach the
     * database.
     */
    private Context context;

    public LoadableLineAppearanceTarget(Context context, String path) {
        super(context, path);
        this.context = context;
    }

    public LoadableLineAppearanceTarget(Context context, String path, WeakChangeSupport changeSupport,
            String propertyName) {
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

    public static String getDbValue(LineAppearanceTarget modelValue) {
        // Null input, LA_NONE and a target type whose target is missing all give the empty string,
        // which getModelValue reads back as LA_NONE.
        String dbValue = "";
        if (modelValue != null) {
            LineAppearanceTargetType type = modelValue.getType();
            if (type == LineAppearanceTargetType.LA_NONE) {
                dbValue = "";
            } else if (type.hasTarget()) {
                Targetable targetable = modelValue.getTarget();
                if (targetable == null) {
                    dbValue = "";
                } else {
                    long instanceId = modelValue.getInstanceId();
                    // The instance ID is in the arguments for every case, but only the formats
                    // with an {1} field use it.
                    Object[] args = new Object[] { targetable.getTargetKey(), instanceId };
                    switch (type) {
                        case LINE_APPEARANCE_QUEUE_APPEARANCE:
                            dbValue = QUEUE_EXT_FORMAT.format(args);
                            break;

                        case LINE_APPEARANCE:
                            // Only VoIP numbers and digital lines carry an instance suffix; any
                            // other line appearance target is written as its bare key.
                            if (targetable instanceof VoIPNumber || targetable instanceof DigitalLine) {
                                dbValue = LINE_APPEARANCE_FORMAT_WITH_INSTANCE.format(args);
                            } else {
                                dbValue = targetable.getTargetKey();
                            }
                            break;

                        case LA_KEY_GROUPPAGE:
                            if (targetable instanceof RingGroup) {
                                // A ring group with key RG_POS1 becomes PAGE_RG_POS1, which
                                // getModelValue recognises by its PAGE_RG_POS prefix.
                                dbValue = GROUP_PAGE_FORMAT.format(args);
                            } else {
                                dbValue = targetable.getTargetKey();
                            }
                            break;

                        case LA_KEY_USERDEFINED:
                            dbValue = targetable.getTargetKey();
                            break;

                        default:
                            dbValue = targetable.getTargetKey();
                            break;
                    }
                }
            } else {
                // Types without a target are stored as the type's string form, which getModelValue
                // reads back through valueOf.
                dbValue = type.toString();
            }
        }

        return dbValue;
    }

    @Override
    public LineAppearanceTarget parseModelValue(String dbValue) {
        // With no context the database stays null, so parsing still yields the type but every
        // target lookup returns null.
        ConfigurationDb db = null;
        if (context != null) {
            db = context.getDb();
        }
        return getModelValue(db, dbValue);
    }

    public static LineAppearanceTarget getModelValue(ConfigurationDb db, String dbValue) {
        LineAppearanceTarget lineAppearanceTarget;
        LineAppearanceTargetType type;
        // The prefix tests pick the type; QUEUE_LEXT_ does not start with LEXT_, so the queue and
        // extension checks cannot take each other's values.
        if (null == dbValue || dbValue.length() == 0) {
            type = LineAppearanceTargetType.LA_NONE;
        } else if (dbValue.startsWith("LA_")) {
            // An unknown LA_ name makes valueOf throw here, outside the try below, so the caller
            // gets that exception and not the wrapped message.
            type = LineAppearanceTargetType.valueOf(dbValue);
        } else if (dbValue.startsWith("CO_") || dbValue.startsWith("VOIPNUM_") || dbValue.startsWith("E1T1_")) {
            // line appearance of a trunk line
            type = LineAppearanceTargetType.LINE_APPEARANCE;
        } else if (dbValue.startsWith("LEXT_")) {
            // line appearance EXTENSION APPEARANCE
            type = LineAppearanceTargetType.LINE_APPEARANCE_EXTENSION_APPEARANCE;
        } else if (dbValue.startsWith("QUEUE_LEXT_")) {
            // line appearance QUEUE APPEARANCE
            type = LineAppearanceTargetType.LINE_APPEARANCE_QUEUE_APPEARANCE;
        } else if (dbValue.startsWith("SPEED_DIAL")) {
            // line appearance SPEED DIAL
            type = LineAppearanceTargetType.LINE_APPEARANCE_SPEEDDIAL;
        } else if (dbValue.startsWith("PAGE_RG_POS")) {
            // group page
            type = LineAppearanceTargetType.LA_KEY_GROUPPAGE;
        } else if (dbValue.startsWith("USER_DEFINED_LABEL_INDEX")) {
            // user defined label
            type = LineAppearanceTargetType.LA_KEY_USERDEFINED;
        } else {
            // Anything matching no known prefix must be an exact constant name; any failure is
            // reported as an IllegalArgumentException naming the string.
            try {
                type = LineAppearanceTargetType.valueOf(dbValue);
            } catch (Exception x) {
                throw new IllegalArgumentException("Could not parse line appearance target from " + dbValue);
            }
        }

        if (type.hasTarget()) {
            // Parse dbValue into target key and instance ID
            Object[] args;
            Targetable targetable;
            try {
                switch (type) {
                    case LINE_APPEARANCE_QUEUE_APPEARANCE:
                        // MessageFormat.parse returns the {0} text as a String and the number
                        // field as a Long for whole numbers, which the casts rely on.
                        args = QUEUE_EXT_FORMAT.parse(dbValue);
                        targetable = findTargetWithKey(db, type, (String) args[0]);
                        lineAppearanceTarget =
                                new LineAppearanceTarget(type, targetable, ((Long) args[1]).longValue());
                        break;

                    case LINE_APPEARANCE:
                        // Could be VoIP Number or Digital Line
                        args = LINE_APPEARANCE_FORMAT_WITH_INSTANCE.parse(dbValue);
                        targetable = findTargetWithKey(db, type, (String) args[0]);
                        lineAppearanceTarget =
                                new LineAppearanceTarget(type, targetable, ((Long) args[1]).longValue());
                        break;

                    case LA_KEY_GROUPPAGE:
                        // Group page targets are Ring Groups
                        args = GROUP_PAGE_FORMAT.parse(dbValue);
                        targetable = findTargetWithKey(db, type, (String) args[0]);
                        lineAppearanceTarget = new LineAppearanceTarget(type, targetable);
                        break;

                    case LA_KEY_USERDEFINED:
                        // A value that does not begin with PAGE_ fails this parse, so the catch
                        // below resolves the whole stored string as the key.
                        args = GROUP_PAGE_FORMAT.parse(dbValue);
                        targetable = findTargetWithKey(db, type, (String) args[0]);
                        lineAppearanceTarget = new LineAppearanceTarget(type, targetable);
                        break;

                    // Types without a special format store the target key alone, so the full
                    // string is looked up directly.
                    default:
                        // Everything else is (or should be) a target key
                        targetable = findTargetWithKey(db, type, dbValue);
                        lineAppearanceTarget = new LineAppearanceTarget(type, targetable);
                        break;

                }
            } catch (Exception x) {
                // If we couldn't parse, assume it's just the target key
                targetable = findTargetWithKey(db, type, dbValue);
                // Any parse or cast failure falls back to treating the full string as the key, so
                // a bad suffix gives a null target instead of an exception.
                lineAppearanceTarget = new LineAppearanceTarget(type, targetable);
            }
        } else {
            // no target, so dbValue should just be the LA_ type
            lineAppearanceTarget = new LineAppearanceTarget(type);
        }

        return lineAppearanceTarget;
    }

    /**
     * Looks up the target of the given type whose target key matches, or null if none.
     */
    private static Targetable findTargetWithKey(ConfigurationDb db, LineAppearanceTargetType type, String targetKey) {
        // The first target in the list whose key matches wins; a null database or no match both
        // give null.
        if (db != null) {
            for (Targetable targetable : ModelHelper.getLineAppearanceTargetList(db, type)) {
                if (targetKey.equals(targetable.getTargetKey())) {
                    return targetable;
                }
            }
        }

        return null;
    }
}
