/*
 * Models one DTMF entry of the auto attendant: a call-handling action and a prompt language held
 * in value holders, plus a digit read from the context. The no-argument constructor builds
 * detached static holders, while the context constructor binds each holder to a path under
 * /db/autoAttendant/dtmf. Getters and setters only delegate to the holders, and applyDefaults
 * resets both.
 */
package com.welvotor.model;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class AutoAttendantDtmf extends WeakChangeSupport implements Defaultable {
    /**
     * Null for instances built with the no-argument constructor, which is why getDigit checks it
     * before any lookup.
     */
    private final Context context;

    private final ValueHolder<CallHandlingTarget> action;
    private final ValueHolder<String> promptLang;

    public AutoAttendantDtmf() {
        this.context = null;

        action = new StaticValue<>(new CallHandlingTarget());
        promptLang = new StaticValue<>();
    }

    public AutoAttendantDtmf(Context context) {
        this.context = context;

        // Unlike promptLang, the action holder is also given this object and the property name
        // "action".
        action = new LoadableCallHandlingTarget(context, "/db/autoAttendant/dtmf/action", this, "action");
        promptLang = new LoadableString(context, "/db/autoAttendant/dtmf/promptLang");
    }

    public int getDigit() {
        if (context == null) {
            // -1 marks a detached instance that has no context to read from.
            return -1;
        }
        int digit = context.getContext("/db/autoAttendant/dtmf");
        // A stored index of 0 is replaced by 9 unless the country's hunt group 9 value is itself
        // 9; for example, a value of 5 gives 9, while a value of 9 leaves 0.
        if (digit == 0) {
            TSCountryInformation cntInfo = context.getDb().getCountryInfo().getCountryCode();
            
            if (cntInfo.getCountryHuntGroup9() != 9) {
                return 9;
            }
        }
        return digit;
    }

    public CallHandlingTarget getAction() {
        return action.getValue();
    }

    public void setAction(CallHandlingTarget action) {
        this.action.setValue(action);
    }

    public String getPromptLang() {
        return promptLang.getValue();
    }

    public void setPromptLang(String promptLang) {
        this.promptLang.setValue(promptLang);
    }

    @Override
    public void applyDefaults() {
        action.defaultValue();
        promptLang.defaultValue();
    }
}
