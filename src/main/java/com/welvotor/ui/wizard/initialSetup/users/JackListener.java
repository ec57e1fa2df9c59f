/*
 * Watches the form's targetExtension field and, when it changes from one extension to another,
 * moves the user's local extension through a progress dialog. The private constructor registers
 * the listener on that value model, so initialize is the only way in. The dialog is handed this
 * object as its task, and run() commits the active view, finds the next free extension for the
 * chosen unit and slot, swaps it with the user's current one and writes the result back.
 * Cancelling, or a view that cannot close, sends the field back to the user's current extension.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.dialog.GenericStartableProgressDialog;
import com.welvotor.ui.view.common.PhoenixView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.dialog.ApplicationDialog;

public class JackListener implements PropertyChangeListener, Runnable {

    private static Log logger = LogFactory.getLog(JackListener.class);

    private final FormModel formModel;
    private final FieldMetadata targetExtMeta;
    private final ValueModel extTypeVM;
    private final ValueModel targetExtVM;
    private boolean skip = false;


    private JackListener(FormModel formModel) {
        this.formModel = formModel;
        targetExtVM = formModel.getValueModel("targetExtension");
        extTypeVM = formModel.getValueModel("userExtType");
        targetExtMeta = formModel.getFieldMetadata("targetExtension");
        targetExtVM.addValueChangeListener(this);
    }

    /**
     * The new listener is kept alive only by its registration on the targetExtension value model;
     * nothing is returned to the caller.
     */
    public static void initialize(FormModel formModel) {
        new JackListener(formModel);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // case1 is a first assignment (null to a value) and case2 a clearing (a value to null);
        // neither opens the dialog, so only a change such as one extension to a different one
        // does.
        Boolean case1 = (evt.getOldValue() == null && evt.getNewValue() != null);
        Boolean case2 = (evt.getOldValue() != null && evt.getNewValue() == null);
        // While skip is true, changes this class makes to the field itself are ignored. run() and
        // revert() set it around their own changes and clear it afterwards, so later moves still
        // open the dialog.
        if (targetExtMeta.isDirty() && !case1 && !case2 && !skip) {

            ApplicationDialog progressDialog = new GenericStartableProgressDialog(
                    null, "MoveExtensionDialog.title",
                    "MoveExtensionDialog.info", this) {
                @Override
                protected void onCancel() {
                    JackListener.this.revert();
                    super.onCancel();
                }
            };
            // The dialog is shown later on the event thread rather than inside this change
            // notification.
            AWTEventThreadHelper.showDialogLater(progressDialog);
        }
    }

    @Override
    public void run() {
        skip = true;
        LocalExt ext = (LocalExt)targetExtVM.getValue();
        PageComponent page = Application.instance().getActiveWindow().
                getPage().getActiveComponent();
        if (page instanceof PhoenixView) {
            PhoenixView view = (PhoenixView)page;
            Object extType = extTypeVM.getValue();
            // The type is compared by identity against the analog constant.
            boolean isAnalog = extType == UserExtType.INTERNAL_ANALOG;
            Integer boxId = ext.getBoxId();
            // For non-analog types extId stays null, so the search gets only the unit.
            Integer extId = null;
            if (isAnalog) {
                extId = ext.getExtId();
            }
            // The view must agree to close before its edits are committed and its database is
            // searched; otherwise the field is reverted.
            if (view.canClose()) {
                view.commit();
                ConfigurationDb db = view.getDb();
                User user = (User) formModel.getFormObject();
                LocalExt sourceExt = user.getLocalExt();
                LocalExt targetExt = ModelHelper.findNextAvailableLocalExt(
                        db, boxId, extId, isAnalog);
                if (targetExt != null) {
                    try {
                        ModelHelper.swapLocalExt(sourceExt, targetExt);
                        // The form object is read again after the swap so the field shows the
                        // extension the user now holds.
                        User userNewExt = (User) formModel.getFormObject();
                        formModel.getValueModel("targetExtension").
                                setValue(userNewExt.getLocalExt());
                    } catch (Exception e) {
                        logger.error("Could not move the extension", e);
                    }
                } else {
                    logger.error("Could not find a extension matching: " +
                            "Unit " + boxId +
                            ", Slot " + extId +
                            ", Type " + extType);
                }
            } else {
                this.revert();
            }
        }
        skip = false;
    }

    /**
     * Resets the field to the user's current extension while skip is set, so the reset does not
     * open another dialog.
     */
    private void revert() {
        skip = true;
        User user = (User)formModel.getFormObject();
        formModel.getValueModel("targetExtension").setValue(user.getLocalExt());
        skip = false;
    }

}
