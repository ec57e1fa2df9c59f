/*
 * Root of the configuration model built over a DataManager. The constructor wraps the manager in
 * one Context, passes it to every section object and list, and passes itself into that Context.
 * The lists come from ModelHelper.createList for database paths such as "/db/platform/box", and
 * FileVersion is a LoadableString at "/db/FileVersion". Most getters return these objects as
 * built. The aggregate methods walk the box list on each call to gather extensions, voicemails,
 * PSTNs, numbers, digital lines and callbacks into fresh lists. The trunk checks test analog and
 * E1/T1 counts over the active boxes.
 */
package com.welvotor.model;

import com.welvotor.data.DataManager;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationDb {

    /**
     * The single Context shared by every section below; it also holds a reference back to this
     * object.
     */
    private final Context context;

    private final List<Box> boxes;
    private final ValueHolder<String> FileVersion;
    private final System System;
    private final VMPrefs VMPrefs;
    private final VoIPSystem VoIPSys;
    private final DigitalLinesSystem digitalLinesSystem;
    private final List<AutoAttendant> autoAttendants;
    private final Callback callback;
    private final CallerID callerID;
    private final CountryInfo countryInfo;
    private final DiscoveredPhones discoveredPhones;
    private final HuntGroups huntGroups;
    private final Languages languages;
    private final LineAppearanceUserDefinedLabels lineAppearanceUserDefinedLabels;
    private final Mode mode;
    private final MusicOnHold musicOnHold;
    private final Platform platform;
    private final PortTests portTests;
    private final List<RingGroup> ringGroup;
    private final SpeedDialSettings speedDial;
    private final UpnpStatus upnpStatus;
    private final List<VoicemailDistributionList> voicemailDistributionList;
    private final ClassOfService classOfService;
    private final ConferenceRoom conferenceRoom;
    private final GlobalDialPlan globalDialPlan;
    private final GlobalDialPlanFile gdpFile;

    public ConfigurationDb(DataManager dataManager) {
        // Created first because every later field is built from it; Context receives this before
        // those fields are assigned, so any access from it during its own constructor would see
        // them still null.
        context = new Context(dataManager, this);

        // Builds the Box list from the path "/db/platform/box"; the box-walking methods below all
        // start from this list.
        boxes = ModelHelper.createList(context, "/db/platform/box", Box.class);
        FileVersion = new LoadableString(context, "/db/FileVersion");
        System = new System(context);
        VMPrefs = new VMPrefs(context);
        VoIPSys = new VoIPSystem(context);
        digitalLinesSystem = new DigitalLinesSystem(context);
        autoAttendants = ModelHelper.createList(context, "/db/autoAttendant", AutoAttendant.class);
        callback = new Callback(context);
        callerID = new CallerID(context);
        countryInfo = new CountryInfo(context);
        discoveredPhones = new DiscoveredPhones(context);
        huntGroups = new HuntGroups(context);
        languages = new Languages(context);
        lineAppearanceUserDefinedLabels = new LineAppearanceUserDefinedLabels(context);
        mode = new Mode(context);
        musicOnHold = new MusicOnHold(context);
        platform = new Platform(context);
        portTests = new PortTests(context);
        ringGroup = ModelHelper.createList(context, "/db/ringGroup", RingGroup.class);
        speedDial = new SpeedDialSettings(context);
        upnpStatus = new UpnpStatus(context);
        voicemailDistributionList = ModelHelper.createList(context, "/db/voiceMailDistributionList/entry", VoicemailDistributionList.class);
        classOfService = new ClassOfService(context);
        conferenceRoom = new ConferenceRoom(context);
        globalDialPlan = new GlobalDialPlan(context);
        // The only section built without the shared context.
        gdpFile = new GlobalDialPlanFile();
    }

    public boolean isLiveSystem() {
        return context.isLiveSystem();
    }

    /**
     * Returns the held list itself, not a copy, so changes by callers affect every later aggregate
     * call.
     */
    public List<Box> getBox() {
        return boxes;
    }

    public String getFileVersion() {
        return FileVersion.getValue();
    }

    public void setFileVersion(String FileVersion) {
        this.FileVersion.setValue(FileVersion);
    }

    public System getSystem() {
        return System;
    }

    public VMPrefs getVMPrefs() {
        return VMPrefs;
    }

    public VoIPSystem getVoIPSys() {
        return VoIPSys;
    }

    public DigitalLinesSystem getDigitalLinesSystem() {
        return digitalLinesSystem;
    }

    public List<AutoAttendant> getAutoAttendant() {
        return autoAttendants;
    }

    public Callback getCallback() {
        return callback;
    }

    public CallerID getCallerID() {
        return callerID;
    }

    public CountryInfo getCountryInfo() {
        return countryInfo;
    }

    public DiscoveredPhones getDiscoveredPhones() {
        return discoveredPhones;
    }

    public HuntGroups getHuntGroups() {
        return huntGroups;
    }

    public Languages getLanguages() {
        return languages;
    }

    public LineAppearanceUserDefinedLabels getLineAppearanceUserDefinedLabels() {
        return lineAppearanceUserDefinedLabels;
    }

    public Mode getMode() {
        return mode;
    }

    public MusicOnHold getMusicOnHold() {
        return musicOnHold;
    }

    public Platform getPlatform() {
        return platform;
    }

    public PortTests getPortTests() {
        return portTests;
    }

    public List<RingGroup> getRingGroup() {
        return ringGroup;
    }

    public void setRingGroup(List<RingGroup> ringGroup) {
    }

    public SpeedDialSettings getSpeedDial() {
        return speedDial;
    }

    public UpnpStatus getUpnpStatus() {
        return upnpStatus;
    }

    public List<VoicemailDistributionList> getVoicemailDistributionList() {
        return voicemailDistributionList;
    }

    /**
     * Includes extensions of inactive boxes too, since it walks getBox rather than getActiveBoxes;
     * a new list is built on every call.
     */
    public List<LocalExt> getAllLocalExts() {
        List<LocalExt> exts = new ArrayList<LocalExt>();
        for (Box box : getBox()) {
            for (LocalExt ext : box.getLocalExt()) {
                exts.add(ext);
            }
        }
        return exts;
    }

    public List<RemoteExt> getAllRemoteExts() {
        List<RemoteExt> exts = new ArrayList<RemoteExt>();
        for (Box box : getBox()) {
            for (RemoteExt ext : box.getRemoteExt()) {
                exts.add(ext);
            }
        }
        return exts;
    }

    public List<GeneralVM> getAllGeneralVMs() {
        List<GeneralVM> vms = new ArrayList<GeneralVM>();
        for (Box box : getBox()) {
            for (GeneralVM vm : box.getGeneralVM()) {
                vms.add(vm);
            }
        }
        return vms;
    }

    /**
     * Order is fixed: one voicemail per local extension, then one per remote extension, then the
     * general VMs of all boxes; with 3 local, 1 remote and 2 general the list holds 6 entries.
     */
    public List<Voicemail> getAllVMs() {
        List<Voicemail> vms = new ArrayList<Voicemail>();
        for (LocalExt ext : getAllLocalExts()) {
            vms.add(ext.getVoicemail());
        }
        for (RemoteExt ext : getAllRemoteExts()) {
            vms.add(ext.getVoicemail());
        }
        vms.addAll(getAllGeneralVMs());
        return vms;
    }

    public List<PSTN> getAllPSTNs() {
        List<PSTN> list = new ArrayList<PSTN>();
        for (Box box : getBox()) {
            for (PSTN pstn : box.getPSTN()) {
                list.add(pstn);
            }
        }
        return list;
    }

    /**
     * Not read-only: an enabled number with a null service provider is switched off through
     * setEnabled before being added, and it is still included in the result.
     */
    public List<VoIPNumber> getAllVoIPNumbers() {
        List<VoIPNumber> voipNumbers = new ArrayList<VoIPNumber>();
        for (Box box : getBox()) {
            for (VoIPNumber voipNumber : box.getVoIPNumber()) {
                if (voipNumber.isEnabled() && voipNumber.getServiceProvider() == null) { //if enabled but no SP, do not consider as available
                    voipNumber.setEnabled(false);
                }
                voipNumbers.add(voipNumber);
            }
        }
        return voipNumbers;
    }

    public List<DigitalLine> getAllDigitalLines() {
        List<DigitalLine> list = new ArrayList<DigitalLine>();
        // Unlike the other collectors, this one skips inactive boxes.
        for (Box box : getActiveBoxes()) {
            for (DigitalLine digitalLine : box.getDigitalLine()) {
                list.add(digitalLine);
            }
        }
        return list;
    }

    public void setAllDigitalLines(List<DigitalLine> list) {
    }

    /**
     * Adds every VoIP number of every box regardless of enabled state, then the two fixed values
     * in order default, anonymous, so the list always has at least two entries.
     */
    public List<Targetable> getAllCallerIDTargetsNumbers() {
        List<Targetable> values = new ArrayList<Targetable>();
        for (Box box : getBox()) {
            for (VoIPNumber voipNumber : box.getVoIPNumber()) {
                values.add(voipNumber);
            }
        }
        values.add(CallerIdTargetEnumValue.VoIPCallerID_DEFAULT);
        values.add(CallerIdTargetEnumValue.VoIPCallerID_Anonymous);
        return values;
    }

    public List<Targetable> getAllE1T1CallerIDTargetsNumbers() {
        List<Targetable> values = new ArrayList<Targetable>();
        for (Box box : getBox()) {
            // Only boxes with at least one E1/T1 trunk contribute lines, active or not; the
            // appended default value keeps the list from ever being empty.
            if (box.getE1t1Trunks() > 0) {
                for (DigitalLine digitalLine : box.getDigitalLine()) {
                    values.add(digitalLine);
                }
            }
        }
        values.add(E1T1CallerIdTargetEnumValue.PRICallerID_DEFAULT);
        return values;
    }

    public List<AutoCallback> getAllAutoCallbacks() {
        List<AutoCallback> list = new ArrayList<AutoCallback>();
        for (Box box : getBox()) {
            for (AutoCallback callback : box.getAutoCallback()) {
                list.add(callback);
            }
        }
        return list;
    }

    /**
     * Linear search over all boxes, returning the first with a matching id, or null when none
     * matches.
     */
    public Box getBoxWithId(int boxId) {
        for (Box box : getBox()) {
            if (boxId == box.getBoxId()) {
                return box;
            }
        }
        return null;
    }

    public List<Box> getActiveBoxes() {
        List<Box> list = new ArrayList<Box>();
        for (Box box : getBox()) {
            if (box.isActive()) {
                list.add(box);
            }
        }
        return list;
    }

    /**
     * Local extensions come first, then remote ones, in box order.
     */
    public List<Ext> getAllExts() {
        List<Ext> exts = new ArrayList<Ext>();
        for (LocalExt ext : getAllLocalExts()) {
            exts.add(ext);
        }
        for (RemoteExt ext : getAllRemoteExts()) {
            exts.add(ext);
        }
        return exts;
    }

    /**
     * Returns false when there are no active boxes; stops at the first active box with an analog
     * trunk.
     */
    public boolean hasAnalogs() {
        boolean hasAnalogs = false;
        for (Box box : getActiveBoxes()) {
            if (box.getAnalogTrunks() > 0) {
                hasAnalogs = true;
                break;
            }
        }
        return hasAnalogs;
    }

    /**
     * Vacuously true when there are no active boxes; with active boxes holding 2 and 0 analog
     * trunks the result is false.
     */
    public boolean allActiveUnitsHaveAnalogs() {
        boolean pass = true;

        for (Box box : getActiveBoxes()) {
            if (box.getAnalogTrunks() == 0) {
                pass = false;
                break;
            }
        }
        return pass;
    }

    public boolean hasE1T1s() {
        boolean hasE1T1s = false;
        for (Box box : getActiveBoxes()) {
            if (box.getE1t1Trunks() > 0) {
                hasE1T1s = true;
                break;
            }
        }
        return hasE1T1s;
    }

    /**
     * Same rule as the analog check: true with no active boxes, false as soon as one active box
     * has zero E1/T1 trunks.
     */
    public boolean allActiveUnitsHaveE1T1s() {
        boolean pass = true;

        for (Box box : getActiveBoxes()) {
            if (box.getE1t1Trunks() == 0) {
                pass = false;
                break;
            }
        }
        return pass;
    }

    /**
     * Checks all boxes, including inactive ones, and returns the first in list order with an E1/T1
     * trunk, or null if none has one.
     */
    public Box getE1T1Box() {
        for (Box box : getBox()) {
            if (box.getE1t1Trunks() > 0) {
                return box;
            }
        }
        return null;
    }

    public ClassOfService getClassOfService() {
        return classOfService;
    }

    public ConferenceRoom getConferenceRoom() {
        return conferenceRoom;
    }

    public GlobalDialPlan getGlobalDialPlan() {
        return globalDialPlan;
    }

    public GlobalDialPlanFile getGlobalDialPlanFile() {
        return gdpFile;
    }
}
