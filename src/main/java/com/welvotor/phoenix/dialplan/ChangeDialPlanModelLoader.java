/*
 * Loads and saves the system dial plan mode, and rewrites the display names of active items when
 * the mode's dial plan length changes. A longer plan first checks the current names against the
 * original mode for invalid or duplicate values. If any are found it throws them in an exception;
 * otherwise it puts the model's prefix in front of each category's names. A shorter plan replaces
 * every name with a numbered default in path order. The findActive helpers read an active flag and
 * return unfetched displayName entries for the enabled items. After any rewrite the mode itself is
 * saved and the cached system properties are cleared.
 */
package com.welvotor.phoenix.dialplan;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChangeDialPlanModelLoader extends AbstractModelLoader<ChangeDialPlanModel> {
    
     /**
      * A single property maps the model's dialPlanMode to its path as a DialPlanMode enum, and the
      * same array drives both fetch and save. The prefixes are not in this array.
      */
     private DataAccessProperties properties[] = new DataAccessProperties[] {
             new DataAccessProperties("dialPlanMode", "/db/System/dialPlanMode", new EnumDataAccessType<DialPlanMode>(DialPlanMode.class)),
            
     };
     
    public ChangeDialPlanModelLoader(CommunicationManager communicationManager) {
        setCommunicationManager(communicationManager);
    }
    
    @Override
    protected void fetchModel(ChangeDialPlanModel model) throws TSDataAccessException {
        loadModelObject(properties, model);
    }

    @Override
    protected void saveModel(ChangeDialPlanModel model) throws TSDataAccessException {

        // setDialPlanMode must have been called before this point. A null original or current mode
        // throws NullPointerException here.
        int oldLength = model.getOriginalMode().getDialPlanLength();
        int newLength = model.getDialPlanMode().getDialPlanLength();
        
        // When both lengths are equal, both branches are skipped and only the mode is saved.
        if (newLength > oldLength) {
            
            // Validation uses the original mode because the stored names still follow the old
            // plan. Any error aborts the save before any display name or the mode is written.
            List<DataEntry> errors = findInvalidDialPlans(model.getOriginalMode());

            if (!errors.isEmpty()) {

                // transform list of DataEntries to a DataBunch
                DataBunch errorsBunch = new DataBunch();
                // The entries were already fetched during validation, so the exception carries
                // their current values.
                errorsBunch.addAll(errors);
                
                // throw the exception
                throw new TSDataAccessException(errorsBunch);
            }
            
            // If we made it here, there are no errors
            // Add the prefix
            addPrefix(findActiveLocalExt(getDataManager()), model.getLocalExtPrefix(), newLength);
            // Each prefix is added to the value as it is currently stored. For example, a name of
            // 105 with prefix 2 becomes 2105.
            addPrefix(findActiveRemoteExt(getDataManager()), model.getRemoteExtPrefix(), newLength);
            addPrefix(findActiveRingGroup(getDataManager()), model.getRingGroupPrefix(), newLength);
            addPrefix(findActiveGeneralVM(getDataManager()), model.getGeneralVMPrefix(), newLength);
            addPrefix(findActiveVoIPDialNumber(), model.getVoipLocPrefix(), newLength);
            addPrefix(findActiveVoiceMailDistributionList(getDataManager()), model.getVoipDistroPrefix(), newLength);
            addPrefix(findActiveSpeedDial(getDataManager()), model.getSpeedDialPrefix(), newLength);
        } else if (newLength < oldLength) {
            // Each category is renumbered from zero using the new mode's multiplier, which throws
            // away the old names.
            DialPlanMode dialPlanMode = model.getDialPlanMode();
            defaultDialPlan(findActiveLocalExt(getDataManager()), DisplayNameType.LEXT, dialPlanMode);
            defaultDialPlan(findActiveRemoteExt(getDataManager()), DisplayNameType.REXT, dialPlanMode);
            defaultDialPlan(findActiveRingGroup(getDataManager()), DisplayNameType.RG, dialPlanMode);
            defaultDialPlan(findActiveGeneralVM(getDataManager()), DisplayNameType.GVM, dialPlanMode);
            defaultDialPlan(findActiveVoIPDialNumber(), DisplayNameType.VOIP, dialPlanMode);
            defaultDialPlan(findActiveVoiceMailDistributionList(getDataManager()), DisplayNameType.VM_LIST, dialPlanMode);
            defaultDialPlan(findActiveSpeedDial(getDataManager()), DisplayNameType.SPEED_DIAL, dialPlanMode);
        }


        // save the dial plan mode
        saveModelObject(properties, model);
        // Cleared after saving, so later reads of system properties see the new mode rather than a
        // cached one.
        TSPropertiesLoader.clearCachedSystemProperties();
    }

    /**
     * One set of seen values is shared across all categories, so a value repeated between, for
     * example, a local extension and a ring group is reported. Speed dials are not among the
     * categories checked here.
     */
    private List<DataEntry> findInvalidDialPlans(DialPlanMode mode) throws TSDataAccessException {
        List<DataEntry> errors = new ArrayList<>();
        
        Set<String> existing = new HashSet<>();
        
        // find all invalid or duplicate data entries
        errors.addAll(findInvalidDialPlans(existing, findActiveLocalExt(getDataManager()), mode, DisplayNameType.LEXT));
        errors.addAll(findInvalidDialPlans(existing, findActiveRemoteExt(getDataManager()), mode, DisplayNameType.REXT));
        errors.addAll(findInvalidDialPlans(existing, findActiveRingGroup(getDataManager()), mode, DisplayNameType.RG));
        errors.addAll(findInvalidDialPlans(existing, findActiveGeneralVM(getDataManager()), mode, DisplayNameType.GVM));
        errors.addAll(findInvalidDialPlans(existing, findActiveVoIPDialNumber(), mode, DisplayNameType.VOIP));
        errors.addAll(findInvalidDialPlans(existing, findActiveVoiceMailDistributionList(getDataManager()), mode, DisplayNameType.VM_LIST));
        return errors;
    }
    
    /**
     * Fetches the bunch, then flags each entry whose value fails the mode's rule for its type.
     * Among valid equal values, the first one seen is recorded in existing and each later one is
     * flagged. For example, values 101, 101 and an invalid 9 flag the second 101 and the 9.
     */
    private List<DataEntry> findInvalidDialPlans(Set<String> existing, DataBunch bunch, DialPlanMode mode, DisplayNameType type) throws TSDataAccessException {
        List<DataEntry> errors = new ArrayList<>();
        getDataManager().get(bunch);
        for (DataEntry entry : bunch.getEntries()) {
            String value = entry.getValue();
            if (!mode.validateDisplayName(type, value)) {
                errors.add(entry);
            } else if (existing.contains(value)) {
                errors.add(entry);
            } else {
                existing.add(value);
            }
        }
        
        return errors;
    }
    
    /**
     * Reads the activation type of every local voicemail box. For each box whose owner is enabled,
     * it builds the matching local extension displayName entry, which is not yet fetched.
     */
    protected static DataBunch findActiveLocalExt(DataManager dataManager) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/localVM/box/activationType"), true);

        dataManager.get(bunch);
        
        DataBunch activeBunch = new DataBunch();
        ActivationTypeDataAccessType dataType = ActivationTypeDataAccessType.getInstance();

        for (DataEntry entry : bunch.getEntries()) {
            ActivationType activation = dataType.translateValueForModel(entry.getPath(), entry.getValue());
            if (activation.isOwnerEnabled()) {

                DataEntry extEntry = new DataEntry("/db/localExt/box/displayName");

                // Both indices are copied across, so localVM n box m pairs with localExt n box m.
                int boxId = entry.getPathContext("/db/localVM/box");
                int lextId = entry.getPathContext("/db/localVM");

                extEntry.setPathContext("/db/localExt/box", boxId);
                extEntry.setPathContext("/db/localExt", lextId);

                activeBunch.add(extEntry);

            }

        }

        return activeBunch;
    }
    
    /**
     * Follows the same pattern as for local extensions, pairing each remoteVM box with the
     * remoteExt box at the same indices.
     */
    protected static DataBunch findActiveRemoteExt(DataManager dataManager) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/remoteVM/box/activationType"), true);
        dataManager.get(bunch);
        
        DataBunch activeBunch = new DataBunch();
        ActivationTypeDataAccessType dataType = ActivationTypeDataAccessType.getInstance();
        
        for (DataEntry entry : bunch.getEntries()) {
            ActivationType activation = dataType.translateValueForModel(entry.getPath(), entry.getValue());
            if (activation.isOwnerEnabled()) {
                
                DataEntry extEntry = new DataEntry("/db/remoteExt/box/displayName");
                
                int boxId = entry.getPathContext("/db/remoteVM/box");
                int lextId = entry.getPathContext("/db/remoteVM");
                
                extEntry.setPathContext("/db/remoteExt/box", boxId);
                extEntry.setPathContext("/db/remoteExt", lextId);
                
                activeBunch.add(extEntry);
                
            }

        }

        return activeBunch;
    }

    /**
     * Keeps ring groups whose active flag reads true. The whole context is copied because
     * displayName sits under the same ring group index.
     */
    protected static DataBunch findActiveRingGroup(DataManager dataManager) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/ringGroup/active"), true);
        dataManager.get(bunch);
        
        DataBunch activeBunch = new DataBunch();
        DataAccessType<Boolean> dataType = DataAccessType.BOOLEAN;
        for (DataEntry entry : bunch.getEntries()) {
             if (dataType.translateValueForModel(entry.getPath(), entry.getValue())) {
                DataEntry dnEntry = new DataEntry("/db/ringGroup/displayName");
                dnEntry.setContext(entry.getContext());
                activeBunch.add(dnEntry);
             }

        }

        return activeBunch;
    }

    /**
     * Unlike the extension helpers, a box counts as active when either the owner or voicemail is
     * enabled.
     */
    protected static DataBunch findActiveGeneralVM(DataManager dataManager) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/generalVM/box/activationType"), true);
        dataManager.get(bunch);
        
        DataBunch activeBunch = new DataBunch();
        ActivationTypeDataAccessType dataType = ActivationTypeDataAccessType.getInstance();

        for (DataEntry entry : bunch.getEntries()) {
            ActivationType activation = dataType.translateValueForModel(entry.getPath(), entry.getValue());
            if (activation.isOwnerEnabled() || activation.isVmEnabled()) {
                DataEntry vmEntry = new DataEntry("/db/generalVM/box/displayName");
                vmEntry.setContext(entry.getContext());
                activeBunch.add(vmEntry);
            }

        }

        return activeBunch;
    }
    
    
    /**
     * Does no data manager read and no activity check. The bunch holds only the dial number path,
     * unfetched, and callers read it when they need its value.
     */
    protected static DataBunch findActiveVoIPDialNumber() {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/VoIP/sys/dialNumber/value"), true);
        return bunch;
    }
    
    /**
     * Keeps distribution list entries whose active flag reads true, copying each entry's context
     * onto its displayName path.
     */
    protected static DataBunch findActiveVoiceMailDistributionList(DataManager dataManager) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/voiceMailDistributionList/entry/active"), true);
        dataManager.get(bunch);
        
        DataBunch activeBunch = new DataBunch();
        DataAccessType<Boolean> dataType = DataAccessType.BOOLEAN;
        for (DataEntry entry : bunch.getEntries()) {
            
                 if (dataType.translateValueForModel(entry.getPath(), entry.getValue())) {
                            DataEntry dnEntry = new DataEntry("/db/voiceMailDistributionList/entry/displayName");
                            dnEntry.setContext(entry.getContext());
                            activeBunch.add(dnEntry);
                 }

        }

        return activeBunch;
    }

    /**
     * Keeps speed dial entries whose active flag reads true, using the same context copy as ring
     * groups.
     */
    protected static DataBunch findActiveSpeedDial(DataManager dataManager) throws TSDataAccessException {
        DataBunch bunch = new DataBunch();
        bunch.add(new DataEntry("/db/speedDial/entry/active"), true);
        dataManager.get(bunch);
        
        DataBunch activeBunch = new DataBunch();
        DataAccessType<Boolean> dataType = DataAccessType.BOOLEAN;
        for (DataEntry entry : bunch.getEntries()) {
            
                 if (dataType.translateValueForModel(entry.getPath(), entry.getValue())) {
                            DataEntry dnEntry = new DataEntry("/db/speedDial/entry/displayName");
                            dnEntry.setContext(entry.getContext());
                            activeBunch.add(dnEntry);
                 }

        }

        return activeBunch;
    }

    /**
     * Fetches the current names, inserts the prefix after the last star, and writes the whole
     * bunch back.
     */
    private void addPrefix(DataBunch bunch, String prefix, int requiredLength) throws TSDataAccessException {
        getDataManager().get(bunch);
        for (DataEntry entry : bunch.getEntries()) {
            String displayName = entry.getValue();
            
            // the prefix goes after any leading stars
            int lastStar = displayName.lastIndexOf('*');
            
            String value;
            if (lastStar != -1) {
                String stars = displayName.substring(0, lastStar + 1);
                displayName = displayName.substring(lastStar + 1);
                value = stars + prefix + displayName;
                
            } else {
                value = prefix + displayName;
            }
            entry.setValue(value);
        }
        getDataManager().set(bunch);
    }
    
    /**
     * Values are not fetched first, because every entry is overwritten. Sorting by path makes the
     * numbering repeatable: index 0 goes to the lowest path, so local extensions with a multiplier
     * of 10 get 1000, 1001, and so on.
     */
    private void defaultDialPlan(DataBunch bunch, DisplayNameType type, DialPlanMode dialPlanMode) throws TSDataAccessException {

        List<DataEntry> sortedEntries = new ArrayList<>(bunch.getEntries());
        Collections.sort(sortedEntries, new PathComparator(type));
        for (int index = 0; index < sortedEntries.size(); index++) {
            DataEntry entry = sortedEntries.get(index);
            entry.setValue(type.getDefaultDisplayName(dialPlanMode, index));
        }
        getDataManager().set(bunch);
    }
    
    /**
     * Orders entries by their path with the indices removed, then by the type's indices compared
     * as numbers. That way index 10 sorts after index 9, which plain string order would not give.
     */
    private static class PathComparator implements Comparator<AbstractEntry> {

        private DisplayNameType type;
        
        private PathComparator(DisplayNameType type) {
            this.type = type;
        }
        
        @Override
        public int compare(AbstractEntry e1, AbstractEntry e2) {
            String stipped1 = stripPath(e1.getPath());
            String stipped2 = stripPath(e2.getPath());
            int pathCompare = stipped1.compareTo(stipped2);
            if (pathCompare == 0) {
                // The indices come in the order of the type's argPaths, so for LEXT the box index
                // is compared before the extension index.
                Integer[] args1 = type.getPathArgs(e1.getPath());
                Integer[] args2 = type.getPathArgs(e2.getPath());
                if (args1.length != args2.length) {
                    return Double.compare(args1.length, args2.length);
                }
                for (int i = 0; i < args1.length; i++) {
                    int indexCompare = args1[i].compareTo(args2[i]);
                    if (indexCompare != 0) return indexCompare;
                }
                return 0;
            }
            return pathCompare;
        }
        
        // removes the index parts of a path
        private String stripPath(String path) {
            // The character class holds [ and the digits, so each bracketed run such as [12] is
            // removed. For example, localExt[2]/box[5] becomes localExt/box.
            return path.replaceAll("[\\[0-9]*\\]", "");
        }
    }


    
    
}
