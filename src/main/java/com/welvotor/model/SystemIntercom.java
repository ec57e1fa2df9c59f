/*
 * Holds two intercom settings, caller ID options as a String and a cascade flag as a Boolean, each
 * a final ValueHolder under the intercom node with forwarding accessors.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemIntercom {

    private final ValueHolder<String> callerIdOptions;
    private final ValueHolder<Boolean> enableCascade;

    public SystemIntercom(Context context) {
        // Caller ID options are a free String, so this class does not restrict them to a set of
        // choices.
        callerIdOptions = new LoadableString(context, "/db/System/intercom/callerIdOptions");
        enableCascade = new LoadableBoolean(context, "/db/System/intercom/enableCascade");
    }

    public String getCallerIdOptions() {
        return callerIdOptions.getValue();
    }

    public void setCallerIdOptions(String callerIdOptions) {
        this.callerIdOptions.setValue(callerIdOptions);
    }

    public Boolean getEnableCascade() {
        return enableCascade.getValue();
    }

    public void setEnableCascade(Boolean enableCascade) {
        this.enableCascade.setValue(enableCascade);
    }
}
