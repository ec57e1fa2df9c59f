/*
 * Lists the call bridge entries by id and label and edits the selected one in a
 * CallBridgeDetailForm. Before the selection changes, it warns when the current entry is enabled
 * but has no password.
 */
package com.welvotor.ui.view.callbridge;

import com.welvotor.model.CallBridge;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.form.PhoenixMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class CallBridgeMasterForm extends PhoenixMasterForm {

    @Override
    protected String[] getColumnPropertyNames() {
        return new String[] { "id", "label" };
    }

    public CallBridgeMasterForm(ValidatingFormModel parentFormModel) {
        super(parentFormModel, "callBridge", parentFormModel.getId(), CallBridge.class);
        setSortProperty("id");
    }

    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList) {
        return new CallBridgeDetailForm(parentFormModel, childFormObjectHolder, masterList);
    }

    @Override
    public void preSelectionChange() {
        // With no row selected there is no entry to check.
        if (getDetailForm().getSelectedIndex() == -1) {
            return;
        }

        if (getDetailFormModel().isValidating()) {
            boolean enabled = (Boolean) getDetailFormModel().getValueModel("enabled").getValue();
            String password = (String) getDetailFormModel().getValueModel("password").getValue();

            // A password that is null or empty on an enabled entry gets only this warning dialog.
            // The length rule in the detail form does not check an empty password.
            if (enabled && (password == null || password.length() == 0)) {
                // show dialog warning that password field cannot be empty
                new GenericWarningDialog("NO_CALL_BRIDGE_PASSWORD").showDialog();
            }
        }
    }

}
