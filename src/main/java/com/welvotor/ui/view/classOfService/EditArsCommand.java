/*
 * Opens a dialog for editing auto route selection and runs the edit inside a data-manager
 * transaction. The transaction starts when the dialog is about to show; Done commits it and Cancel
 * reverts it, so the dialog's changes are kept or dropped as a whole. The form model is built over
 * the configuration database and feeds an AutoRouteSelectionMasterForm.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.view.classOfService.autoRouteSelection.AutoRouteSelectionMasterForm;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

import javax.swing.JOptionPane;

public class EditArsCommand extends PhoenixCommand {

    public EditArsCommand(String id) {
        super(id);
    }

    @Override
    protected void doExecuteCommand() {
        // The 580 by 500 dialog is handed to the helper to be shown rather than being shown
        // directly here.
        AWTEventThreadHelper.showDialogLater(new LoadingDialog("AutoRouteSelectionMasterForm.title",
                580, 500) {
                    
                    @Override
                    protected boolean onFinish() {
                        try {
                            // A failed commit is logged and reported, and the dialog stays open.
                            getDataManager().commitTransaction();
                        } catch (TSDataAccessException e) {
                            EditArsCommand.logger.error("Could not save ARS setup", e);
                            JOptionPane.showMessageDialog(null, "Could not save ARS setup", "Error",
                                    JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        return super.onFinish();
                    }
                    
                    @Override
                    protected void onAboutToShow() {
                        // The transaction starts before the parent's show logic, so everything the
                        // dialog does afterwards falls inside it.
                        getDataManager().startTransaction();
                        super.onAboutToShow();
                    }
                    
                    @Override
                    protected void onCancel() {
                        // If canClose refuses, the dialog stays open and the transaction keeps
                        // running.
                        if (!canClose()) {
                            return;
                        }
                        try {
                            // A failed revert is only logged, and the dialog still cancels.
                            getDataManager().revertTransaction();
                        } catch (TSDataAccessException e) {
                            EditArsCommand.logger.error("Could not cancel ARS setup", e);
                        }

                        super.onCancel();
                    }
                    
                    @Override
                    protected ValidatingFormModel createFormModel() {
                        ValidatingFormModel formModel = FormModelHelper
                        .createFormModel(getDb(),
                                "AutoRouteSelectionMasterForm");
                        
                        return formModel;
                    }

                    @Override
                    protected Form createForm() {
                        return new AutoRouteSelectionMasterForm(getFormModel());
                    }

                    @Override
                    protected Object[] getCommandGroupMembers() {
                        // Only Done and Cancel appear as buttons, with the ids given below.
                        return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
                    }

                    @Override
                    protected String getCancelCommandId() {
                        return "Button_Cancel";
                    }

                    @Override
                    public String getFinishCommandId() {
                        return "Button_Done";
                    }
                }
                );
    }

}
