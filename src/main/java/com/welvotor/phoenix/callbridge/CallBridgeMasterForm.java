/*
 * Shows the call bridges as a table of id and name, sorted by id, with a CallBridgeDetailForm for
 * the selected row. The master form passes itself to the detail form as the ChangeSetProvider that
 * collects edits. Before the selection moves, it warns when an enabled bridge has no password.
 */
package com.welvotor.phoenix.callbridge;

import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class CallBridgeMasterForm extends AbstractHorizontalMasterDetailForm {
	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "id", "name" };
	}

	public CallBridgeMasterForm(ValidatingFormModel parentFormModel,
			String property, String formId, Class<?> detailType) {
		super(parentFormModel, property, formId, detailType);
		setSortProperty("id");
	}

	@Override
	protected AbstractDetailForm createDetailForm(
			HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		return new CallBridgeDetailForm(this, parentFormModel,
				"CallBridgeDetails", childFormObjectHolder, masterList);
	}

	@Override
	public void preSelectionChange() {
		if (getDetailForm().getSelectedIndex() == -1)
			return;

		if (getDetailFormModel().isValidating()) {
			// The cast requires enabled to hold a non-null Boolean. A null or empty password
			// combined with enabled true triggers the warning.
			boolean enabled = ((Boolean) getDetailFormModel().getValueModel("enabled").getValue()).booleanValue();
			String password = (String) getDetailFormModel().getValueModel("password").getValue();

			if (enabled && (password == null || password.length() == 0)) {
				new GenericWarningDialog("NO_CALL_BRIDGE_PASSWORD").showDialog();
			}
		}
	}
}
