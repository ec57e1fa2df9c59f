/*
 * Builds the in-memory configuration model over a DataManager and exposes each section and per-box
 * list through getters. One Context is made first and passed to every child, so every child shares
 * one data manager, one path-index map and one back-reference to this database. Most sections are
 * single objects; boxes, auto attendants, call bridges, ring groups and voicemail distribution
 * lists are lists made by ModelHelper.createList from a "/db" path. The getAll and getActive
 * methods walk getBox() again on every call and return a new ArrayList each time, so they always
 * reflect the current box list.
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
     * The shared Context handed to every child model; it holds the DataManager and a reference
     * back to this object.
     */
    private final Context context;

    private final List<Box> boxes;
    private final ValueHolder<String> FileVersion;
    private final System System;
    private final VMPrefs VMPrefs;
    private final VoIPSystem VoIPSys;
    private final Ars ars;
    private final List<AutoAttendant> autoAttendants;
    private final List<CallBridge> callBridge;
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

    public ConfigurationDb(DataManager dataManager) {
        // The context is built before any other field because every later constructor takes it. It
        // receives "this" while the remaining fields are still null, so a child that reaches
        // through context.getDb() during its own construction sees only the fields assigned above
        // it.
        context = new Context(dataManager, this);
        // Each box comes from the "/db/platform/box" path; the getAll aggregators below all start
        // from this list.
        boxes = ModelHelper.createList(context, "/db/platform/box", Box.class);
        // The file version is read and written as a plain string at "/db/FileVersion" through the
        // LoadableString.
        FileVersion = new LoadableString(context, "/db/FileVersion");
        System = new System(context);
        VMPrefs = new VMPrefs(context);
        VoIPSys = new VoIPSystem(context);
        ars = new Ars(context);
        autoAttendants = ModelHelper.createList(context, "/db/autoAttendant", AutoAttendant.class);
        callBridge = ModelHelper.createList(context, "/db/callBridge", CallBridge.class);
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
    }
    
    /**
     * Delegates to the context, which decides by the type of the DataManager passed in.
     */
    public boolean isLiveSystem() {
        return context.isLiveSystem();
    }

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

    public Ars getArs() {
        return ars;
    }

    public List<AutoAttendant> getAutoAttendant() {
        return autoAttendants;
    }

    public List<CallBridge> getCallBridge() {
        return callBridge;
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
     * Flattens each box's local extensions in box order into a new list, so adding to or removing
     * from the result leaves the boxes unchanged.
     */
    public List<LocalExt> getAllLocalExts() {
        List<LocalExt> exts = new ArrayList<LocalExt>();
        for (Box box : getBox())
            for (LocalExt ext : box.getLocalExt())
                exts.add(ext);
        return exts;
    }

    public List<RemoteExt> getAllRemoteExts() {
        List<RemoteExt> exts = new ArrayList<RemoteExt>();
        for (Box box : getBox())
            for (RemoteExt ext : box.getRemoteExt())
                exts.add(ext);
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
     * Order is all local extension voicemails, then remote extension voicemails, then general
     * voicemails; for example two boxes with three local, one remote and one general each give 6 +
     * 2 + 2 = 10 entries. Whatever getVoicemail returns, including null, is added as-is.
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

    /**
     * Same flattening as the extension lists: each box's PSTN entries in box order, in a fresh
     * list.
     */
    public List<PSTN> getAllPSTNs() {
        List<PSTN> list = new ArrayList<PSTN>();
        for (Box box : getBox())
            for (PSTN pstn : box.getPSTN())
                list.add(pstn);
        return list;
    }

    public List<VoIPNumber> getAllVoIPNumbers() {
        List<VoIPNumber> voipNumbers = new ArrayList<VoIPNumber>();
        for (Box box : getBox())
            for (VoIPNumber voipNumber : box.getVoIPNumber())
                voipNumbers.add(voipNumber);
        return voipNumbers;
    }

    public List<AutoCallback> getAllAutoCallbacks() {
        List<AutoCallback> list = new ArrayList<AutoCallback>();
        for (Box box : getBox())
            for (AutoCallback callback : box.getAutoCallback())
                list.add(callback);
        return list;
    }

    /**
     * Linear scan that returns the first box whose id equals boxId, or null when no box matches.
     */
    public Box getBoxWithId(int boxId) {
        for (Box box : getBox())
            if (boxId == box.getBoxId())
                return box;
        return null;
    }

    /**
     * Keeps box order and includes only boxes whose isActive() is true; an empty box list gives an
     * empty result.
     */
    public List<Box> getActiveBoxes() {
        List<Box> list = new ArrayList<Box>();
        for (Box box : getBox())
            if (box.isActive())
                list.add(box);
        return list;
    }

    /**
     * Local extensions come first and remote ones after, each group in box order, which works
     * because both types are Ext.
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
}
