/*
 * Converts an ActivationType to and from the text stored in the database, choosing a MessageFormat
 * pattern by Voicemail subclass. Local and remote voicemail patterns carry an owner flag in
 * argument 1 and a mailbox state in argument 0; the general pattern carries only the mailbox
 * state. Any class without a pattern causes an UnsupportedOperationException in both directions.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableValue;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class LoadableActivationType extends LoadableValue<ActivationType> {

    /**
     * Shared by every instance and filled once by the static block; the map is only read after
     * that.
     */
    private static final Map<Class<?>, MessageFormat> formatMap =
            new HashMap<Class<?>, MessageFormat>();

    /**
     * OWNER_DISABLED and VM_DISABLED hold the same text, so a disabled owner and a disabled
     * mailbox look alike in stored strings.
     */
    private static final String OWNER_DISABLED = "DISABLED";

    private static final String OWNER_ENABLED = "ENABLED";

    private static final String VM_DISABLED = "DISABLED";

    private static final String VM_ACTIVE = "VM";

    private static final String VM_ANN_ONLY = "ANN";

    /**
     * Selects the pattern from formatMap for both reading and writing.
     */
    private final Class<? extends Voicemail> clazz;

    static {
        formatMap.put(LocalVM.class,
                new MessageFormat("LEXT_{1}_VMTYPE_{0}"));
        formatMap.put(RemoteVM.class,
                new MessageFormat("REXT_{1}_VMTYPE_{0}"));
        formatMap.put(GeneralVM.class,
                new MessageFormat("VMTYPE_{0}"));
    }

    public LoadableActivationType(final Context context,
            final String propertyName,
            final Class<? extends Voicemail> clazz) {
        super(context, propertyName);
        this.clazz = clazz;
    }

    public LoadableActivationType(final Context context,
            final String propertyName,
            final WeakChangeSupport changeSupport,
            final String baseProperty,
            final Class<? extends Voicemail> clazz) {
        super(context, propertyName, changeSupport, baseProperty);
        this.clazz = clazz;
    }

    @Override
    public String buildDbValue(final ActivationType modelValue) {
        return stringFromObj(modelValue, clazz);
    }

    @Override
    public ActivationType parseModelValue(final String dbValue) {
        return objFromString(dbValue, clazz);
    }

    public static ActivationType objFromString(final String value,
            final Class<? extends Voicemail> clazz) {
        if (!formatMap.containsKey(clazz)) {
            throw new UnsupportedOperationException("Unknown class specified: "
                    + clazz);
        }
        try {
            final MessageFormat format = formatMap.get(clazz);
            // parse returns an array sized by the highest argument index in the pattern, so the
            // general pattern yields one value and the two extension patterns yield two.
            final Object[] values = format.parse(value);
            if (values.length == 1) {
                final Object vmArg = values[0];

                final boolean annOnly = VM_ANN_ONLY.equals(vmArg);
                // An announcement-only mailbox also counts as active. With the general pattern the
                // owner flag is set equal to active, because the text has no owner part.
                final boolean active = annOnly || VM_ACTIVE.equals(vmArg);

                return new ActivationType(active, active, annOnly);
            } else {
                final Object ownerArg = values[1];
                final Object vmArg = values[0];

                // For example, "LEXT_ENABLED_VMTYPE_ANN" with LocalVM parses to owner true, active
                // true and announcement only true.
                final boolean owner = OWNER_ENABLED.equals(ownerArg);
                final boolean annOnly = VM_ANN_ONLY.equals(vmArg);
                final boolean active = annOnly || VM_ACTIVE.equals(vmArg);

                return new ActivationType(owner, active, annOnly);
            }
        } catch (final ParseException e) {
            // Text that does not match the pattern is not rethrown: the stack trace is printed and
            // a default ActivationType is returned.
            e.printStackTrace();
            return new ActivationType();
        }
    }

    public static String stringFromObj(final ActivationType value,
            final Class<? extends Voicemail> clazz) {
        if (!formatMap.containsKey(clazz)) {
            throw new UnsupportedOperationException("Unknown class specified: "
                    + clazz);
        }
        final MessageFormat format = formatMap.get(clazz);
        final Object[] args = new Object[2];

        // The mailbox state is chosen in order: disabled first, then announcement only, then
        // active.
        if (!value.isMailboxEnabled()) {
            args[0] = VM_DISABLED;
        } else if (value.isAnnouncementOnly()) {
            args[0] = VM_ANN_ONLY;
        } else {
            args[0] = VM_ACTIVE;
        }
        // For the general pattern args[1] stays null, which is harmless because that pattern has
        // no argument 1.
        if (clazz != GeneralVM.class) {
            if (value.isOwnerEnabled()) {
                args[1] = OWNER_ENABLED;
            } else {
                args[1] = OWNER_DISABLED;
                // A disabled owner forces the mailbox part to DISABLED, so LocalVM with owner off
                // and mailbox on is written as "LEXT_DISABLED_VMTYPE_DISABLED".
                args[0] = VM_DISABLED;
            }
        }
        return format.format(args);
    }
}
