/*
 * Builds the additional settings page of a local extension editor on a child page form model of
 * the given parent model. It lays out sections for prompt language, direct line access, hotline
 * action and, only when the platform has VoIP, caller ID targets. The constructor registers value
 * models and rules that the controls built in createFormControl bind to or are governed by: a
 * derived dlaEnabled flag, the E1T1 target list and a hasE1T1 flag. DlaEnabledValueModel keeps the
 * direct-access checkbox and the chosen hunt group in step in both directions. Constraint filters
 * narrow shared target lists per combo box, and configuration data is reached through a lazily
 * resolved CommunicationManager via getDb.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.CallerIdTargetEnumValue;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLine;
import com.welvotor.model.E1T1CallerIdTargetEnumValue;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.PSTNOption;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.constraint.PhoneModelForHotLineConstraint;
import com.welvotor.ui.view.localExts.listener.HotlineAccessListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AdditionalSettingsForm extends PhoenixForm {

    public static final String PHONE_MODEL_PROP = "phoneModel";
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
    /**
     * Stays null until injected through the setter or looked up on first use by
     * getCommunicationManager.
     */
    private CommunicationManager communicationManager;
    private static final String DLA_ENABLED_PROP = "dlaEnabled";

    public AdditionalSettingsForm(HierarchicalFormModel formModel, boolean createChildFormModel) {
        // The page edits a child page form model created from the given parent and carrying the
        // parent's id, so the fields and rules added below are registered on this child.
        super(FormModelHelper.createChildPageFormModel(formModel, formModel.getId()));

        // dlaEnabled is not a domain property but a derived Boolean value model, registered as a
        // field so builder.add(DLA_ENABLED_PROP) can bind a checkbox to it. Its constructor reads
        // directAccessHG, so it needs the child model created just above.
        FormHelper.addValueModelToFormModel(getFormModel(), DLA_ENABLED_PROP, new DlaEnabledValueModel(getFormModel()), Boolean.class);
        // Both values are read from the database once, at construction; hasE1T1 drives the hide
        // rules on the E1T1 caller ID row.
        FormHelper.addValueModelToFormModel(getFormModel(), "allE1T1CallerIDTargetsNumbers", getDb().getAllE1T1CallerIDTargetsNumbers());
        FormHelper.addValueModelToFormModel(getFormModel(), "hasE1T1", getDb().hasE1T1s());

        // The hunt group combo is disabled whenever the dlaEnabled checkbox is off.
        addDisableRule("directAccessHG", DLA_ENABLED_PROP, Boolean.FALSE);
        HotlineAccessListener.initialize(getFormModel());
    }

    @Override
    protected JComponent createFormControl() {

        final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx");

        builder.add(createPromptLanguageControl(), "spanx, growx");
        builder.row();

        builder.add(createDirectLineAccessControl(), "spanx, growx");
        builder.row();

        JComponent comp = createHotlineTab();
        // hidemode 3 removes the hotline section from the layout entirely while the phone model
        // constraint hides it, so no empty gap remains.
        builder.add(comp, "hidemode 3, growx");
        addHideRule(new PhoneModelForHotLineConstraint(), comp);
        builder.row();

        // The caller ID section reads four VoIP service providers, so it is built only when VoIP
        // is enabled on the platform.
        if (getDb().getPlatform().isVoIPEnabled()) {
            builder.add(createCallerIdTab(), "spanx, growx");
            builder.row();
        }

        return builder.getForm();
    }

    private JComponent createPromptLanguageControl() {

        final BindingFactory bindingFactory = getBindingFactory();
        final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

        final Map<String, Object> context = new HashMap<String, Object>();
        // Language options come from the root form model, not this page's model, so every page
        // offers the same list.
        final FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        context.put("selectableItems", parentFormModel.getValueModel("languages.defaultLanguageOptions"));
        context.put("renderer", new TranslatedListRenderer());

        Binding binding = bindingFactory.createBinding(JComboBox.class, "promptLang", context);
        builder.add(binding, "growx, sgx1");

        builder.addHelpBorder("ExtensionDetails.promptLang.title", "Help_Admin_Lang");

        return builder.getForm();
    }

    private JComponent createDirectLineAccessControl() {

        final ComponentFactory componentFactory = getComponentFactory();
        final BindingFactory bindingFactory = getBindingFactory();

        final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
        builder.add(componentFactory.createLabel("additional.dla.note"), "spanx");
        builder.row();

        builder.add(DLA_ENABLED_PROP);

        final Map<String, Object> context = new HashMap<String, Object>();
        // All hunt groups are passed in, and the filter then keeps only those whose active
        // property equals TRUE.
        context.put("selectableItems", getDb().getHuntGroups().getHuntGroup());
        context.put("filter", new PropertyEqualsConstraint("active",Boolean.TRUE));
        context.put("renderer", new TranslatedListRenderer(""));
        Binding binding = bindingFactory.createBinding(JComboBox.class, "directAccessHG", context);
        builder.addSingle(binding);

        builder.addHelpBorder("additional.dla.title", "Help_LExtFax_DLA");

        return builder.getForm();
    }

    /**
     * Maps the NOTHING target type to the key "NONE" before translation, so the empty hotline
     * choice shows that text; every other value is translated unchanged.
     */
    private final ListCellRenderer hotLineAccessRenderer= new TranslatedListRenderer() {
        @Override
        protected String getTextValue(Object value) {
            if(value == CallHandlingTargetType.NOTHING)
                value = "NONE";
            return super.getTextValue(value);
        }
    };
    private JComponent createHotlineTab() {
        ComponentFactory componentFactory = getComponentFactory();
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
        builder.add(componentFactory.createLabel("additional.hla.note"), "spanx");
        builder.unrelatedGapRow();

        Map<String, Object> context = new HashMap<String, Object>();
        context.put("OPTIONS_PROP", CallCascadeViewOptions.hotlineAccess);
        context.put("ACTION_RENDERER_PROP", hotLineAccessRenderer);
        // No control class is given, so the binding factory chooses the control for hotLineAction;
        // the context supplies the hotline option set and the renderer above.
        Binding binding = bindingFactory.createBinding("hotLineAction", context);
        builder.add(componentFactory.createLabel("additional.hla.connect"));
        builder.addSingle(binding);
        builder.addHelpBorder("additional.hla.title", "Help_LExtFax_HotLine");
        return builder.getForm();
    }

    /**
     * Builds a checkbox list of hunt groups filtered to those whose targetActive is TRUE, bound to
     * huntGroupAccess and showing nine visible rows, followed by the hg80EnforceRules field.
     */
    private JComponent createHGPermissionsTab() {

        final ComponentFactory componentFactory = getComponentFactory();
        final BindingFactory bindingFactory = getBindingFactory();
        final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");

        builder.add(componentFactory.createLabel("additional.hgp.note"));
        builder.row();
        
        final Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", getDb().getHuntGroups().getHuntGroup());
        context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.TRUE));
        context.put("renderer", new TranslatedCheckBoxListRender());
        context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
        context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
        context.put("VISIBLE_ROW_COUNT_KEY", 9);
        Binding binding = bindingFactory.createBinding(JList.class, "huntGroupAccess", context);

        builder.addSingleInScrollPane(binding, "w 400lp, growy");
        builder.row();
        builder.add("hg80EnforceRules");
        // The enabled state is decided once, when the section is built: hg80EnforceRules can be
        // edited only if the three-way PSTN option is present.
        getFormModel().getFieldMetadata("hg80EnforceRules").setEnabled(ModelHelper.hasPSTNOption(getDb(), PSTNOption.THREE_WAY));

        builder.addHelpBorder("additional.hgp.title", "Help_LExtFax_HuntGroup");
        return builder.getForm();
    }

    private JComponent createCallerIdTab() {

        List<Targetable> allCallerIdTargets = new ArrayList<Targetable>();
        allCallerIdTargets.add(null);
        allCallerIdTargets = getDb().getAllCallerIDTargetsNumbers();
        Object[] args = new Object[] {};

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");

        List<Targetable> allE1T1CallerIdTargets = new ArrayList<Targetable>();

        allE1T1CallerIdTargets = getDb().getAllE1T1CallerIDTargetsNumbers();
        // The label and the combo are separate components, so each gets its own hide rule on
        // hasE1T1 being false.
        Binding binding = createE1T1CallerIdTargetBinding(allE1T1CallerIdTargets);
        JComponent labelComp = getComponentFactory().createLabel("ExtensionDetails.allE1T1CallerIDTargetsNumbers.label");
        builder.add(labelComp);
        addHideRule("hasE1T1", false, labelComp);
        builder.addSingle(binding, "sgx 1");
        addHideRule("hasE1T1", false, binding.getControl());
        builder.row();

        // Rows for provider indices 0 to 3 bind callerId[1] to callerId[4]. The provider name,
        // when present, is the argument to the label text. getSp() must hold at least four
        // entries, or List.get throws IndexOutOfBoundsException.
        binding = createCallerIdTargetBinding(allCallerIdTargets, 0);
        VoIPServiceProvider sp = getDb().getVoIPSys().getSp().get(0);
        // args is set again for each provider, so a provider without a name gets no name argument.
        args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[] {};
        builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[1].value.label", args));
        builder.addSingle(binding, "sgx 1");
        builder.row();

        binding = createCallerIdTargetBinding(allCallerIdTargets, 1);
        sp = getDb().getVoIPSys().getSp().get(1);
        args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[] {};
        builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[2].value.label", args));
        builder.addSingle(binding, "sgx 1");
        builder.row();

        binding = createCallerIdTargetBinding(allCallerIdTargets, 2);
        sp = getDb().getVoIPSys().getSp().get(2);
        args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[] {};
        builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[3].value.label", args));
        builder.addSingle(binding, "sgx 1");
        builder.row();

        binding = createCallerIdTargetBinding(allCallerIdTargets, 3);
        sp = getDb().getVoIPSys().getSp().get(3);
        args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[] {};
        builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[4].value.label", args));
        builder.addSingle(binding, "sgx 1");
        builder.row();

        builder.addHelpBorder("additional.cid.title", "Help_LExtFax_CallerID");

        return builder.getForm();
    }

    /**
     * Every provider row shares the full target list; VoIPNumberFilter narrows it to that
     * provider's numbers. The field is enabled only while the provider is active.
     */
    private Binding createCallerIdTargetBinding(final List<Targetable> allCallerIDTargetsNumbers, final int index) {

        final Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", allCallerIDTargetsNumbers);
        context.put("filter", new VoIPNumberFilter(index));
        context.put("renderer", new TranslatedListRenderer());

        final VoIPServiceProvider sp = getDb().getVoIPSys().getSp().get(index);

        Object[] args = new Object[] {};
        if (sp.getProviderName() != null)
            args = new Object[] { sp.getProviderName() };

        // The form path is 1-based: index 0 gives "callerId[1].value".
        final String path = "callerId[" + (index + 1) + "].value";
        getFormModel().getFieldMetadata(path).setEnabled(sp.getActive());
        final String pathWithName = MessageFormat.format(path, args);

        return getBindingFactory().createBinding(JComboBox.class, pathWithName, context);
    }

    /**
     * Binds e1t1CallerId.value to a combo over the E1T1 targets, keeping only entries that
     * DigitalLinesFilter accepts.
     */
    private Binding createE1T1CallerIdTargetBinding(final List<Targetable> allE1T1CallerIdTargets) {

        final Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", allE1T1CallerIdTargets);
        context.put("filter", new DigitalLinesFilter());

        context.put("renderer", new TranslatedListRenderer());
        return getBindingFactory().createBinding(JComboBox.class, "e1t1CallerId.value", context);
    }

    /**
     * Accepts null (the empty choice), any CallerIdTargetEnumValue, and enabled VoIPNumbers whose
     * provider id matches. For example, index 2 keeps only numbers of provider id 3. It rejects
     * other types, disabled numbers and numbers with no provider.
     */
    private class VoIPNumberFilter implements Constraint {

        private final int spIndex;

        public VoIPNumberFilter(int spIndex) {
            // Stored 1-based so it can be compared directly with getServiceProviderId().
            this.spIndex = spIndex + 1;
        }

        public boolean test(Object argument) {
            if (argument != null) {
                if (argument instanceof VoIPNumber) {
                    VoIPNumber voIPNumber = (VoIPNumber) argument;
                    VoIPServiceProvider provider = voIPNumber.getServiceProvider();
                    if (voIPNumber.isEnabled() && provider != null) {
                        return spIndex == provider.getServiceProviderId();
                    }
                    return false;
                } else if (argument instanceof CallerIdTargetEnumValue) {
                    return true;
                }

                return false;
            }

            return true;
        }
    }

    /**
     * Accepts enabled DigitalLines and any E1T1CallerIdTargetEnumValue. Unlike VoIPNumberFilter it
     * rejects null, so a null entry in the list is never offered.
     */
    private class DigitalLinesFilter implements Constraint {

        public boolean test(Object argument) {
            if (argument != null) {
                if (argument instanceof DigitalLine) {
                    DigitalLine line = (DigitalLine) argument;
                    if (line.isEnabled()) {
                        return true;
                    }
                    return false;
                } else if (argument instanceof E1T1CallerIdTargetEnumValue) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Derives the direct line access checkbox from directAccessHG and writes back to it: ticking
     * the box picks a hunt group, and unticking it clears the choice.
     */
    private class DlaEnabledValueModel extends ValueHolder implements PropertyChangeListener {

        private final ValueModel directAccessHGVM;

        public DlaEnabledValueModel(FormModel formModel) {
            directAccessHGVM = formModel.getValueModel("directAccessHG");
            // Listening here makes a hunt group chosen elsewhere update the checkbox;
            // propertyChange(null) then seeds the value from the current choice.
            directAccessHGVM.addValueChangeListener(this);
            propertyChange(null);
        }

        /**
         * Ticking with no hunt group picks the first active one, and unticking clears it; ticking
         * while a group is already chosen keeps that group. If no hunt group is active, the box
         * ends up ticked with directAccessHG still null.
         */
        public void setValue(Object value) {
            final Object directAccessHG = directAccessHGVM.getValue();

            if (Boolean.TRUE.equals(value) && directAccessHG == null) {
                // setValueSilently skips this listener, so writing directAccessHG does not call
                // propertyChange back into setValue.
                directAccessHGVM.setValueSilently(findDefaultHG(), this);
            } else if (Boolean.FALSE.equals(value)) {
                directAccessHGVM.setValueSilently(null, this);
            }
            super.setValue(value);
        }

        /**
         * Returns the first active hunt group in database order, or null when none is active.
         */
        private HuntGroup findDefaultHG() {
            for (HuntGroup hg : getDb().getHuntGroups().getHuntGroup()) {
                if (hg.isActive()) {
                    return hg;
                }
            }
            return null;
        }

        /**
         * The checkbox is true exactly when a hunt group is chosen; a null group sets it false,
         * which also writes null back to directAccessHG.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            final Object directAccessHG = directAccessHGVM.getValue();
            setValue(directAccessHG != null);
        }

    }


    /**
     * An injected manager is used as is; otherwise the bean named communicationManager is fetched
     * from the application context once and cached, with a warning logged.
     */
    public CommunicationManager getCommunicationManager() {
        if (communicationManager == null) {
            logger.warn("Communication manager not set attempting to retrieve from app context");
            final Application app = Application.instance();
            final ApplicationContext ctx = app.getApplicationContext();
            communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
        }
        return communicationManager;
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public DataManager getDataManager() {
        return getCommunicationManager().getDataManager();
    }

    /**
     * Resolves through the communication manager and data manager on every call instead of caching
     * the database.
     */
    public ConfigurationDb getDb() {
        return getDataManager().getDb();
    }
}
