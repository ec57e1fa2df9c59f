/*
 * Hosts the permissions screen: builds one form model around a Permissions object owned by the
 * view and a PermissionsMasterForm bound to its accessCodes list. The loader comes from the
 * application context bean "permissionsLoader", and the master form supplies the changes to save.
 * Closing is refused while access codes are activated but no access code has a code.
 */
package com.welvotor.phoenix.permissions;

import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.util.List;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class PermissionsView extends AbstractLoadableView<Permissions> {

    private PermissionsMasterForm masterForm;
    private ValidatingFormModel masterModel;
    /**
     * One instance for the view's lifetime; it is what getModelObject returns and what the form
     * model wraps.
     */
    private Permissions permissions = new Permissions();


    public PermissionsView() {
        super();
    }

    @Override
    protected JComponent createForm() {
        // masterModel and masterForm are only set here, so canClose guards against a null
        // masterModel.
        masterModel = FormModelHelper.createFormModel(permissions, PermissionsMasterForm.FORM_ID);
        masterForm = new PermissionsMasterForm(masterModel, "accessCodes", AccessCode.class);
        addCommitableForm(masterForm);

        return masterForm.getControl();
    }

    @Override
    protected AbstractModelLoader<Permissions> createLoader() {
        return (PermissionsLoader)getApplicationContext().getBean("permissionsLoader");
    }

    @Override
    protected ChangeSetProvider getChangeSetProvider() {
        return masterForm;
    }

    @Override
    protected Permissions getModelObject() {
        return permissions;
    }

    /**
     * Closing is allowed when the superclass allows it and either the model is not validating,
     * activate is not TRUE, or at least one access code has a non-empty code. With activate TRUE
     * and all 150 codes null or empty, an error dialog is shown and false is returned.
     */
    @Override
    public boolean canClose() {
        if (super.canClose()) {
            if ((masterModel != null) && (masterModel.isValidating()) &&
                Boolean.TRUE.equals(masterModel.getValueModel("activate").getValue())) {
                @SuppressWarnings("unchecked")
                List<AccessCode> accessCodes = (List<AccessCode>)masterModel.getValueModel("accessCodes").getValue();
                for (AccessCode accessCode : accessCodes) {
                    String code = accessCode.getCode();
                    if ((code != null) && (code.length() > 0)) {
                        return true;
                    }
                }
                GenericErrorDialog ged = new GenericErrorDialog("PermissionsView.accessCodes.required");
                ged.showDialog();
            } else {
                return true;
            }
        }
        return false;
    }
}
