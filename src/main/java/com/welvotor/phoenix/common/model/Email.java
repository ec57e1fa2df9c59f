/*
 * One email notification entry: an address, a label and an attachment type defaulting to full
 * length, identified by an index fixed at construction. It also supplies text filters and
 * validation rules for the fields that form code edits.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.EmailTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.constraints.EmailAddressConstraint;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.util.HashMap;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class Email extends ChangeSupportModel implements ComponentFilterProvider, ValidationRulesProvider {

    public enum AttachmentType {
        EMAIL_NOTIF_ATTACHMENT, EMAIL_NOTIF_FULL_LENGTH, EMAIL_NOTIF_SMS_LENGTH;
    }

    private final int index;

    private AttachmentType attachmentType = AttachmentType.EMAIL_NOTIF_FULL_LENGTH;
    private String emailAddress;

    private String label;

    public Email() {
        // Without an index, the entry uses -1, so getId returns "-1".
        this(-1);
    }

    public Email(final int index) {
        this.index = index;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getId() {
        return Integer.toString(index);
    }

    public String getLabel() {
        return label;
    }

    public void setAttachmentType(final AttachmentType attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setEmailAddress(final String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Compares only index and attachment type; address and label are ignored, so two entries with
     * the same index and type but different addresses count as equal. hashCode uses only the
     * index, which keeps it consistent with this.
     */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Email) {
            final Email that = (Email) obj;
            return index == that.index && attachmentType.equals(that.attachmentType);
        }
        return false;
    }

    public int hashCode() {
        return index;
    }

    /**
     * Builds a new map on each call. The address filter chains a limit of 127 with the email text
     * filter, and the label gets 24.
     */
    public Map<String, ComponentFilter> getComponentFilters() {
        final Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
        filters.put("emailAddress", new AndTextComponentFilter(new LimitedDigitTextComponentFilter(127),
                new EmailTextComponentFilter()));
        filters.put("label", new LimitedDigitTextComponentFilter(24));
        return filters;
    }

    public RulesSource getValidationRules() {
        DefaultRulesSource drs = new DefaultRulesSource();
        // getClass gives the runtime class, so a subclass gets rules under its own class. The 127
        // here matches the address filter's limit.
        Rules rules = new Rules(Email.this.getClass());
        rules.add(new IfNotEmptyConstraint(new EmailAddressConstraint("emailAddress", 127)));
        drs.addRules(rules);
        return drs;
    }
}
