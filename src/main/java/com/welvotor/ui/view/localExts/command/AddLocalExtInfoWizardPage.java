/*
 * Provides the wizard page where the details of a new local extension are entered. The page's form
 * model is a child of a model over the configuration database, so the root's liveSystem value can
 * be copied into the page. Each time the page is shown, the form is pointed at the extension the
 * wizard currently holds. The inner form registers listeners, disable and hide rules, input
 * filters and validations in its constructor. It then lays out the name, number, phone type and
 * model, MAC address and handset controls in createFormControl, hiding the IP-only controls for
 * regular extensions.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.component.filter.MACAddressTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.MACAddressConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.constraints.RestrictedDialPlanNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.constraint.HandsetNotRequiredConstraint;
import com.welvotor.ui.view.localExts.constraint.MacNotRequiredConstraint;
import com.welvotor.ui.view.localExts.constraint.UniqueMacAddressConstraint;
import com.welvotor.ui.view.localExts.filter.HandsetIdFilter;
import com.welvotor.ui.view.localExts.filter.PhoneModelFilter;
import com.welvotor.ui.view.localExts.filter.PhoneTypeFilter;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;
import com.welvotor.ui.view.localExts.listener.PhoneModelListener;
import com.welvotor.ui.view.localExts.listener.PhoneTypeListener;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddLocalExtInfoWizardPage extends PhoenixWizardPage
{
    private AddLocalExtensionWizard wizard;
    private final ConfigurationDb db;

    protected AddLocalExtInfoWizardPage(AddLocalExtensionWizard wizard, ConfigurationDb db)
    {
        super("AddLocalExtInfoWizardPage");
        setTitle(getMessage("ExtensionDetails.add.title"));
        this.wizard = wizard;
        this.db = db;
    }

    @Override
    public void onAboutToShow()
    {
        // Rebinds the form to the wizard's selected extension every time the page appears, so
        // edits go into that object rather than into the placeholder created in createFormModel.
        getForm().setFormObject(wizard.getSelectedExtension());
    }

    @Override
    protected ValidatingFormModel createFormModel()
    {
        // The database-backed parent serves as the root model that the form reads liveSystem from.
        // The page's own values live in the child under the ExtensionDetails id, starting from an
        // empty LocalExt.
        HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
        ValueModel childValueModel = new ValueHolder(new LocalExt());
        return FormModelHelper.createChildPageFormModel(parentFormModel, "ExtensionDetails", childValueModel);
    }

    @Override
    protected Form createForm()
    {
        return new ConfigureExtForm(getFormModel());
    }

    private class ConfigureExtForm extends PhoenixForm
    {

        public ConfigureExtForm(HierarchicalFormModel formModel)
        {
            super(formModel);

            // these are required for the listeners
            FormHelper.addValueModelToFormModel(getFormModel(), "extensionType");
            FormHelper.addValueModelToFormModel(getFormModel(), "phoneType");
            // liveSystem is copied from the root model so the select button rule in
            // createFormControl can read it from this form.
            FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());

            FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "liveSystem");
            // Listeners are initialized only after the extensionType, phoneType and liveSystem
            // value models exist in this form model.
            ExtensionTypeListener.initialize(getFormModel());
            PhoneTypeListener.initialize(getFormModel());
            PhoneModelListener.initialize(getFormModel());

            // The MAC field and the handset choice are disabled whenever their constraints say the
            // current extension does not need them.
            addDisableRule("macAddress", new MacNotRequiredConstraint());
            addDisableRule("handsetId", new HandsetNotRequiredConstraint());

            // The phone model can only be chosen when the phone type is neither regular nor other
            // IP.
            addDisableRule("phoneModel", "phoneType", PhoneType.PHONE_TYPE_REGULAR);
            // disable for other ip phones too
            addDisableRule("phoneModel", "phoneType", PhoneType.PHONE_TYPE_IPOTHER);

            // The extension number is limited to values from 0 to 99999, and both name fields are
            // filtered with a limit of 24.
            addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
            addComponentFilter("firstName", new LimitedDigitTextComponentFilter(24));
            addComponentFilter("lastName", new LimitedDigitTextComponentFilter(24));
            addComponentFilter("macAddress", new MACAddressTextComponentFilter());
            addValidation(new MACAddressConstraint("macAddress"));
            addValidation(new UniqueMacAddressConstraint());
            addValidation(new NotEmptyConstraint("handsetId"));
            // Besides passing the MAC format and uniqueness checks, the number must be allowed by
            // the local extension dial plan rules and not already in use.
            addValidation(new RestrictedDialPlanNumberConstraint("displayName", DialPlanNumberType.LEXT));
            addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.LEXT));
        }

        @Override
        protected JComponent createFormControl()
        {
            ComponentFactory componentFactory = getComponentFactory();
            SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

            builder.add(getInfoLabel(), "spanx");
            builder.row();

            // The text fields share size group 1 so their widths line up.
            builder.add("firstName", "growx, sgx 1");
            builder.row();
            builder.add("lastName", "growx, sgx 1");
            builder.row();
            builder.add("displayName", "growx, sgx 1");
            builder.row();

            // phone type control
            Map<String, Object> context = new HashMap<>();
            // The filter decides which phone types are offered for the current form values, and
            // the renderer shows translated names.
            context.put("selectableItems", PhoneType.values());
            context.put("filter", new PhoneTypeFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer());
            Binding binding = bindingFactory.createBinding(JComboBox.class, "phoneType", context);
            builder.add(binding, "growx, sgx1");
            builder.row();

            // phone model control
            context = new HashMap<>();
            context.put("selectableItems", PhoneModel.values());
            context.put("filter", new PhoneModelFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer());
            binding = bindingFactory.createBinding(JComboBox.class, "phoneModel", context);
            builder.add(binding, "growx, sgx2");
            builder.row();

            List<JComponent> ipOnlyComps = new ArrayList<>();

            JComponent label = componentFactory.createLabel("ExtensionDetails.macAddress.label");
            ipOnlyComps.add(label);
            // Two MAC labels share one cell: the first is hidden for RTX_3080 phones and the
            // second for every other model, so exactly one shows, and hidemode 1 sizes the hidden
            // one to zero.
            addHideRule(new PropertyEqualsConstraint("phoneModel", PhoneModel.RTX_3080), label);
            builder.add(label, builder.getDefaultLabelContraints() + ",split 2,  hidemode 1");
            label = componentFactory.createLabel("ExtensionDetails.macAddress.label2");
            ipOnlyComps.add(label);
            addHideRule(new PropertyNotEqualsConstraint("phoneModel", PhoneModel.RTX_3080), label);
            builder.add(label, builder.getDefaultLabelContraints() + ", hidemode 1");

            // mac address controls
            ipOnlyComps.add(builder.addSingle("macAddress", "sgx 1"));
            AbstractCommand selectMacCmd = new SelectMacAddressCommand(getFormModel());
            getCommandConfigurer().configure(selectMacCmd);
            JComponent selectMacComp = selectMacCmd.createButton();
            ipOnlyComps.add(selectMacComp);
            // The select button is enabled only when a MAC is required, the phone type is
            // WELVOTOR, and the system is live.
            addDisableRule(new MacNotRequiredConstraint(), selectMacComp);
            addDisableRule(new PropertyNotEqualsConstraint("phoneType", PhoneType.PHONE_TYPE_WELVOTOR), selectMacComp);
            addDisableRule("liveSystem", Boolean.FALSE, selectMacComp);
            builder.add(selectMacComp, "wmin button");
            builder.row();

            // handset id
            context = new HashMap<>();
            // Index 0 holds null, which the renderer shows with the not-configured text; ids 1
            // through 8 follow, giving nine choices.
            Integer[] handsetIds = new Integer[9];
            handsetIds[0] = null;
            for (int i = 1; i < handsetIds.length; i++) {
                handsetIds[i] = i;
            }
            context.put("selectableItems", handsetIds);
            context.put("filter", new HandsetIdFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer("HANDSET_ID_NOT_CONFIGURED"));
            binding = bindingFactory.createBinding(JComboBox.class, "handsetId", context);
            JComponent[] comps = builder.add(binding, "sgx 1");
            ipOnlyComps.addAll(Arrays.asList(comps));
            // The handset controls are also hidden when the handset is not required, on top of the
            // disable rule set in the constructor.
            addHideRule(new HandsetNotRequiredConstraint(), comps);

            // Every control collected above (both MAC labels, the MAC field and button, and the
            // handset controls) is hidden for regular extensions.
            addHideRule("extensionType", ExtensionType.REGULAREXT, ipOnlyComps.toArray(new JComponent[0]));

            return builder.getForm();
        }

        private JComponent getInfoLabel()
        {
            // Chooses the info message arguments from the dial plan mode: "0" and "9" in
            // four-digit mode, "00" and "99" in five-digit mode, and empty strings in any other
            // mode.
            DialPlanMode mode = AddLocalExtInfoWizardPage.this.db.getSystem().getDialPlanMode();
            Object[] args;
            if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
                args = new Object[] { "0", "9" };
            } else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
                args = new Object[] { "00", "99" };
            } else {
                args = new Object[] { "", "" };
            }

            return getComponentFactory().createLabel("ExtensionDetails.add.info", args);
        }
    }

}
