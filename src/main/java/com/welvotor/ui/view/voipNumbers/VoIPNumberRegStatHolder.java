/*
 * Read-only value model that reports whether the form's current VoIP number has a successful
 * registration. It recomputes the answer on every getValue by scanning the registration list, and
 * it fires a change whenever the form object holder changes, so that bound views refresh.
 */
package com.welvotor.ui.view.voipNumbers;

import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPRegistration;
import com.welvotor.model.VoIPRegistrationStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModel;

public class VoIPNumberRegStatHolder extends AbstractValueModel implements PropertyChangeListener {

    private static final String FOUND = "REGISTERED_YES";
    private static final String NOT_FOUND = "REGISTERED_NO";

    private final ValueModel registrationEntriesVM;
    private final FormModel formModel;

    public VoIPNumberRegStatHolder(ValueModel registrationEntriesVM, FormModel formModel) {
        this.registrationEntriesVM = registrationEntriesVM;
        this.formModel = formModel;

        formModel.getFormObjectHolder().addValueChangeListener(this);
    }

    @Override
    public Object getValue() {
        Object voIPNumber = formModel.getFormObject();

        // With no form object loaded, the status is always "not registered".
        if (voIPNumber == null) {
            return NOT_FOUND;
        }

        @SuppressWarnings("unchecked")
        List<VoIPRegistration> registrations = (List<VoIPRegistration>)registrationEntriesVM.getValue();
        VoIPNumber client;
        for (VoIPRegistration registration : registrations) {
        	client = registration.getClient();
        	// Scanning stops at the first registration that has no client: for [A ok, no client, B
        	// ok], a form showing B reports REGISTERED_NO.
        	if (client == null) {
        		break;
        	}
            // Matches only status SIPCODE_200. If the form object is a WrappedVoIPNumber, its
            // equals delegates to the wrapped number, so a match against the raw client still
            // succeeds.
            if (voIPNumber.equals(client) && (registration.getStatus() == VoIPRegistrationStatus.SIPCODE_200)) {
                return FOUND;
            }
        }

        return NOT_FOUND;
    }

    @Override
    public void setValue(Object newValue) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The old value is passed as null, so listeners always treat this as a change.
        fireValueChange(null, getValue());
    }
}
