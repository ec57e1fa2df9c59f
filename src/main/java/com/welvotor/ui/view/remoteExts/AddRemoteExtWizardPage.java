/*
 * Forms the page of the add-remote-extension wizard. Its model is a child page under a model over
 * the database, first holding a fresh RemoteExt. Before showing, onAboutToShow takes the wizard's
 * extension, applies defaults, activates it and its voicemail, and makes it the form object, so
 * the page edits the object the wizard later commits. The form shows an info label and the name,
 * display name and number fields, then a combo box of active hunt groups and the sameLineConnect
 * option.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddRemoteExtWizardPage extends PhoenixWizardPage {

    private final AddRemoteExtensionWizard wizard;
    private final ConfigurationDb db;

    protected AddRemoteExtWizardPage(AddRemoteExtensionWizard wizard, ConfigurationDb db) {
        super("AddRemoteExtWizardPage");
        setTitle(getMessage("RemoteExtension.add.title"));

        this.wizard = wizard;
        this.db = db;
    }

    @Override
    public void onAboutToShow() {
        RemoteExt selectedExt = wizard.getSelectedExtension();
        selectedExt.applyDefaults();
        // Defaults are applied first so that the active flags set next are not overwritten by
        // them.
        selectedExt.setActive(true);
        selectedExt.getVoicemail().setActive(true);
        getForm().setFormObject(selectedExt);
    }

    @Override
    protected ValidatingFormModel createFormModel() {
        HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
        // The fresh RemoteExt only fills the child holder until onAboutToShow swaps in the
        // wizard's extension.
        ValueModel childValueModel = new ValueHolder(new RemoteExt());
        return FormModelHelper.createChildPageFormModel(parentFormModel, "RemoteExtensionDetails", childValueModel);
    }

    @Override
    protected Form createForm() {
        // Whether same-line connect is allowed is read from the database once, when the form is
        // created.
        boolean sameLineConnectAllowed = RemoteExtensionView.isSameLineConnectAllowed(db);
        return new ConfigureExtForm(getFormModel(), sameLineConnectAllowed);
    }

    private class ConfigureExtForm extends RemoteExtensionForm {

        public ConfigureExtForm(HierarchicalFormModel formModel, boolean sameLineConnectAllowed) {
            super(formModel, sameLineConnectAllowed);
        }

        @Override
        protected JComponent createFormControl() {
            // The hunt groups come from the root model over the database, not from the extension
            // being edited.
            FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
            SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();

            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

            builder.add(getInfoLabel(), "spanx");
            builder.add("firstName", "sgx 1");
            builder.row();
            builder.add("lastName", "sgx 1");
            builder.row();
            builder.add("displayName", "sgx 1");
            builder.row();
            builder.add("number", "sgx 1");
            builder.row();

            Map<String, Object> context = new HashMap<String, Object>();
            context.put("selectableItems", parentFormModel.getValueModel("huntGroups.huntGroup"));
            context.put("filter", new PropertyEqualsConstraint("active", true));
            context.put("renderer", new TranslatedListRenderer(""));
            Binding binding = bindingFactory.createBinding(JComboBox.class, "huntGroup", context);

            // "wmin 0" lets the combo box shrink below its preferred width.
            builder.add(binding, "sgx 1, wmin 0");
            builder.row();

            // "skip 1" leaves the label column empty so the checkbox lines up under the fields.
            builder.add("sameLineConnect", "skip 1");

            return builder.getForm();
        }

        private JComponent getInfoLabel() {
            Object[] args;
            DialPlanMode mode = db.getSystem().getDialPlanMode();
            // The arguments fill the info message. Four-digit mode gives "0" and "9", five-digit
            // mode gives "00" and "99", and any other mode gives empty strings.
            if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
                args = new Object[] { "0", "9" };
            } else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
                args = new Object[] { "00", "99" };
            } else {
                args =  new Object[] { "", "" };
            }

            return getComponentFactory().createLabel("RemoteExtension.add.info", args);
        }
    }
}
