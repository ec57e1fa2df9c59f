/*
 * A class-of-service entry whose seven settings each sit in a value holder: the no-arg constructor
 * uses StaticValue holders and no context, while the Context constructor binds each setting to a
 * path under /db/classOfService/entry. Plain getters and setters forward to the holders. The entry
 * also serves as a routing target through getTargetKey and isTargetActive, and as a Spring
 * MessageSourceResolvable whose only text is its name. Whether hunt-group access is allowed is
 * never stored: it is derived from the hunt-group list, and setHuntGroupAccess announces the
 * derived value as a property change.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableHuntGroupList;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

import org.springframework.context.MessageSourceResolvable;

public class ClassOfServiceEntry extends WeakChangeSupport implements MessageSourceResolvable, Defaultable, Targetable {
    private final Context context;

    private final ValueHolder<Boolean> active;
    private final ValueHolder<String> name;
    private final ValueHolder<List<ClassOfServiceRights>> rights;
    private final ValueHolder<Boolean> hg80EnforceRules;
    private final ValueHolder<List<HuntGroup>> huntGroupAccess;
    private final ValueHolder<Boolean> requireAccessCode;
    private final ValueHolder<Boolean> callBridgeAllowed;
    /**
     * Only active gets an explicit starting value (false) here, which lets isActive unbox it
     * without a loaded database behind it.
     */
    public ClassOfServiceEntry() {
        this.context = null;

        this.active = new StaticValue<Boolean>(false);
        this.name = new StaticValue<String>();
        this.rights = new StaticValue<List<ClassOfServiceRights>>();
        this.hg80EnforceRules = new StaticValue<Boolean>();
        this.huntGroupAccess = new StaticValue<List<HuntGroup>>();
        this.requireAccessCode = new StaticValue<Boolean>();
        this.callBridgeAllowed = new StaticValue<Boolean>();
    }

    public ClassOfServiceEntry(Context context) {
        this.context = context;

        // Each loadable holder is given this entry and a property name as well as its database
        // path. Note the rights use the stored name "accessRights" rather than the field name.
        this.active = new LoadableBoolean(context, "/db/classOfService/entry/active", this, "active");
        this.name = new LoadableString(context, "/db/classOfService/entry/name", this, "name");
        this.rights = new LoadableEnumList<ClassOfServiceRights>(context, "/db/classOfService/entry/accessRights", this, "accessRights", ClassOfServiceRights.class, true);
        this.hg80EnforceRules = new LoadableBoolean(context, "/db/classOfService/entry/hg80EnforceRules", this, "hg80EnforceRules");
        this.huntGroupAccess = new LoadableHuntGroupList(context, "/db/classOfService/entry/huntGroupAccess", this, "huntGroupAccess");
        this.requireAccessCode = new LoadableBoolean(context, "/db/classOfService/entry/requireAccessCode", this, "requireAccessCode");
        this.callBridgeAllowed  = new LoadableBoolean(context, "/db/classOfService/entry/callBridgeAllowed", this, "callBridgeAllowed");
    }

    /**
     * Without a context the entry has no database position, so -1 is the id.
     */
    public int getId() {
        if (context == null)
            return -1;
        return context.getContext("/db/classOfService/entry");
    }

    /**
     * Unboxes the holder value, so a null value here would throw a NullPointerException.
     */
    public boolean isActive() {
        return active.getValue();
    }

    public void setActive(boolean active) {
        this.active.setValue(active);
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public List<ClassOfServiceRights> getRights() {
        return rights.getValue();
    }

    public void setRights(List<ClassOfServiceRights> rights) {
        this.rights.setValue(rights);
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

    /**
     * The list drives getHgAccessAllowed, so the derived property is announced after the store,
     * with null passed as the old value.
     */
    public void setHuntGroupAccess(List<HuntGroup> huntGroupAccess) {
        this.huntGroupAccess.setValue(huntGroupAccess);
        firePropertyChange("hgAccessAllowed", null, getHgAccessAllowed());
    }

    public Boolean getRequireAccessCode() {
        return requireAccessCode.getValue();
    }

    public void setRequireAccessCode(Boolean requireAccessCode) {
        this.requireAccessCode.setValue(requireAccessCode);
    }

    public Boolean getCallBridgeAllowed() {
        return callBridgeAllowed.getValue();
    }

    public void setCallBridgeAllowed(Boolean callBridgeAllowed) {
        this.callBridgeAllowed.setValue(callBridgeAllowed);
    }

    /**
     * Resolves to false for a null or empty list and to true otherwise. For example, a list
     * holding two hunt groups gives true.
     */
    public boolean getHgAccessAllowed() {
        boolean allowed = false;
        if (getHuntGroupAccess() != null) {
            if (getHuntGroupAccess().size() == 0 ) {
                allowed = false;
            } else {
                allowed = true;
            }
        }
        return allowed;
    }

    public void setHgAccessAllowed(boolean active) {
        // derived from the hunt group access list; nothing to store
    }

    /**
     * No codes and no arguments, so message resolution relies on getDefaultMessage, which is the
     * entry name.
     */
    public Object[] getArguments() {
        return null;
    }

    public String[] getCodes() {
        return null;
    }

    public String getDefaultMessage() {
        return getName();
    }

    /**
     * Resets every holder through defaultValue, in declaration order. Each setting has its own
     * holder, so this covers the whole entry.
     */
    public void applyDefaults() {
        active.defaultValue();
        name.defaultValue();
        rights.defaultValue();
        hg80EnforceRules.defaultValue();
        huntGroupAccess.defaultValue();
        requireAccessCode.defaultValue();
        callBridgeAllowed.defaultValue();
    }

    /**
     * The key embeds the id. For example, id 3 gives "USE_COS3", and an entry without a context
     * gives "USE_COS-1".
     */
    public String getTargetKey() {
        return "USE_COS" + getId();
    }

    public boolean isTargetActive() {
        return isActive();
    }
}
