/*
 * Lets the user choose which PSTN lines belong to the hunt group by checking them in a list of
 * every line from "allCoList". The list edits "coList" on a second form model built over the same
 * form object as the detail form, and the select-all and unselect-all commands act on that model
 * too. Finish copies the checked list into the detail form's "coList" value model; Cancel reverts
 * the dialog's form.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.commands.SelectAllCommand;
import com.welvotor.phoenix.commands.UnSelectAllCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class HuntGroupEditLinesDialog extends ApplicationDialog {
    /**
     * Assigned in createDialogContentPane, so onFinish and onCancel expect the content pane to
     * have been built.
     */
    private AbstractForm form;
    private ValidatingFormModel updatingModel;
    private ValidatingFormModel formModel;
    
    public HuntGroupEditLinesDialog(ValidatingFormModel formModel) {
        setTitle(getMessage("HG_ADD_REMOVE_LINE_title"));
        this.formModel = formModel;
        //edit a copy of our model
        updatingModel = FormModelHelper.createFormModel(formModel.getFormObject());
    }

    @Override
    protected Object[] getCommandGroupMembers() {
        // Both list commands target updatingModel, not the detail form's model.
        return new AbstractCommand[] { new SelectAllCommand(updatingModel, "coList", "allCoList") , new UnSelectAllCommand(updatingModel, "coList") , getFinishCommand() , getCancelCommand() };
    }
    
    
    @Override
    protected JComponent createDialogContentPane() {
        form = new EditLinesForm(updatingModel);
        return new FormBackedDialogPage(form).getControl();
    }
    
    @Override
    protected boolean onFinish() {
        // The checked lines go to the detail form uncommitted: committing the dialog's model would write them into the
        // shared hunt group first, so the detail form would see no change to show, mark dirty and save.
        formModel.getValueModel("coList").setValue(form.getValueModel("coList").getValue());
        return true;
    }
    
    @Override
    protected void onCancel() {
        // Only the dialog's form is reverted; the detail form is untouched, since only onFinish
        // writes to it.
        form.revert();
        super.onCancel();
    }
    
    private class EditLinesForm extends AbstractForm {
        public EditLinesForm(HierarchicalFormModel formModel) {
            super(formModel, "EditLinesForm");
        }

        @Override
        protected JComponent createFormControl() {
            MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
            SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
            // Items come from "allCoList" and the chosen values are bound to "coList";
            // renderAsCheckBoxList draws each item as a checkbox.
            Binding binding = bindingFactory.createBoundList("coList", getFormModel().getValueModel("allCoList"));
            JList list = (JList)binding.getControl();
            FormHelper.renderAsCheckBoxList(list, true);
            builder.add(getComponentFactory().createScrollPane(list), "growy, growx, wmin 275");
            return builder.getPanel();
        }
        
    }

}
