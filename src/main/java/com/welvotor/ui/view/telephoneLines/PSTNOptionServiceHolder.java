/*
 * Exposes one PSTN option as a boolean that is true when the form model's "options" list contains
 * that option. Writing true or false adds or removes the option in a copied list. Changes made to
 * "options" elsewhere re-sync the boolean through propertyChange.
 */
package com.welvotor.ui.view.telephoneLines;

import com.welvotor.model.PSTNOption;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

class PSTNOptionServiceHolder extends ValueHolder implements PropertyChangeListener {
    private final ValueModel optionsVM;
    private final PSTNOption option;

    public PSTNOptionServiceHolder(FormModel formModel, PSTNOption option) {
        this.optionsVM = formModel.getValueModel("options");
        this.option = option;
        this.optionsVM.addValueChangeListener(this);
        // Called with null to set the starting boolean; the method never reads its event argument.
        this.propertyChange(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        List<PSTNOption> options = (List<PSTNOption>)optionsVM.getValue();
        // A null "options" list is treated as empty.
        if (options == null) {
            options = new ArrayList<PSTNOption>();
        }

        // Example: options [A] and option B; setValue(TRUE) stores a new list [A, B]. This holder
        // is passed as the listener to skip, so its own propertyChange is not called for that
        // change.
        if (Boolean.TRUE.equals(value) && !options.contains(option)) {
            options = new ArrayList<PSTNOption>(options);
            options.add(option);
            optionsVM.setValueSilently(options, this);
        } else if (Boolean.FALSE.equals(value) && options.contains(option)) {
            options = new ArrayList<PSTNOption>(options);
            options.remove(option);
            optionsVM.setValueSilently(options, this);
        }

        // Runs for any value, including non-Boolean ones, which change the holder but leave
        // "options" untouched.
        super.setValue(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void propertyChange(PropertyChangeEvent evt) {
        List<PSTNOption> options = (List<PSTNOption>)optionsVM.getValue();

        if (options != null) {
            super.setValue(options.contains(option));
        } else {
            super.setValue(false);
        }
    }
}
