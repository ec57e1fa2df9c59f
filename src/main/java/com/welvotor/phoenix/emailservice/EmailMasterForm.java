/*
 * Master table of Email rows showing the id and label columns, with an EmailDetailForm for the
 * selected row. commit pushes the parent form model before the base commit. createDetailForm keeps
 * a reference to the detail form it builds.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.common.model.Email;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class EmailMasterForm extends AbstractHorizontalMasterDetailForm {

    /**
     * Kept so commit can reach the parent model; the same model is also handed to the base class.
     */
    private final FormModel parentFormModel;
	@SuppressWarnings("unused")
	private EmailDetailForm emailDetailForm;

    public EmailMasterForm(ValidatingFormModel parentFormModel, String relatedModelId, String labelDefault) {
		super(parentFormModel, relatedModelId, labelDefault, Email.class);
        this.parentFormModel = parentFormModel;
	}

	@Override
	public void commit() {
        // The parent model is committed first, and only then does the base class commit the
        // master-detail state.
        parentFormModel.commit();
        super.commit();
	}

	@Override
	public JTable getMasterTable() {
        return super.getMasterTable();
	}

    @SuppressWarnings("unchecked")
	@Override
    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel
                                           , ValueModel valueHolder
                                           , @SuppressWarnings("rawtypes") ObservableList masterListSelectionListener) {
		// The detail form is built under id email and bound to the selected row through the given
		// value holder.
		emailDetailForm = new EmailDetailForm(parentFormModel, "email", valueHolder, masterListSelectionListener);
		return emailDetailForm;
    }

	@Override
	protected String[] getColumnPropertyNames() {
		return new String [] {"id", "label"};
	}
}
