/*
 * Supplies the VoIP numbers screen. It wraps each supported VoIP number from the database with a
 * sequential display id and exposes the list to the form as the extra property "updatedVoIPList",
 * which UniqueUsernameConstraint checks against. WrappedVoIPNumber forwards its getters and a
 * subset of setters to the wrapped number, so list edits change those number objects directly.
 */
package com.welvotor.ui.view.voipNumbers;

import com.welvotor.model.Box;
import com.welvotor.model.CallHandlingWithMode3;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.view.common.SingleFormLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class VoIPNumberView extends SingleFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        // Ids start at 1 and count only supported numbers, so the database order [supported,
        // unsupported, supported] gives ids 1 and 2.
        int id = 1;
        List<WrappedVoIPNumber> list =  new ArrayList<>();

        for (VoIPNumber number : getDb().getAllVoIPNumbers()) {
            if (number.isSupported()) {
                list.add(new WrappedVoIPNumber(id++, number));
            }
        }

        ValidatingFormModel model = FormModelHelper.createFormModel(getDb(), "voipNumbers");
        // The list is added as a plain holder beside the database-backed properties rather than
        // being read from the database model itself.
        FormHelper.addValueModelToFormModel(model, "updatedVoIPList", new ValueHolder(list));

        return model;
    }

    @Override
    protected Form createForm() {
        return new VoIPNumbersMasterForm(getFormModel());
    }

    /**
     * List row exposing a VoIPNumber's properties plus a display id. Only digits, enabled,
     * password, service provider and username are writable; the other properties are read-only
     * pass-throughs.
     */
    public static final class WrappedVoIPNumber {

        /**
         * -1 marks a row built with the no-argument constructor that has not yet been given an id.
         */
        private int displayId = -1;
        private final VoIPNumber voIPNumber;

        /**
         * Creates a row around a fresh, empty VoIPNumber, such as for a newly added entry.
         */
        public WrappedVoIPNumber() {
            voIPNumber = new VoIPNumber();
        }

        public WrappedVoIPNumber(int displayId, VoIPNumber voIPNumber) {
            this.displayId = displayId;
            this.voIPNumber = voIPNumber;
        }

        public int getDisplayId() {
            return displayId;
        }

        public void setDisplayId(int displayId) {
            this.displayId = displayId;
        }

        public Box getBox() {
            return voIPNumber.getBox();
        }

        public int getBoxId() {
            return voIPNumber.getBoxId();
        }

        public CallHandlingWithMode3 getCallHandling() {
            return voIPNumber.getCallHandling();
        }

        public String[] getCodes() {
            return voIPNumber.getCodes();
        }

        public String getDigits() {
            return voIPNumber.getDigits();
        }

        public String getDisplayName() {
            return voIPNumber.getDisplayName();
        }

        public DialPlanNumberType getDisplayNameType() {
            return voIPNumber.getDisplayNameType();
        }

        public String getPassword() {
            return voIPNumber.getPassword();
        }

        public VoIPServiceProvider getServiceProvider() {
            return voIPNumber.getServiceProvider();
        }

        public String getTargetKey() {
            return voIPNumber.getTargetKey();
        }

        public String getUsername() {
            return voIPNumber.getUsername();
        }

        public int getVoIPNumberId() {
            return voIPNumber.getVoIPNumberId();
        }

        public boolean isEnabled() {
            return voIPNumber.isEnabled();
        }

        public boolean isSupported() {
            return voIPNumber.isSupported();
        }

        public boolean isTargetActive() {
            return voIPNumber.isTargetActive();
        }

        /**
         * Setters write straight into the wrapped instance, the same object that was passed to the
         * constructor.
         */
        public void setDigits(String digits) {
            voIPNumber.setDigits(digits);
        }

        public void setEnabled(boolean enabled) {
            voIPNumber.setEnabled(enabled);
        }

        public void setPassword(String password) {
            voIPNumber.setPassword(password);
        }

        public void setServiceProvider(VoIPServiceProvider provider) {
            voIPNumber.setServiceProvider(provider);
        }

        public void setUsername(String username) {
            voIPNumber.setUsername(username);
        }

        @Override
        public boolean equals(Object obj) {
            // A wrapper equals itself, and otherwise whatever its number's equals accepts, so it
            // can match a plain VoIPNumber such as a registration's client.
            if (super.equals(obj)) {
                return true;
            }
            return voIPNumber.equals(obj);
        }
    }
}
