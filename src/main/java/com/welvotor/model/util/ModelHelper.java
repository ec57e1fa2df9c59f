/*
 * Static helpers over a ConfigurationDb model. They find the first unused slot of each resource
 * kind, pick a free default dial-plan number, build target lists for call handling and line
 * appearance keys, and swap two local extensions inside one data transaction. The
 * CommunicationManager sits in a static field that an instance setter fills, so
 * setCommunicationManager must run before getDataManager or swapLocalExt is called. The box-based
 * finders walk boxes in order and skip inactive boxes. The list builders add entries whatever
 * their state, and filterTargetableList can prune inactive ones afterward.
 */
package com.welvotor.model.util;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.data.impl.ResetMailboxPostCommitExecutor;
import com.welvotor.data.sideEffects.LocalVMActivationTypeChange;
import com.welvotor.data.sideEffects.ResetAction;
import com.welvotor.model.ActivationType;
import com.welvotor.model.AutoAttendant;
import com.welvotor.model.Box;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Context;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumber;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.LineAppearanceUserDefinedLabelsEntry;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PSTNOption;
import com.welvotor.model.RemoteExt;
import com.welvotor.model.RingGroup;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPDialNumber;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.VoIPUnknownVoIPTrunks;
import com.welvotor.model.VoicemailDistributionList;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class ModelHelper {

    private static Log logger = LogFactory.getLog(ModelHelper.class);
    /**
     * Static, so it is shared by every ModelHelper instance. It stays null until
     * setCommunicationManager runs, and until then getDataManager throws a NullPointerException.
     */
    private static CommunicationManager communicationManager;

    /**
     * An instance method that writes the static field, so a call on any instance replaces the
     * manager used by all static helpers; the last call wins.
     */
    public void setCommunicationManager(CommunicationManager communicationManager) {
        ModelHelper.communicationManager = communicationManager;
    }

    public static CommunicationManager getCommunicationManager() {
        return communicationManager;
    }

    public static DataManager getDataManager() {
        return communicationManager.getDataManager();
    }

    /**
     * Returns true as soon as any active box offers the option. Inactive boxes are ignored, and a
     * db with no boxes gives false.
     */
    public static boolean hasPSTNOption(ConfigurationDb db, PSTNOption option) {
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                if (box.hasPSTNOption(option)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exchanges two extensions' positions and contexts, then rewrites stored values that referred
     * to the source context so they refer to the target context. Runs as one transaction that
     * commits at the end.
     */
    public static void swapLocalExt(LocalExt source, LocalExt target) throws Exception {
        try {
            source.getVoicemail().getVMId();
            source.getVoicemail().getBoxId();

            // Every step from here runs in one transaction. The catch block reverts it and
            // rethrows the same exception, so a failure at any later step leaves nothing
            // committed.
            getDataManager().startTransaction();

            List<LocalExt> sourceList = source.getBox().getLocalExt();
            int sourceIndex = sourceList.indexOf(source);

            List<LocalExt> targetList = target.getBox().getLocalExt();
            int targetIndex = targetList.indexOf(target);

            // Both indexes are taken before either list changes. Replacing each entry at its index
            // keeps every other entry in place, and this also works when both extensions are in the
            // same box's list.
            sourceList.set(sourceIndex, target);
            targetList.set(targetIndex, source);

            // Values are loaded while each extension still holds its old context, and written back
            // only after the contexts are exchanged. The values read under one context are
            // therefore stored under the other.
            source.forceLoadValues();
            target.forceLoadValues();

            Context sourceCtx = source.getContext();
            Context targetCtx = target.getContext();

            source.updateContext(targetCtx);
            target.updateContext(sourceCtx);

            source.forceSetValues();
            target.forceSetValues();

            // Search values are built first for the source context and then for the target, using
            // the same side-effect object. The two lists pair up by index: the source value at
            // index i maps to the target value at index i.
            Map<String, Integer> sourceContext = sourceCtx.getContext();
            LocalVMActivationTypeChange localVMSideffect = new LocalVMActivationTypeChange();
            localVMSideffect.updateSearchStrings(sourceContext, new ActivationType());
            List<String> sourceValues = Arrays.asList(localVMSideffect.getSearchValues(sourceContext));

            Map<String, Integer> targetContext = targetCtx.getContext();
            localVMSideffect.updateSearchStrings(targetContext, new ActivationType());
            List<String> targetValues = Arrays.asList(localVMSideffect.getSearchValues(targetContext));

            DataManager dataManager = getDataManager();
            // For each reset action, the entries under the path built from the source context are
            // fetched. Entries whose value matches a source search value are rewritten, and all
            // others are dropped from the bunch.
            for (ResetAction resetAction : localVMSideffect.getResetActions()) {
                String path = resetAction.getSearchPath(sourceContext);
                DataBunch bunch = new DataBunch(path, true);
                dataManager.get(bunch);

                for (Iterator<DataEntry> iter = bunch.getEntries().iterator(); iter.hasNext();) {
                    DataEntry entry = iter.next();
                    String value = entry.getValue();

                    // Example: with sourceValues [a, b] and targetValues [x, y], an entry holding
                    // b becomes y. An entry holding c matches nothing and is removed, so it is not
                    // written back.
                    int index = sourceValues.indexOf(value);
                    if (index != -1) {
                        String newValue = targetValues.get(index);
                        logger.info("Updating path " + entry.getPath() + " = " + value + " > " + newValue);
                        entry.setValue(newValue);
                    } else {
                        iter.remove();
                    }
                }

                // The set runs only when at least one entry matched, so an action with no matches
                // writes nothing.
                if (bunch.hasEntries()) {
                    dataManager.set(bunch);
                }
            }

            getDataManager().commitTransaction();
        } catch (Exception e) {
            getDataManager().revertTransaction();
            throw e;
        }
    }

    private static ResetMailboxPostCommitExecutor getResetExecutor() {
        logger.warn("ResetMailboxPostCommitExecutor not set attempting to retrieve from app context");
        Application app = Application.instance();
        ApplicationContext ctx = app.getApplicationContext();
        return (ResetMailboxPostCommitExecutor) ctx.getBean("resetMailboxPostCommitExecutor");
    }


    /**
     * Removes, in place, every item whose isTargetActive is false. The list must support
     * Iterator.remove, so a fixed-size or unmodifiable list throws here.
     */
    public static void filterTargetableList(List<? extends Targetable> list) {
        for (Iterator<? extends Targetable> iter = list.iterator(); iter.hasNext();) {
            Targetable item = iter.next();
            if (!item.isTargetActive()) {
                iter.remove();
            }
        }
    }

    /**
     * Returns an inactive, supported extension in an active box that matches the optional boxId
     * and extId, or null. With requiresAnalog set, only analog-capable extensions qualify and the
     * first one wins. Without it, the first non-analog extension wins. An analog one is returned
     * at once only when areAllIPExtsUsed is true; otherwise the first analog one is kept as a
     * fallback for the case where no non-analog extension follows.
     */
    public static LocalExt findNextAvailableLocalExt(ConfigurationDb db, Integer boxId, Integer extId, boolean requiresAnalog) {
        LocalExt firstAnalogExt = null;
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                for (LocalExt ext : box.getLocalExt()) {
                    if (!ext.isActive() && ext.isSupported()) {
                        // A null boxId or extId matches any box or extension.
                        boolean boxMatch = boxId == null || boxId.equals(ext.getBoxId());
                        boolean extMatch = extId == null || extId.equals(ext.getExtId());
                        if (boxMatch && extMatch) {
                            if (ext.isAnalogSupported()) {
                                if (requiresAnalog) {
                                    return ext;
                                } else if (firstAnalogExt == null) {
                                    if (ext.areAllIPExtsUsed()) {
                                        return ext;
                                    }
                                    firstAnalogExt = ext;
                                }
                            } else if (!requiresAnalog) {
                                return ext;
                            }
                        }
                    }
                }
            }
        }
        return firstAnalogExt;
    }

    /**
     * First inactive, supported remote extension in an active box, in box then list order; null if
     * there is none.
     */
    public static RemoteExt findNextAvailableRemoteExt(ConfigurationDb db) {
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                for (RemoteExt ext : box.getRemoteExt()) {
                    if (!ext.isActive() && ext.isSupported()) {
                        return ext;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans all ring groups with no box check and no isSupported test. Returns null when every
     * group is active.
     */
    public static RingGroup findNextAvailableRingGroup(ConfigurationDb db){
        for (RingGroup ringGroup : db.getRingGroup()) {
           if(!ringGroup.getActive()) {
              return ringGroup;
           }
        }
        return null;
    }

    /**
     * First inactive general voicemail in an active box. Unlike the extension finders, there is no
     * isSupported test.
     */
    public static GeneralVM findNextAvailableGeneralVM(ConfigurationDb db) {
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                for (GeneralVM voicemail : box.getGeneralVM()) {
                    if (!voicemail.isActive()) {
                        return voicemail;
                    }
                }
            }
        }
        return null;
    }

    /**
     * First inactive distribution list, or null.
     */
    public static VoicemailDistributionList findNextAvailableVoicemailDistributionList(ConfigurationDb db) {
        for (VoicemailDistributionList distro : db.getVoicemailDistributionList()) {
            if (!distro.getActive()) {
                return distro;
            }
        }
        return null;
    }

    /**
     * First inactive service provider from the VoIP system list, or null.
     */
    public static VoIPServiceProvider findNextAvailableVoIPServiceProvider(ConfigurationDb db) {
        for (VoIPServiceProvider serviceProvider : db.getVoIPSys().getSp()) {
            if (!serviceProvider.getActive()) {
                return serviceProvider;
            }
        }
        return null;
    }

    /**
     * Availability here means not enabled and supported, in an active box.
     */
    public static VoIPNumber findNextAvailableVoIPNumber(ConfigurationDb db) {
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                for (VoIPNumber number : box.getVoIPNumber()) {
                    if (!number.isEnabled() && number.isSupported()) {
                        return number;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A speed dial entry counts as free when isTargetActive is false.
     */
    public static SpeedDialEntry findNextAvailableSpeedDial(ConfigurationDb db) {
        for (SpeedDialEntry entry : db.getSpeedDial().getEntries()) {
            if (!entry.isTargetActive()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * First inactive, supported auto attendant, or null.
     */
    public static AutoAttendant findNextAvailableAutoAttendant(ConfigurationDb db) {
        for (AutoAttendant aa : db.getAutoAttendant()) {
            if (!aa.getActive() && aa.isSupported()) {
                return aa;
            }
        }
        return null;
    }

    /**
     * A label is free when its value is the empty string; the first such entry is returned, or
     * null.
     */
    public static LineAppearanceUserDefinedLabelsEntry findNextAvailableLabel(ConfigurationDb db) {
        for (LineAppearanceUserDefinedLabelsEntry label : db.getLineAppearanceUserDefinedLabels().getEntry()) {
            if (label.getValue().length() == 0) {
                return label;
            }
        }
        return null;
    }

    /**
     * Collects every number reserved by other active resources, then tries this number's type's
     * default names by increasing index. It returns the first one that is not reserved and that
     * the dial plan mode accepts, or "" once the index passes the resource count.
     */
    public static String findDefaultDialPlanNumber(ConfigurationDb db, DialPlanNumber dialPlanNumber, String... ignoredNumbers) {
        // Numbers passed in as ignored are treated as already taken, so none of them is returned.
        HashSet<String> used = new HashSet<String>();
        for (String ignored : ignoredNumbers) {
            used.add(ignored);
        }

        for (Box box : db.getBox()) {
            for (LocalExt localExt : box.getLocalExt()) {
                // The number being placed is skipped so its own current value does not block
                // itself; inactive extensions reserve nothing.
                if (dialPlanNumber.equals(localExt) || !localExt.isActive()) {
                    continue;
                }
                DialPlanNumberType otherType = localExt.getDisplayNameType();
                String otherValue = localExt.getDisplayName();
                used.addAll(otherType.getReservedNumbers(otherValue));
            }
        }

        for (Box box : db.getBox()) {
            for (RemoteExt remoteExt : box.getRemoteExt()) {
                if (dialPlanNumber.equals(remoteExt) || !remoteExt.isActive()) {
                    continue;
                }
                DialPlanNumberType otherType = remoteExt.getDisplayNameType();
                String otherValue = remoteExt.getDisplayName();
                used.addAll(otherType.getReservedNumbers(otherValue));
            }
        }

        for (Box box : db.getBox()) {
            for (GeneralVM generalVM : box.getGeneralVM()) {
                if (dialPlanNumber.equals(generalVM) || !generalVM.isActive()) {
                    continue;
                }
                DialPlanNumberType otherType = generalVM.getDisplayNameType();
                String otherValue = generalVM.getDisplayName();
                used.addAll(otherType.getReservedNumbers(otherValue));
            }
        }

        for (RingGroup ringGroup : db.getRingGroup()) {
            if (dialPlanNumber.equals(ringGroup) || !ringGroup.getActive()) {
                continue;
            }
            DialPlanNumberType otherType = ringGroup.getDisplayNameType();
            String otherValue = ringGroup.getDisplayName();
            used.addAll(otherType.getReservedNumbers(otherValue));
        }

        // VoIP dial numbers reserve their numbers whether or not they are active.
        for (VoIPDialNumber dialNumber : db.getVoIPSys().getDialNumber()) {
            if (dialPlanNumber.equals(dialNumber)) {
                continue;
            }
            DialPlanNumberType otherType = dialNumber.getDisplayNameType();
            String otherValue = dialNumber.getDisplayName();
            used.addAll(otherType.getReservedNumbers(otherValue));
        }

        for (Box box : db.getBox()) {
            for (VoIPNumber voipNumber : box.getVoIPNumber()) {
                if (dialPlanNumber.equals(voipNumber) || !voipNumber.isEnabled()) {
                    continue;
                }
                DialPlanNumberType otherType = voipNumber.getDisplayNameType();
                String otherValue = voipNumber.getDisplayName();
                used.addAll(otherType.getReservedNumbers(otherValue));
            }
        }

        for (SpeedDialEntry speedDialEntry : db.getSpeedDial().getEntries()) {
            if (dialPlanNumber.equals(speedDialEntry) || !speedDialEntry.isActive()) {
                continue;
            }
            DialPlanNumberType otherType = speedDialEntry.getDisplayNameType();
            String otherValue = speedDialEntry.getDisplayName();
            used.addAll(otherType.getReservedNumbers(otherValue));
        }

        for (VoIPUnknownVoIPTrunks unknownTrunk : db.getVoIPSys().getUnknownVoIPTrunks()) {
            if (dialPlanNumber.equals(unknownTrunk)) {
                continue;
            }
           DialPlanNumberType otherType = unknownTrunk.getDisplayNameType();
            String otherValue = unknownTrunk.getDisplayName();
            // The scan of unknown trunks stops at the first trunk with a null or empty display
            // name, so trunks after it reserve nothing.
            if (otherValue == null || otherValue.length() == 0) {
               break;
           }
           used.addAll(otherType.getReservedNumbers(otherValue));
       }

        // An upper bound on how many numbers can be taken. Ring groups, dial numbers, speed dials
        // and unknown trunks count in full; box resources count only for active boxes.
        int maxResources = db.getRingGroup().size()
                + db.getVoIPSys().getDialNumber().size()
                + db.getSpeedDial().getEntries().size()
                + db.getVoIPSys().getUnknownVoIPTrunks().size();
        // make sure we try enough numbers to get out of loop
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                maxResources += box.getLocalExt().size(); // extension gets 1 number
                maxResources += box.getRemoteExt().size(); // extension gets 1 number
                maxResources += box.getVoIPNumber().size(); // voip number gets 1 number
                maxResources += box.getGeneralVM().size(); // mailbox gets 1 number;
            }
        }

        DialPlanNumberType type = dialPlanNumber.getDisplayNameType();
        DialPlanMode mode = db.getSystem().getDialPlanMode();
        int index = 0;

        String defaultNumber = null;
        // index is post-incremented, so after candidate i it holds i+1. Example with maxResources
        // 5: invalid candidates 0 to 4 keep the loop going, and an invalid candidate 5 makes 6 > 5
        // true, giving "". A reserved candidate skips both checks.
        while (defaultNumber == null) {
            String number = type.getDefaultDisplayName(mode, index++);
            if (used.contains(number)) {
                continue;
            }
            if (mode.validateDisplayName(type, number)) {
                defaultNumber = number;
            } else if (index > maxResources) {
                defaultNumber = "";
            }
        }
        return defaultNumber;
    }

    /**
     * Builds one object per path that the context-applied path resolves to. It calls a public
     * constructor whose first parameter is Context and whose remaining parameters are the extra
     * arguments' runtime classes. Any failure, including a missing constructor, is wrapped in a
     * RuntimeException.
     */
    public static List createList(Context parentContext, String path, Class<? extends Object> clazz, Object... additionalConstructorArgs) {
        try {
            Class<?>[] constructorArgTypes = new Class[additionalConstructorArgs.length + 1];
            constructorArgTypes[0] = Context.class;
            for (int i = 0; i < additionalConstructorArgs.length; i++) {
                // getConstructor matches parameter types exactly, so a constructor declared with a
                // supertype or a primitive is not found. A null extra argument throws here and is
                // wrapped in the RuntimeException below.
                constructorArgTypes[i + 1] = additionalConstructorArgs[i].getClass();
            }

            Object[] constuctorArgs = new Object[additionalConstructorArgs.length + 1];
            System.arraycopy(additionalConstructorArgs, 0, constuctorArgs, 1, additionalConstructorArgs.length);

            Constructor<? extends Object> constructor = clazz.getConstructor(constructorArgTypes);

            String pathWithContext = parentContext.applyContext(path);
            List<String> resolvedPaths = QueryUtil.resolvePath(pathWithContext, false);
            ArrayList<Object> list = new ArrayList<Object>(resolvedPaths.size());
            for (String resolvedPath : resolvedPaths) {
                // Each object gets its own clone of the parent context pointed at one resolved
                // path. Slot 0 of the shared argument array is overwritten on each pass before
                // newInstance.
                Context context = parentContext.clone();
                context.setPath(resolvedPath);

                constuctorArgs[0] = context;
                Object obj = constructor.newInstance(constuctorArgs);
                list.add(obj);
            }

            return list;
        } catch (Exception e) {
            throw new RuntimeException("Could not initialize list!", e);
        }
    }

    /**
     * Creates max - min + 1 objects, all built from the same extra arguments, so those argument
     * objects are shared by every element. Example: min 1 and max 4 give four objects; max below
     * min gives an empty list.
     */
    public static List createList(String path, Class<? extends Object> clazz, Object... additionalConstructorArgs) {
        try {
            Class<?>[] constructorArgTypes = new Class[additionalConstructorArgs.length];
            for (int i = 0; i < additionalConstructorArgs.length; i++) {
                constructorArgTypes[i] = additionalConstructorArgs[i].getClass();
            }

            Constructor<? extends Object> constructor = clazz.getConstructor(constructorArgTypes);

            int min = QueryUtil.getMinOccurrences(path);
            int max = QueryUtil.getMaxOccurrences(path);
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = min; i <= max; i++) {
                Object obj = constructor.newInstance(additionalConstructorArgs);
                list.add(obj);
            }

            return list;
        } catch (Exception e) {
            throw new RuntimeException("Could not initialize list!", e);
        }
    }

    /**
     * Maps a call handling target type to candidate targets, active or not. ANN and VM both yield
     * mailboxes, QUEUE_EXT yields local extensions, QUEUE_RG yields ring groups, and a type with
     * no case returns an empty list.
     */
    public static List<Targetable> getCallCascadeTargetList(ConfigurationDb db, CallHandlingTargetType type) {
        List<Targetable> targets = new ArrayList<Targetable>();
        switch (type) {
            case AA:
                addAutoAttendantsToList(db, targets);
                break;
            case ANN:
                addMailboxesToList(db, targets);
                break;
            case VOIPLOC:
                addVoIpDialNumbersToList(db, targets);
                break;
            case VM:
                addMailboxesToList(db, targets);
                break;
            case LEXT:
                addLocalExtensionsToList(db, targets);
                break;
            case REXT:
                addRemoteExtensionsToList(db, targets);
                break;
            case QUEUE_EXT:
                addLocalExtensionsToList(db, targets);
                break;
            case RG:
                addRingGroupsToList(db, targets);
                break;
            case QUEUE_RG:
                addRingGroupsToList(db, targets);
                break;
        }
        return targets;
    }

    /**
     * Maps a line appearance type to candidate targets. LINE_APPEARANCE lists VoIP numbers and
     * then PSTN lines, box by box; the extension and queue appearances both list local extensions.
     * A type with no case returns an empty list.
     */
    public static List<Targetable> getLineAppearanceTargetList(ConfigurationDb db, LineAppearanceTargetType type) {
        List<Targetable> targets = new ArrayList<Targetable>();
        switch (type) {
            case LINE_APPEARANCE:
                addVoIpNumbersToList(db, targets);
                addPSTNsToList(db, targets);
                break;
            case LINE_APPEARANCE_EXTENSION_APPEARANCE:
                addLocalExtensionsToList(db, targets);
                break;
            case LINE_APPEARANCE_QUEUE_APPEARANCE:
                addLocalExtensionsToList(db, targets);
                break;
            case LINE_APPEARANCE_SPEEDDIAL:
                addSpeedDialsToList(db, targets);
                break;
            case LA_KEY_GROUPPAGE:
                // The enum constant itself goes first as a selectable target, ahead of the ring
                // groups.
                targets.add(LineAppearanceTargetType.LA_KEY_GROUPPAGE);
                addRingGroupsToList(db, targets);
                break;
            case LA_KEY_USERDEFINED:
                addUserDefinedToList(db, targets);
                break;
        }
        return targets;
    }

    private static void addAutoAttendantsToList(ConfigurationDb db, List<Targetable> targets) {
        targets.addAll(db.getAutoAttendant());
    }

    private static void addLocalExtensionsToList(ConfigurationDb db, List<Targetable> targets) {
        for (Box box : db.getBox()) {
            targets.addAll(box.getLocalExt());
        }
    }

    private static void addRemoteExtensionsToList(ConfigurationDb db, List<Targetable> targets) {
        for (Box box : db.getBox()) {
            targets.addAll(box.getRemoteExt());
        }
    }

    /**
     * Per box, adds the voicemail of each local extension, then of each remote extension, then the
     * general mailboxes, with no active check.
     */
    private static void addMailboxesToList(ConfigurationDb db, List<Targetable> targets) {
        for (Box box : db.getBox()) {
            for (LocalExt lext : box.getLocalExt()) {
                targets.add(lext.getVoicemail());
            }
            for (RemoteExt rext : box.getRemoteExt()) {
                targets.add(rext.getVoicemail());
            }
            targets.addAll(box.getGeneralVM());
        }
    }

    private static void addRingGroupsToList(ConfigurationDb db, List<Targetable> targets) {
        targets.addAll(db.getRingGroup());
    }

    private static void addVoIpDialNumbersToList(ConfigurationDb db, List<Targetable> targets) {
        targets.addAll(db.getVoIPSys().getDialNumber());
    }

    private static void addVoIpNumbersToList(ConfigurationDb db, List<Targetable> targets) {
        for (Box box : db.getBox()) {
            targets.addAll(box.getVoIPNumber());
        }
    }

    private static void addPSTNsToList(ConfigurationDb db, List<Targetable> targets) {
        for (Box box : db.getBox()) {
            targets.addAll(box.getPSTN());
        }
    }

    private static void addSpeedDialsToList(ConfigurationDb db, List<Targetable> targets) {
        targets.addAll(db.getSpeedDial().getEntries());
    }

    /**
     * Only labels with a non-empty value are offered, the opposite of findNextAvailableLabel.
     */
    private static void addUserDefinedToList(ConfigurationDb db, List<Targetable> targets) {
        for (LineAppearanceUserDefinedLabelsEntry label : db.getLineAppearanceUserDefinedLabels().getEntry()) {
            if(label.getValue().toString().length() != 0) {
                targets.add(label);
            }
        }
    }
}
