/*
 * Shows the permissions settings as two forms that share one form model built over the
 * configuration database, and blocks closing while permissions are switched on but no access code
 * holds a code. canClose first defers to the base check. Only when that passes and the view is
 * validating does it commit the pending edits and then inspect the stored permissions. When no
 * code is found it returns false and queues an error dialog.
 */
package com.welvotor.ui.view.permissions;

import com.welvotor.model.AccessCode;
import com.welvotor.model.Permissions;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.view.common.CompositeFormLoadingView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class PermissionsView extends CompositeFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "PermissionsMasterForm");
    }

    @Override
    protected String getRowConstraints() {
        return "[][pref!]";
    }

    @Override
    protected Form[] createForms() {
        // Both forms get the same form model, so edits made in either one are committed together
        // by the single commit in canClose.
        return new Form[] { new PermissionsMasterForm(getFormModel()), new PermissionsExtSelectionForm(getFormModel()) };
    }

    @Override
    public boolean canClose() {
        boolean canClose = super.canClose();
        if (canClose && isValidating()) {
            // The commit must come before the permissions are read, or the check would see the
            // stored values instead of what the user just typed.
            commit();
            Permissions permissions = getDb().getSystem().getPermissions();
            if (permissions.getActivate()) {
                boolean foundPermission = false;
                // A code counts only if it is non-null and non-empty. For example, codes null and
                // "" leave foundPermission false, while a single "12" ends the scan at once.
                for (AccessCode accessCode : permissions.getAccessCode()) {
                    String code = accessCode.getCode();
                    if (code != null && code.length() > 0) {
                        foundPermission = true;
                        break;
                    }
                }
                if (!foundPermission) {
                    // Returning false keeps the view open while the error dialog is queued with
                    // showDialogLater.
                    canClose = false;
                    AWTEventThreadHelper.showDialogLater(new GenericErrorDialog("PermissionsView.accessCodes.required"));
                }
            }
        }
        return canClose;
    }
}
