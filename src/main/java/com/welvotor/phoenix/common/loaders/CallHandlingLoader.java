/*
 * Builds the flat list of call-handling destinations and keeps the shared CallCascadeManager in
 * step with it. The destinations are local and queue extensions, local, remote and general
 * voicemail boxes, remote extensions, auto attendants, ring groups and, when any active box has
 * VoIP trunks, VoIP locations. fetchModel creates one placeholder per possible id, hands each
 * group to its nested loader, then copies each entry's active flag and display value into the
 * manager under the entry's string key. Inactive entries are then dropped, and VoIP locations are
 * read and appended last. setCommunicationManager must run before loading so the nested loaders
 * share this loader's manager.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.callcascade.CallCascadeItem;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.model.ActiveItem;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.LightAutoAttendant;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.LightRingGroup;
import com.welvotor.phoenix.common.model.LightVoicemail;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CallHandlingLoader extends AbstractModelLoader<List<DisplayValueProvider>> {
    /**
     * Key patterns passed to the light model objects; by the pattern text, the box fills {0} and
     * the position {1}, while the two ring group patterns carry only a position. The entries'
     * toString values are the keys the cascade manager is queried with.
     */
    private static final MessageFormat GVM_KEY = new MessageFormat("GVM_BOX{0}_POS{1}");
    private static final MessageFormat LEXT_KEY = new MessageFormat("LEXT_BOX{0}_POS{1}");
    private static final MessageFormat LVM_KEY = new MessageFormat("LVM_BOX{0}_POS{1}");
    private static final MessageFormat QEXT_KEY = new MessageFormat("QUEUE-EXT_BOX{0}_POS{1}");
    private static final MessageFormat QRG_KEY = new MessageFormat("QUEUE-RG_POS{0}");
    private static final MessageFormat REXT_KEY = new MessageFormat("REXT_BOX{0}_POS{1}");
    private static final MessageFormat RG_KEY = new MessageFormat("RG_POS{0}");
    private static final MessageFormat RVM_KEY = new MessageFormat("RVM_BOX{0}_POS{1}");
    private static final MessageFormat VOIP_KEY = new MessageFormat("VOIPLOC_{0}");
    
    /**
     * One property per VoIP location: the displayName field, set through VoipLoc.setDisplayName,
     * is read from the dialNumber entry at the location's index.
     */
    private static final DataAccessProperties[] voipLocProperties = new DataAccessProperties[] {
        new DataAccessProperties("displayName", new MessageFormat("/db/VoIP/sys/dialNumber[{0}]/value"),
                DataAccessType.STRING),
    };
    
    /**
     * Nested loaders, one per destination kind. The three voicemail loaders and the two extension
     * loaders differ only in their database path pattern, so one model class is read from the
     * local, remote or general sections.
     */
    private final LightAutoAttendantLoader aaLoader = new LightAutoAttendantLoader();
    private final LightVoicemailLoader gvmLoader = new LightVoicemailLoader("/db/generalVM[{1}]/box[{0}]/");
    private final LightExtensionLoader lextLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");
    private final LightVoicemailLoader lvmLoader = new LightVoicemailLoader("/db/localVM[{1}]/box[{0}]/");
    private final LightExtensionLoader rextLoader = new LightExtensionLoader("/db/remoteExt[{1}]/box[{0}]/");
    private final LightRingGroupLoader rgLoader = new LightRingGroupLoader();
    private final LightVoicemailLoader rvmLoader = new LightVoicemailLoader("/db/remoteVM[{1}]/box[{0}]/");
    
    /**
     * Returns a fresh list filled by the inherited load, so callers need not supply one.
     */
    public List<DisplayValueProvider> getAllEntries() throws TSDataAccessException {
        List<DisplayValueProvider> entries = new ArrayList<DisplayValueProvider>();
        load(entries);
        return entries;
    }

    @Override
    public void setCommunicationManager(CommunicationManager communicationManager) {
        // Each nested loader keeps its own manager, so each must be given the same one here; a
        // loader added to this class needs a line here too.
        super.setCommunicationManager(communicationManager);
        gvmLoader.setCommunicationManager(communicationManager);
        lextLoader.setCommunicationManager(communicationManager);
        lvmLoader.setCommunicationManager(communicationManager);
        rextLoader.setCommunicationManager(communicationManager);
        rvmLoader.setCommunicationManager(communicationManager);
        aaLoader.setCommunicationManager(communicationManager);
        rgLoader.setCommunicationManager(communicationManager);
    }
    
    @Override
    protected void fetchModel(List<DisplayValueProvider> model) throws TSDataAccessException {
        // Clearing first makes a repeated load replace the entries rather than append to them.
        model.clear();
        TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        List<LightExtension> extensions = new ArrayList<LightExtension>();
        List<LightVoicemail> voicemails = new ArrayList<LightVoicemail>();
        List<LightExtension> remoteExts = new ArrayList<LightExtension>();
        List<LightVoicemail> remoteVMs = new ArrayList<LightVoicemail>();
        List<LightVoicemail> generalVMs = new ArrayList<LightVoicemail>();
        List<LightRingGroup> ringGroups = new ArrayList<LightRingGroup>();
        List<LightAutoAttendant> autoAttendants = new ArrayList<LightAutoAttendant>();
        List<VoipLoc> voipLocations = new ArrayList<VoipLoc>();
        boolean hasVoip = false;
        // The VoIP flag becomes true once any active box reports at least one VoIP trunk. It
        // decides below whether VoIP locations are built and read at all.
        for (TSBox box : systemProperties.getActiveBoxes()) {
            int boxId = box.getId();
            hasVoip = hasVoip || box.getVoIPTrunks() > 0;
            for (int extId = Constants.MIN_LOCAL_EXTENSION; 
                    extId <= Constants.MAX_LOCAL_EXTENSION; extId++) {
                // Each local extension id yields two extension entries on the same box, one under
                // LEXT_KEY and one under QEXT_KEY, plus one voicemail entry. With two active
                // boxes, each id range is therefore added twice.
                extensions.add(new LightExtension(extId, boxId, LEXT_KEY));
                extensions.add(new LightExtension(extId, boxId, QEXT_KEY));
                voicemails.add(new LightVoicemail(extId, boxId, LVM_KEY));
            }
            for (int extId = Constants.MIN_REMOTE_EXTENSION; 
                extId <= Constants.MAX_REMOTE_EXTENSION; extId++) {
                remoteExts.add(new LightExtension(extId, boxId, REXT_KEY));
                remoteVMs.add(new LightVoicemail(extId, boxId, RVM_KEY));
            }
            for (int vmId = Constants.MIN_GENERAL_VOICEMAIL;
                vmId <= Constants.MAX_GENERAL_VOICEMAIL; vmId++) {
                generalVMs.add(new LightVoicemail(vmId, boxId, GVM_KEY));
            }
        }
        // Auto attendants and ring groups are created once, outside the box loop, because their
        // keys carry no box. Each ring group id again gives two entries, under RG_KEY and QRG_KEY.
        for (int aaId = Constants.MIN_AUTO_ATTENDANT; 
                aaId <= Constants.MAX_AUTO_ATTENDANT; aaId++) {
            autoAttendants.add(new LightAutoAttendant(aaId));
        }
        for (int rgId = Constants.MIN_RING_GROUP;
                rgId <= Constants.MAX_RING_GROUP; rgId++) {
            ringGroups.add(new LightRingGroup(rgId, RG_KEY));
            ringGroups.add(new LightRingGroup(rgId, QRG_KEY));
        }
        if (hasVoip) {
            for (int voipLocId = Constants.MIN_VOIP_LOCATION;
                voipLocId <= Constants.MAX_VOIP_LOCATION; voipLocId++) {
                voipLocations.add(new VoipLoc(voipLocId));
            }
        }
        
        // Active flags are reset before the loops set them, so an item missing from this load does
        // not stay active from an earlier one.
        CallCascadeManager manager = CallCascadeManager.getInstance();
        manager.resetActive();
        
        // Each block follows the same order: load the group, push each entry's active flag and
        // display value into the manager, then add the group to the model. findItemForKey must
        // return an item for every key here, since its result is used without a null check.
        lextLoader.load(extensions);
        for (LightExtension lext : extensions) {
            CallCascadeItem item = manager.findItemForKey(lext.toString());
            item.setActive(lext.isActive());
            manager.setDisplayValue(lext.toString(), lext.getDisplayValue());
        }
        model.addAll(extensions);

        lvmLoader.load(voicemails);
        for (LightVoicemail vm : voicemails) {
            CallCascadeItem item = manager.findItemForKey(vm.toString());
            item.setActive(vm.isActive());
            // Voicemail entries also record in the manager whether the box is announcement-only
            // (ANN) or a normal voicemail action (VM).
            CallAction action = vm.isAnnouncementOnly() ? CallAction.ANN : CallAction.VM;
            manager.setVMAction(vm.toString(), action);
            manager.setDisplayValue(vm.toString(), vm.getDisplayValue());
        }
        model.addAll(voicemails);
        
        rextLoader.load(remoteExts);
        for (LightExtension lext : remoteExts) {
            CallCascadeItem item = manager.findItemForKey(lext.toString());
            item.setActive(lext.isActive());
            manager.setDisplayValue(lext.toString(), lext.getDisplayValue());
        }
        model.addAll(remoteExts);

        rvmLoader.load(remoteVMs);
        for (LightVoicemail vm : remoteVMs) {
            CallCascadeItem item = manager.findItemForKey(vm.toString());
            item.setActive(vm.isActive());
            CallAction action = vm.isAnnouncementOnly() ? CallAction.ANN : CallAction.VM;
            manager.setVMAction(vm.toString(), action);
            manager.setDisplayValue(vm.toString(), vm.getDisplayValue());
        }
        model.addAll(remoteVMs);
        
        gvmLoader.load(generalVMs);
        for (LightVoicemail vm : generalVMs) {
            CallCascadeItem item = manager.findItemForKey(vm.toString());
            item.setActive(vm.isActive());
            CallAction action = vm.isAnnouncementOnly() ? CallAction.ANN : CallAction.VM;
            manager.setVMAction(vm.toString(), action);
            manager.setDisplayValue(vm.toString(), vm.getDisplayValue());
        }
        model.addAll(generalVMs);

        aaLoader.load(autoAttendants);
        for (LightAutoAttendant aa : autoAttendants) {
            CallCascadeItem item = manager.findItemForKey(aa.toString());
            item.setActive(aa.isActive());
            manager.setDisplayValue(aa.toString(), aa.getDisplayValue());
        }
        model.addAll(autoAttendants);
        
        rgLoader.load(ringGroups);
        for (LightRingGroup rg : ringGroups) {
            CallCascadeItem item = manager.findItemForKey(rg.toString());
            item.setActive(rg.isActive());
            manager.setDisplayValue(rg.toString(), rg.getDisplayValue());
        }
        model.addAll(ringGroups);
        
        // Filtering runs before VoIP locations are appended, so those are never removed; they
        // always report active anyway.
        clearInactiveEntries(model);
        
        if (hasVoip) {
            for (VoipLoc voipLoc : voipLocations) {
                // The display name is read from the database before it is copied into the manager.
                // Each VoIP item is then marked active unconditionally.
                loadModelObject(voipLocProperties, voipLoc, voipLoc.getIndex());
                manager.setDisplayValue(voipLoc.toString(), voipLoc.getDisplayValue());
                CallCascadeItem item = manager.findItemForKey(voipLoc.toString());
                item.setActive(true);
            }
            model.addAll(voipLocations);
        }
    }

    /**
     * Saving does nothing; this loader only reads.
     */
    @Override
    protected void saveModel(List<DisplayValueProvider> model)
            throws TSDataAccessException {
    }
    
    /**
     * Removes entries whose isActive is false, going through the iterator so removal during the
     * walk is allowed. Every element must implement ActiveItem, or the cast throws
     * ClassCastException.
     */
    private void clearInactiveEntries(List<DisplayValueProvider> model) {
        ListIterator<?> it = model.listIterator();
        while (it.hasNext()) {
            ActiveItem item = (ActiveItem)it.next();
            if (!item.isActive()) {
                it.remove();
            }
        }
    }
    
    /**
     * Model for one VoIP location, identified only by its index. Equality and hash use the index
     * alone, and it always reports active.
     */
    private static final class VoipLoc implements DisplayValueProvider, ActiveItem {
        private final int index;
        private String displayName;
        
        private VoipLoc(int index) {
            this.index = index;
        }
        
        public int getIndex() {
            return index;
        }
        
        @Override
        public boolean isActive() {
            return true;
        }
        
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getDisplayValue() {
            return displayName;
        }
        
        @Override
        public int hashCode() {
            return index;
        }
        
        @Override
        public String toString() {
            // The key offsets the index by 249, so location 1 gives "VOIPLOC_250"; this is the key
            // used with the cascade manager.
            return VOIP_KEY.format(new Object[] { index + 249 });
        }
                
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof VoipLoc) {
                return index == ((VoipLoc)obj).index;
            } else {
                return false;
            }
        }
    }

}
