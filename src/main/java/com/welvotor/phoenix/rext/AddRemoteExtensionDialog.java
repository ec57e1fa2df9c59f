/*
 * Shows a dialog for filling in a remote extension slot. It binds a form to the extension, marks
 * it enabled and validates the form. When finished, it commits the values, queues a ChangeModel on
 * the change set provider and pushes the new state to the call cascade registry. The form's info
 * label shows a digit range that depends on the extension's dial plan mode.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.AbstractChildVoicemail;
import com.welvotor.phoenix.common.model.CallAction;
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

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddRemoteExtensionDialog extends AbstractValidatedDialog {

    /**
     * Form over the extension's "RemoteExtensionDetails" model. It has name, display name and
     * phone number fields, a hunt group combo box and a same-line checkbox.
     */
    private class InitializeRemoteExtensionForm extends AbstractPhoenixForm {

        public InitializeRemoteExtensionForm(Object formObject) {
            super(FormModelHelper.createFormModel(formObject, "RemoteExtensionDetails"));
        }

        @Override
        protected JComponent createFormControl() {
            SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
                MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fillx");

                builder.add (getInfoLabel(),"spanx");
                builder.row();
                builder.add("firstName", "sgx 1");
                builder.row();
                builder.add("lastName", "sgx 1");
                builder.row();
                builder.add("displayName", "sgx 1");
                builder.row();
                builder.add("phoneNumber", "sgx 1");
                builder.row();

                Map <Object,Object>context = new HashMap<Object,Object>();
                context.put("renderer", new DisplayValueProviderListRenderer());
                context.put("selectableItems", new ValueHolder(HuntGroupEnum.getActiveList()));
                // The combo box only offers hunt groups from HuntGroupEnum.getActiveList(). It is
                // rendered with display values and bound to the connectUsing property.
                Binding binding = bindingFactory.bindControl(new JComboBox(), "connectUsing", context);
                builder.add(binding, "sgx 1, wmin 0");
                builder.row();
                builder.add("useSameLine", "skip 1");
                return builder.getForm();
        }

        private JComponent getInfoLabel() {
            // The two args fill the info message's range placeholders. Four-digit mode gives "0"
            // and "9", five-digit mode gives "00" and "99", and any other mode, including null,
            // gives empty strings.
            DialPlanMode mode = (DialPlanMode)getValue("dialPlanMode");
            Object[] args;
            if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
                args = new Object[]{"0","9"};
            }
            else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
                args = new Object[]{"00","99"};
            }
            else {
                args = new Object[]{"", ""};
            }

            return getComponentFactory().createLabel("RemoteExtension.add.info", args);
        }
    }

    private AbstractForm form = null;
    private ChangeSetProvider changeSetProvider;
    private RemoteExtension rext;


    public AddRemoteExtensionDialog(ChangeSetProvider changeSetProvider, RemoteExtension rext) {
        this.setPreferredSize(new Dimension(300, 260));
        this.setTitle(getMessage("RemoteExtension.add.title"));
        this.changeSetProvider = changeSetProvider;
        this.rext = rext;
    }

    @Override
    protected JComponent createDialogContentPane() {
        // The form is built when the content pane is created, not in the constructor, so form
        // stays null until then.
        form = new InitializeRemoteExtensionForm(rext);
        // Enabled is set through the form's value model, so the change is part of what commit
        // later writes back to the extension.
        form.getValueModel("enabled").setValue(true);
        addValidatedForm(form);

        return new FormBackedDialogPage(form).getControl();
    }

    @Override
    protected boolean onFinish() {
        // If validation blocks closing, returning false keeps the dialog open and nothing is
        // committed or queued.
        if (!canClose()) {
            return false;
        }

        // Commit must come first. The default mailbox name, the change record and the call cascade
        // update all read the committed object.
        form.commit();
        RemoteExtension rext = (RemoteExtension)form.getFormObject();

        rext.setDefaultMailboxName();

        addChange(rext);

        // Must update lists for the call cascade manager
        updateAllCallCascadeOptions(rext);

        return true;
    }

    /**
     * Registers the extension and its voicemail with the CallCascadeManager under their toString
     * keys, such as "REXT_BOX1_POS3" for the extension. Each entry gets its active flag and
     * display value. The voicemail also gets an action: ANN for announcement-only, VM otherwise.
     * An enabled voicemail is set as a cascade target entry, and a disabled one has its entry
     * cleared.
     */
    private void updateAllCallCascadeOptions(RemoteExtension ext) {
        AbstractChildVoicemail vm = ext.getVoicemail();

        CallCascadeManager.getInstance().setActive(ext.toString(), ext.isEnabled());
        CallCascadeManager.getInstance().setDisplayValue(ext.toString(), ext.getDisplayValue());

        CallCascadeManager.getInstance().setActive(vm.toString(), vm.isEnabled());
        CallCascadeManager.getInstance().setDisplayValue(vm.toString(), vm.getDisplayValue());

        if (vm.isAnnouncementOnly()) {
            CallCascadeManager.getInstance().setVMAction(vm.toString(), CallAction.ANN);
        }
        else {
            CallCascadeManager.getInstance().setVMAction(vm.toString(), CallAction.VM);
        }

        if (vm.isEnabled()) {
            CallCascadeAssistant.setTargetEntry(vm.toString(), vm);
        }
        else {
            CallCascadeAssistant.clearTargetEntry(vm.toString());
        }
    }

    /**
     * Records which fields changed at the extension's change-set slot (see
     * getChangeSetProviderIndex). The voicemail and call handling options are attached as the
     * sources of their fields. Each call appends a new entry to the provider's detail changes.
     */
    protected void addChange(RemoteExtension model) {
        int index = model.getChangeSetProviderIndex();

        ChangeModel extensionChangeModel = new ChangeModel(index);
        extensionChangeModel.setModel(model);
        extensionChangeModel.addField("activationType", model.getVoicemail());
        extensionChangeModel.addField("enabled");
        extensionChangeModel.addField("displayName");
        extensionChangeModel.addField("callHandlingOptions", model.getCallHandlingOptions());

        changeSetProvider.getDetailChanges().add(extensionChangeModel);
    }
}
