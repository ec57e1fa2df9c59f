/*
 * Fills in a preallocated speed dial slot. The content pane builds an inner form bound to the
 * given SpeedDial and sets active to true before the user sees it. It also registers that form for
 * validation. On finish, if the dialog can close, the form is committed and a ChangeModel naming
 * every form field is appended to the provider's detail changes. The inner form's info label shows
 * a digit range chosen by the dial plan mode.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.AbstractValidatedDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddSpeedDialDialog extends AbstractValidatedDialog {

    /**
     * Assigned in createDialogContentPane, so onFinish depends on the content pane having been
     * built first.
     */
    private AbstractForm form = null;
    private ChangeSetProvider changeSetProvider;
    private SpeedDial speedDial;
    
    public AddSpeedDialDialog(ChangeSetProvider changeSetProvider, SpeedDial speedDial) {
        super();
        setPreferredSize(new Dimension(300, 210));
        setTitle(getMessage("SpeedDial.add.title"));
        this.changeSetProvider = changeSetProvider;
        this.speedDial = speedDial;
    }

    @Override
    protected JComponent createDialogContentPane() {
        form = new InitializeSpeedDialForm(speedDial);
        // SpeedDial's disable rules keep lastName, firstName, number and huntGroup disabled while
        // active is false, so the flag is set before the fields are shown. This also ties the
        // display name uniqueness check to this entry.
        form.getValueModel("active").setValue(true);
        addValidatedForm(form);
        return new FormBackedDialogPage(form).getControl();
    }

    @Override
    protected boolean onFinish() {
        // When canClose rejects the input, returning false keeps the dialog open, and nothing is
        // committed or recorded.
        if (!canClose()) {
            return false;
        } 
        else {
            // The commit comes first so that the form object referenced by the ChangeModel holds
            // the edited values.
            form.commit();
            addChange(form.getFormModel());
            return true;
        }
    }

    protected void addChange(ValidatingFormModel formModel) {
        SpeedDial sd = (SpeedDial)formModel.getFormObject();
        ChangeModel changeModel = new ChangeModel(sd.getId());
        changeModel.setModel(sd);
        
        // Every field name is added regardless of its dirty state, so the change covers the whole
        // record. foundChange stays false only when the form model has no fields.
        Set<String> fieldNames = formModel.getFieldNames();
        boolean foundChange = false;
        for (String fieldName : fieldNames) {
            changeModel.addField(fieldName);
            foundChange = true;
        }        
        if (foundChange) {
            changeSetProvider.getDetailChanges().add(changeModel);
        }
    }
    
    /**
     * Builds its form model for the given object under the id "SpeedDial". It lays out the info
     * label, four text fields and a hunt group combo box whose choices are
     * HuntGroupEnum.getActiveList().
     */
    private class InitializeSpeedDialForm extends AbstractPhoenixForm {

        public InitializeSpeedDialForm(Object formObject) {
            super(FormModelHelper.createFormModel(formObject, "SpeedDial"));
        }

        @Override
        protected JComponent createFormControl() {
            SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fillx");
            
            builder.add(getInfoLabel(), "spanx");
            builder.row();
            builder.add("firstName", "sgx 1");
            builder.row();
            builder.add("lastName", "sgx 1");
            builder.row();
            builder.add("displayName", "sgx 1");
            builder.row();
            builder.add("number", "sgx 1");
            builder.row();
            
            Map<Object, Object> context = new HashMap<Object, Object>();
            context.put("renderer", new DisplayValueProviderListRenderer());
            // The selectable items are wrapped in a ValueHolder here, whereas the detail form
            // passes the raw list.
            context.put("selectableItems", new ValueHolder(HuntGroupEnum.getActiveList()));
            Binding binding = bindingFactory.bindControl(new JComboBox(), "huntGroup", context);
            builder.add(binding, "sgx 1, wmin 0");

            return builder.getForm();
        }
        
        /**
         * In FOUR_DIGIT_MODE the message SpeedDial.add.info gets the arguments "0" and "9".
         * FIVE_DIGIT_MODE gives "00" and "99". Any other mode, including null, gives two empty
         * strings.
         */
        private JComponent getInfoLabel() {
            Object[] args;
            DialPlanMode mode = (DialPlanMode)getValue("dialPlanMode");
            if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
                args = new Object[]{"0", "9"};
            }
            else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
                args = new Object[]{"00", "99"};
            }
            else {
                args = new Object[]{"", ""};
            }
            return getComponentFactory().
                    createLabel("SpeedDial.add.info", args);
        }
    }
}
