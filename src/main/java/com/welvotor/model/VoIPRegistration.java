/*
 * Holds one VoIP registration record: the client number, expiry, registered text and status, each
 * bound to a path under the sys registration node. The client is picked from the VoIP numbers of
 * active boxes. Every getter catches any exception and returns a fallback, null for client and
 * status, 0 for expiry and an empty string for registered, which lets VoIPNumber's scans pass over
 * unreadable records.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class VoIPRegistration {
    private final ValueHolder<VoIPNumber> client;
    private final ValueHolder<Integer> expires;
    private final ValueHolder<String> registered;
    private final ValueHolder<VoIPRegistrationStatus> status;

    public VoIPRegistration(Context context) {
        // possible clients are the VoIP numbers of all active boxes
        this.client = new LoadableTargetable<VoIPNumber>(context, "/db/VoIP/sys/registration/client") {
            @Override
            protected List<VoIPNumber> getPossibleValuesList(Context context) {
                ConfigurationDb db = context.getDb();
                List<VoIPNumber> numbers = new ArrayList<VoIPNumber>();
                for (Box box : db.getBox()) {
                    if (box.isActive()) {
                        numbers.addAll(box.getVoIPNumber());
                    }
                }
                return numbers;
            }
        };
        this.expires = new LoadableInteger(context, "/db/VoIP/sys/registration/expires");
        this.registered = new LoadableString(context, "/db/VoIP/sys/registration/registered");
        this.status = new LoadableEnum<VoIPRegistrationStatus>(context, "/db/VoIP/sys/registration/status", VoIPRegistrationStatus.class);
    }
    
    public VoIPNumber getClient() {
        try {
            return client.getValue();
        } catch (Exception e) {
            // VoIPNumber's client search skips a registration with a null client.
            return null;
        }
    }
    
    public void setClient(VoIPNumber client) {
            this.client.setValue(client);
    }

    /**
     * Returns 0 on a failed read, while VoIPNumber.getExpires returns null when no registration
     * matches.
     */
    public Integer getExpires() {
        try {
            return expires.getValue();
        } catch (Exception e) {
            return 0;
        }
    }
    
    public void setExpires(Integer expires) {
            this.expires.setValue(expires);
    }

    public String getRegistered() {
        try {
            return registered.getValue();
        } catch (Exception e) {
            return "";
        }
    }
    
    public void setRegistered(String registered) {
            this.registered.setValue(registered);
    }

    /**
     * A failed read returns null, the same result VoIPNumber.getStatus gives when no registration
     * matches.
     */
    public VoIPRegistrationStatus getStatus() {
        try {
            return status.getValue();
        } catch (Exception e) {
            return null;
        }
    }
    
    public void setStatus(VoIPRegistrationStatus status) {
            this.status.setValue(status);
    }
}
