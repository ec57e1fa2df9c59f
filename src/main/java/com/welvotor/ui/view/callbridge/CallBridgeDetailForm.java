/*
 * Edits one call bridge entry: its label, a numeric password and hunt group access, all inside a
 * checkbox bound to "enabled". The constructor sets up the input filters, the disable rules and
 * the validation before the control is built. The root's "callBridge" list is copied into this
 * form model so that the uniqueness check can compare passwords across every entry.
 */
package com.welvotor.ui.view.callbridge;

import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.huntGroups.HuntGroupAccessForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.rules.factory.Constraints;

public class CallBridgeDetailForm extends PhoenixDetailForm {

    public CallBridgeDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
        super(parentFormModel, "CallBridgeDetails", childFormObjectHolder, masterList);

        FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        // The UniqueValueConstraint below refers to "callBridge", so this value model has to be
        // added first.
        FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "callBridge");

        // Disable label and password fields if not enabled
        addDisableRule("label", "enabled", false);
        addDisableRule("password", "enabled", false);

        // Input is capped at 8 characters and limited to digits, which matches the upper bound of
        // the length rule below.
        addComponentFilter("password", new LimitedDigitTextComponentFilter(8));
        addComponentFilter("password", new NumberTextComponentFilter());
        addComponentFilter("label", new LimitedDigitTextComponentFilter(24));

        Constraints constraints = Constraints.instance();
        // An empty password passes here. It must have 4 to 8 characters only when it is filled in,
        // and the master form warns separately about an empty password on an enabled entry.
        addValidation(new IfNotEmptyConstraint(new StringLengthConstraint("password", 4, 8)));
        // The password must differ from the passwords of the other "callBridge" entries, told
        // apart by "id", and only entries with enabled set to true are compared.
        addValidation(new UniqueValueConstraint("password", "callBridge", "id", constraints.eq("enabled", true)));
    }

    protected JComponent createFormControl() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add("label");
        builder.row();
        builder.add("password");
        builder.row();
        builder.add(getComponentFactory().createLabel("CallBridgeDetails.password.note"), "spanx");
        builder.row();
        builder.add(createHuntGroupControl(), "span, grow");
        builder.addCheckedBorder("enabled", "Help_DISA_Activate", "CallBridgeDetails.enabled.label", "id");

        return builder.getForm();
    }

    protected JComponent createHuntGroupControl() {
        // The hunt group section is tied to the same "enabled" property as the checked border.
        HuntGroupAccessForm form = new HuntGroupAccessForm(getFormModel(), "enabled");
        form.setHelpKey("Help_DISA_HuntGroups");
        return form.getControl();
    }

}
