/*
 * Represents the system VoIP dial number as a dial plan entry, message source item and call
 * target, storing one string value under the sys dialNumber path. Its id is the context index of
 * that node, and both the display name and the default message come from the stored value.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class VoIPDialNumber implements DialPlanNumber, MessageSourceResolvable, Targetable {
    private final Context context;
    private final ValueHolder<String> value;
    
    public VoIPDialNumber(Context context) {
        this.context = context;
        this.value = new LoadableString(context, "/db/VoIP/sys/dialNumber/value");
    }

    public int getId() {
        // The id is the index the context holds for the dialNumber node, not a stored field.
        return context.getContext("/db/VoIP/sys/dialNumber");
    }
    
    public String getValue() {
            return value.getValue();
    }
    
    public void setValue(String value) {
            this.value.setValue(value);
    }

    @Override
    public String getDisplayName() {
        return getValue();
    }
    
    @Override
    public DialPlanNumberType getDisplayNameType() {
        return DialPlanNumberType.VOIP;
    }

    public Object[] getArguments() {
        // No arguments or codes are given, so a message source can only fall back to
        // getDefaultMessage, which is the dial number itself.
        return null;
    }

    public String[] getCodes() {
	return null;
    }

    public String getDefaultMessage() {
	return getDisplayName();
    }

    @Override
    public String getTargetKey() {
        // The id is shifted by 249 to form the key; for id 3 this gives VOIPLOC_252.
        return "VOIPLOC_" + (getId() + 249);
    }

    @Override
    public boolean isTargetActive() {
        return true;
    }

}
