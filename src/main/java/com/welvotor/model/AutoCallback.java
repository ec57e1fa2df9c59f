/*
 * Models the automatic callback settings of one box: thirteen value holders for flags, texts,
 * class of service, hunt group access and the trigger line, plus helpers that locate the owning
 * box through context indexes. The no-argument constructor gives detached static holders, with
 * only active preset to false. The context constructor binds each holder to a path under
 * /db/callback/auto/box. getBoxId feeds both getBox and the trigger line's list of choices, and
 * isSupported builds on getBox; the class has no applyDefaults.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableClassOfService;
import com.welvotor.model.type.LoadableHuntGroupList;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class AutoCallback {
    /**
     * Null for detached instances; in that case getBoxId and getId return -1, getBox returns null
     * and isSupported returns false.
     */
    private final Context context;

    private final ValueHolder<Boolean> active;
    private final ValueHolder<Boolean> allowCallbridge;
    private final ValueHolder<ClassOfServiceEntry> classOfService;
    private final ValueHolder<Boolean> hg80EnforceRules;
    private final ValueHolder<List<HuntGroup>> huntGroupAccess;
    private final ValueHolder<String> label;
    private final ValueHolder<String> number;
    private final ValueHolder<String> password;
    private final ValueHolder<String> prefix;
    private final ValueHolder<Targetable> triggerLine;
    private final ValueHolder<Boolean> useAnnouncement;
    private final ValueHolder<Boolean> usePassword;
    private final ValueHolder<Boolean> usePrefix;

    public AutoCallback() {
        this.context = null;

        // Only active gets an initial value here; every other detached holder is created without
        // one.
        active = new StaticValue<>(false);
        allowCallbridge = new StaticValue<>();
        classOfService = new StaticValue<>();
        hg80EnforceRules = new StaticValue<>();
        huntGroupAccess = new StaticValue<>();
        label = new StaticValue<>();
        number = new StaticValue<>();
        password = new StaticValue<>();
        prefix = new StaticValue<>();
        triggerLine = new StaticValue<>();
        useAnnouncement = new StaticValue<>();
        usePassword = new StaticValue<>();
        usePrefix = new StaticValue<>();
    }

    public AutoCallback(Context context) {
        this.context = context;

        active = new LoadableBoolean(context, "/db/callback/auto/box/active");
        allowCallbridge = new LoadableBoolean(context, "/db/callback/auto/box/allowCallbridge");
        classOfService = new LoadableClassOfService(context, "/db/callback/auto/box/classOfService", "NO_COS_SELECTED");
        hg80EnforceRules = new LoadableBoolean(context, "/db/callback/auto/box/hg80EnforceRules");
        huntGroupAccess = new LoadableHuntGroupList(context, "/db/callback/auto/box/huntGroupAccess");
        label = new LoadableString(context, "/db/callback/auto/box/label");
        number = new LoadableString(context, "/db/callback/auto/box/number");
        password = new LoadableString(context, "/db/callback/auto/box/password");
        prefix = new LoadableString(context, "/db/callback/auto/box/prefix");
        // An anonymous subclass supplies how a target maps to its stored key and which targets may
        // be chosen for this box.
        triggerLine = new LoadableTargetable<Targetable>(context, "/db/callback/auto/box/triggerLine") {
            @Override
            protected String getKeyFromObject(Targetable obj) {
                // replaceAll removes every "_BOX" followed by exactly one digit, so a key such as
                // "LINE1_BOX2" becomes "LINE1".
                String key = obj.getTargetKey().replaceAll("_BOX[0-9]", ""); // strip the "_BOX<n>" suffix from the target key
                return key;
            }

            @Override
            protected List<Targetable> getPossibleValuesList(Context context) {
                List<Targetable> list = new ArrayList<Targetable>();
                // AutoCallback.this reaches the outer getBoxId from inside the anonymous class; a
                // box with that id is expected to exist, since the result is used without a check.
                Box box = context.getDb().getBoxWithId(AutoCallback.this.getBoxId());
                // The choices are the distribution entries of every PSTN of the box, in PSTN
                // order, followed by the box's VoIP numbers.
                for (PSTN pstn : box.getPSTN()) {
                    list.addAll(pstn.getDist());
                }
                list.addAll(box.getVoIPNumber());
                return list;
            }
        };
        useAnnouncement = new LoadableBoolean(context, "/db/callback/auto/box/useAnnouncement");
        usePassword = new LoadableBoolean(context, "/db/callback/auto/box/usePassword");
        usePrefix = new LoadableBoolean(context, "/db/callback/auto/box/usePrefix");
    }

    /**
     * Reads the context index at the box level, the same id that getBox and the trigger line
     * choices rely on.
     */
    public int getBoxId() {
        if (context == null) {
            return -1;
        }

        return context.getContext("/db/callback/auto/box");
    }

    /**
     * Reads the index one level up, at /db/callback/auto, rather than the box level used by
     * getBoxId.
     */
    public int getId() {
        if (context == null) {
            return -1;
        }

        return context.getContext("/db/callback/auto");
    }

    /**
     * Performs a linear search over all boxes, comparing each box's id with getBoxId, and returns
     * the first match. It returns null when the instance is detached or when no box matches.
     */
    public Box getBox() {
        if (context == null) {
            return null;
        }

        int boxId = getBoxId();
        for (Box box : context.getDb().getBox()) {
            if (boxId == box.getBoxId()) {
                return box;
            }
        }

        return null;
    }

    /**
     * Returns true only when there is a context, a matching box exists and that box reports itself
     * active; a missing box counts as unsupported rather than failing.
     */
    public boolean isSupported() {
        if (context == null) {
            return false;
        }

        Box box = getBox();
        if (box != null && box.isActive()) {
            return true;
        }

        return false;
    }

    /**
     * Each accessor from here on only delegates to its holder, so loading and storing behaviour
     * comes from the holder type chosen in the constructor.
     */
    public Boolean getActive() {
        return active.getValue();
    }

    public void setActive(Boolean active) {
        this.active.setValue(active);
    }

    public Boolean getAllowCallbridge() {
        return allowCallbridge.getValue();
    }

    public void setAllowCallbridge(Boolean allowCallbridge) {
        this.allowCallbridge.setValue(allowCallbridge);
    }

    public Boolean getHg80EnforceRules() {
        return hg80EnforceRules.getValue();
    }

    public void setHg80EnforceRules(Boolean hg80EnforceRules) {
        this.hg80EnforceRules.setValue(hg80EnforceRules);
    }

    public List<HuntGroup> getHuntGroupAccess() {
        return huntGroupAccess.getValue();
    }

    public void setHuntGroupAccess(List<HuntGroup> huntGroupAccess) {
        this.huntGroupAccess.setValue(huntGroupAccess);
    }

    public String getLabel() {
        return label.getValue();
    }

    public void setLabel(String label) {
        this.label.setValue(label);
    }

    public String getNumber() {
        return number.getValue();
    }

    public void setNumber(String number) {
        this.number.setValue(number);
    }

    public String getPassword() {
        return password.getValue();
    }

    public void setPassword(String password) {
        this.password.setValue(password);
    }

    public String getPrefix() {
        return prefix.getValue();
    }

    public void setPrefix(String prefix) {
        this.prefix.setValue(prefix);
    }

    public Targetable getTriggerLine() {
        return triggerLine.getValue();
    }

    public void setTriggerLine(Targetable triggerLine) {
        this.triggerLine.setValue(triggerLine);
    }

    public Boolean getUseAnnouncement() {
        return useAnnouncement.getValue();
    }

    public void setUseAnnouncement(Boolean useAnnouncement) {
        this.useAnnouncement.setValue(useAnnouncement);
    }

    public Boolean getUsePassword() {
        return usePassword.getValue();
    }

    public void setUsePassword(Boolean usePassword) {
        this.usePassword.setValue(usePassword);
    }

    public Boolean getUsePrefix() {
        return usePrefix.getValue();
    }

    public void setUsePrefix(Boolean usePrefix) {
        this.usePrefix.setValue(usePrefix);
    }

    /**
     * The class of service accessors work the same way as the others; in the context constructor
     * their holder was also given the string NO_COS_SELECTED.
     */
    public ClassOfServiceEntry getClassOfService() {
        return classOfService.getValue();
    }

    public void setClassOfService(ClassOfServiceEntry classOfService) {
        this.classOfService.setValue(classOfService);
    }
}
