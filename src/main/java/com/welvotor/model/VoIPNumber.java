/*
 * Models one VoIP number on a box: digits, enabled flag, credentials, a service provider picked
 * from the system provider list, and its call handling. The no-argument constructor fills every
 * field with static values and leaves the context null; the context constructor binds each field
 * to a path under the number node and passes this object and the property name to each holder. Box
 * and position come from context indices, and they drive the target key and the support check
 * against the box's VoIP number limit. Registration status and expiry are found by scanning the
 * system registrations for the one whose client is this very object.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

import org.springframework.context.MessageSourceResolvable;

public class VoIPNumber extends WeakChangeSupport implements DialPlanNumber, MessageSourceResolvable, Defaultable, Targetable {
    private final Context context;
    private final CallHandlingWithMode3 callHandling;
    private final ValueHolder<String> digits;
    private final ValueHolder<Boolean> enabled;
    private final ValueHolder<String> password;
    private final ValueHolder<VoIPServiceProvider> serviceProvider;
    private final ValueHolder<String> username;
    
    /**
     * With a null context, any method that asks the context for ids or the database can only work
     * where it catches the resulting exception, as getStatus and getExpires do.
     */
    public VoIPNumber() {
        this.context = null;
        this.callHandling = new CallHandlingWithMode3("/db/VoIP/number/box/callHandling");
        this.digits = new StaticValue<String>();
        this.enabled = new StaticValue<Boolean>(false);
        this.password = new StaticValue<String>();
        this.serviceProvider = new StaticValue<VoIPServiceProvider>();
        this.username = new StaticValue<String>(); 
    }
    
    public VoIPNumber(Context context) {
        this.context = context;
        this.callHandling = new CallHandlingWithMode3(context, "/db/VoIP/number/box/callHandling");
        this.digits = new LoadableString(context, "/db/VoIP/number/box/digits", this, "digits");
        this.enabled = new LoadableBoolean(context, "/db/VoIP/number/box/enabled", this, "enabled");
        this.password = new LoadableString(context, "/db/VoIP/number/box/password", this, "password");
        // The provider holder chooses its value from the service provider list of the VoIP system
        // configuration.
        this.serviceProvider = new LoadableTargetable<VoIPServiceProvider>(context, "/db/VoIP/number/box/serviceProvider", this, "serviceProvider") {
            @Override
            protected List<VoIPServiceProvider> getPossibleValuesList(Context context) {
                return context.getDb().getVoIPSys().getSp();
            }
        };
        this.username = new LoadableString(context, "/db/VoIP/number/box/username", this, "username");
    }
    
    public int getBoxId() {
        return context.getContext("/db/VoIP/number/box");
    }
    
    public int getVoIPNumberId() {
        return context.getContext("/db/VoIP/number");
    }
    
    /**
     * Linear search over all boxes by id; returns null when no box matches.
     */
    public Box getBox() {
        int boxId = getBoxId();
        for (Box box : context.getDb().getBox()) {
            if (boxId == box.getBoxId()) {
                return box;
            }
        }
        return null;
    }
    
    /**
     * Supported means the position is within the box's limit; with getMaxVoIPNumbers of 4,
     * position 4 is supported and position 5 is not. If getBox returns null,
     * box.getMaxVoIPNumbers() throws.
     */
    public boolean isSupported() {
        Box box = getBox();
        int analogExts = box.getMaxVoIPNumbers();
        return (getVoIPNumberId() <= analogExts);
    }
    
    public CallHandlingWithMode3 getCallHandling() {
            return callHandling;
    }

    public String getDigits() {
            return digits.getValue();
    }
    
    public void setDigits(String digits) {
            this.digits.setValue(digits);
    }

    public boolean isEnabled() {
            return enabled.getValue();
    }
    
    /**
     * The old target state is read before the write so the targetActive event carries both states;
     * disabling a supported number fires true then false.
     */
    public void setEnabled(boolean enabled) {
            Object oldValue = isTargetActive();
            this.enabled.setValue(enabled);
            firePropertyChange("targetActive", oldValue, Boolean.valueOf(isTargetActive()));
    }

    public String getPassword() {
            return password.getValue();
    }
    
    public void setPassword(String password) {
            this.password.setValue(password);
    }

    public VoIPServiceProvider getServiceProvider() {
            return serviceProvider.getValue();
    }
    
    public void setServiceProvider(VoIPServiceProvider serviceProvider) {
            this.serviceProvider.setValue(serviceProvider);
    }

    public String getUsername() {
            return username.getValue();
    }
    
    public void setUsername(String username) {
            this.username.setValue(username);
    }

    @Override
    public String getDisplayName() {
        return getDigits();
    }
    
    @Override
    public DialPlanNumberType getDisplayNameType() {
        return DialPlanNumberType.VOIP_NUMBER;
    }

    public Object[] getArguments() {
        return null;
    }

    public String[] getCodes() {
	return null;
    }

    public String getDefaultMessage() {
        return getDigits();
    }
    
    @Override
    public void applyDefaults() {
        digits.defaultValue();
        enabled.defaultValue();
        password.defaultValue();
        serviceProvider.defaultValue();
        username.defaultValue();
    }
    
    @Override
    public String getTargetKey() {
        // Built from the two context indices; box 2, position 3 gives VOIPNUM_BOX2_POS3.
        return "VOIPNUM_BOX" + getBoxId() + "_POS" + getVoIPNumberId();
    }

    @Override
    public boolean isTargetActive() {
        // Active only when the number is enabled and its position fits within the box's limit.
        return (isEnabled() && isSupported());
    }
    
    /**
     * Compares registrations by identity, so only this very instance matches. Registrations
     * with no client are skipped.
     */
    public VoIPRegistrationStatus getStatus() {
        // Returns null when no registration names this instance or when reading the database
        // fails.
        VoIPRegistrationStatus status = null;
        try {
            ConfigurationDb db = context.getDb();
            for (VoIPRegistration reg : db.getVoIPSys().getRegistration()) {
                VoIPNumber client = reg.getClient();
                if (client == null) continue;
                if (client==this) {
                    status = reg.getStatus();
                    break;
                }
            }
        } catch (Exception e) {
            // status unavailable, treated as not found
        }
        return status;
    }
    
    /**
     * Same scan as getStatus; null means no matching registration or a failed read, not an expiry
     * of zero.
     */
    public Integer getExpires() {
        Integer expires = null;
        try {
            ConfigurationDb db = context.getDb();
            for (VoIPRegistration reg : db.getVoIPSys().getRegistration()) {
                VoIPNumber client = reg.getClient();
                if (client == null) continue;
                if (client==this) {
                    expires = reg.getExpires();
                    break;
                }
            }
        } catch (Exception e) {
            // expiry unavailable, treated as not found
        }
        return expires;
    }
}
