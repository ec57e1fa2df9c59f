/*
 * Edits one class-of-service entry chosen in the master table: a name, outgoing-access options
 * with a hunt-group selection, a grid of feature rights, and an active flag. The constructor
 * registers one Boolean property per feature right, ties most fields to the 'active' flag, and
 * installs listeners that clear the hunt-group list and reassign users of an entry being
 * deactivated. The database is reached lazily through the communication manager, which is either
 * injected or fetched from the Spring application context. On commit, an active entry gets a fixed
 * set of base rights added to its 'rights' list before the parent form commits.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.AutoCallback;
import com.welvotor.model.ClassOfServiceAccountsEntry;
import com.welvotor.model.ClassOfServiceEntry;
import com.welvotor.model.ClassOfServiceRights;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.LocalExt;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.commands.EditHuntGroupAccessCommand;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.binding.support.CustomBinding;
import org.springframework.rules.factory.Constraints;

public class ClassOfServiceDetailForm extends PhoenixDetailForm {

    /**
     * Bean name looked up in the application context when no communication manager has been
     * injected.
     */
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

    /**
     * Set by the setter or cached after the first lookup; every database access in this form goes
     * through it.
     */
    private CommunicationManager communicationManager;

    public ClassOfServiceDetailForm(
            HierarchicalFormModel parentFormModel,
            ValueModel childFormObjectHolder, ObservableList masterList) {
        super(parentFormModel, "ClassOfService", childFormObjectHolder,
                masterList);

        // Hooks a DisableWarningListener to 'active', passing the message keys for its title and
        // its two panel texts.
        DisableWarningListener.initialize(this.getFormModel(), "active",
                "DISABLE_COS_TITLE", "COS_DISABLE_PANEL_TEXT",
                "COS_DISABLE_PANEL_TEXT2");

        // Each feature right becomes its own Boolean form property named after the rights
        // constant, backed by a COSRightsHolder over this form model; the checkboxes in
        // createFeatureAccessPanel bind to these names.
        FormHelper.addValueModelToFormModel(this.getFormModel(), "INTERCOM",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.INTERCOM), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(), "REXT",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.REXT), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(), "RG",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.RG), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(), "SPEED_DIAL",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.SPEED_DIAL), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(),
                "COMMAND_MODE", new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.COMMAND_MODE), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(),
                "VOIP_LOCATION", new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.VOIP_LOCATION), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(),
                "CONFERENCE_ROOM", new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.CONFERENCE_ROOM), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(), "RG_LOGIN",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.RG_LOGIN), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(), "BARGE",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.BARGE), Boolean.class);
        FormHelper.addValueModelToFormModel(this.getFormModel(), "PAGING",
                new COSRightsHolder(this.getFormModel(),
                        ClassOfServiceRights.PAGING), Boolean.class);

        // Every editable field and both hunt-group properties are tied to 'active' with the value
        // FALSE, so switching the entry off affects them together. 'active' itself is handled in
        // setFormObject.
        addDisableRule("name", "active", Boolean.FALSE);
        addDisableRule("INTERCOM", "active", Boolean.FALSE);
        addDisableRule("REXT", "active", Boolean.FALSE);
        addDisableRule("RG", "active", Boolean.FALSE);
        addDisableRule("SPEED_DIAL", "active", Boolean.FALSE);
        addDisableRule("COMMAND_MODE", "active", Boolean.FALSE);
        addDisableRule("VOIP_LOCATION", "active", Boolean.FALSE);
        addDisableRule("CONFERENCE_ROOM", "active", Boolean.FALSE);
        addDisableRule("RG_LOGIN", "active", Boolean.FALSE);
        addDisableRule("BARGE", "active", Boolean.FALSE);
        addDisableRule("PAGING", "active", Boolean.FALSE);
        addDisableRule("hgAccessAllowed", "active", Boolean.FALSE);
        addDisableRule("huntGroupAccess", "active", Boolean.FALSE);
        addDisableRule("requireAccessCode", "active", Boolean.FALSE);
        addDisableRule("callBridgeAllowed", "active", Boolean.FALSE);

        Constraints c = Constraints.instance();

        // Boolean orders FALSE before TRUE, so gte TRUE holds only when hgAccessAllowed is TRUE.
        // Only then must huntGroupAccess be non-empty.
        addValidation(new IfThenConstraint(c.gte("hgAccessAllowed", Boolean.TRUE),
                new NotEmptyConstraintForHuntGroupAccess("huntGroupAccess")));

        // Turning hunt-group access off replaces the selection with a new empty list, so no groups
        // are kept while access is denied. The non-empty rule above then no longer applies.
        getValueModel("hgAccessAllowed").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                Boolean value = (Boolean) getValueModel("hgAccessAllowed").getValue();
                if (!value.booleanValue()) {
                    List<HuntGroup> hgList = new ArrayList<HuntGroup>();
                    getValueModel("huntGroupAccess").setValue(hgList);
                }
            }
        });

        // Compares the new value with the form object's own isActive(), so reassignment runs only
        // when the value turns false on an entry that reports itself active. A false-to-false
        // change does nothing.
        getValueModel("active").addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Boolean newValue = (Boolean) getValueModel("active").getValue();
                ClassOfServiceEntry entry = (ClassOfServiceEntry) getFormObject();
                Boolean oldValue = entry.isActive();
                if (newValue == false && oldValue) {
                    ResetCOS(entry);
                }
            }

            // Points everything that references this entry at the first entry of the
            // class-of-service list: local and remote extensions, auto callbacks, the prompted
            // callback and class-of-service accounts. Matching is by identity (==), and the
            // setters act on the database objects directly, not through this form model.
            private void ResetCOS(ClassOfServiceEntry entry) {
                ClassOfServiceEntry defaultCOS = getDb().getClassOfService().getEntries().get(0);

                for (LocalExt lext : getDb().getAllLocalExts()) {
                    if (lext.getClassOfService() == entry) {
                        lext.setClassOfService(defaultCOS);
                    }
                }
                for (RemoteExt rext : getDb().getAllRemoteExts()) {
                    if (rext.getClassOfService() == entry) {
                        rext.setClassOfService(defaultCOS);
                    }
                }
                for (AutoCallback autoCall : getDb().getAllAutoCallbacks()) {
                    if (autoCall.getClassOfService() == entry) {
                        autoCall.setClassOfService(defaultCOS);
                    }
                }
                if (entry == getDb().getCallback().getPrompted().getClassOfService()) {
                    getDb().getCallback().getPrompted().setClassOfService(
                            defaultCOS);
                }
                for (ClassOfServiceAccountsEntry cosAccount : getDb().getClassOfService().getAccounts().getEntries()) {
                    if (entry == cosAccount.getClassOfService()) {
                        cosAccount.setClassOfService(defaultCOS);
                    }
                }
            }
        });
    }

    @Override
    public void setFormObject(Object formObject) {
        super.setFormObject(formObject);
        // The entry with id 1 cannot be deactivated because its 'active' field is disabled. This
        // form is reused for each selected entry, so the field is re-enabled for every other id.
        // The check must follow super.setFormObject so that getValue reads the new entry.
        boolean isDefault = getValue("id").equals(1);
        if (isDefault) {
            getFormModel().getFieldMetadata("active").setEnabled(false);
        } else {
            getFormModel().getFieldMetadata("active").setEnabled(true);
        }
    }

    @Override
    protected JComponent createFormControl() {
        // Stacks the name, outgoing-access and feature panels in rows, then wraps the whole form
        // in a border with a checkbox bound to 'active', passing the 'id' property along.
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
                getBindingFactory(), "ins 10, fillx, gapy 10");

        builder.add(createNamePanel(), "growx");
        builder.row();

        builder.add(createOutGoingAccessPanel(), "growx");
        builder.row();

        builder.add(createFeatureAccessPanel(), "growx");
        builder.row();

        builder.addCheckedBorder("active", "Help_UP_Activate",
                "classOfService.activate.label", "id");

        return builder.getForm();
    }

    private JComponent createNamePanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
                getBindingFactory());

        builder.add(getComponentFactory().createLabel(
                "classOfService.label.label"));
        builder.addSingle("name");

        return builder.getForm();
    }

    private JComponent createOutGoingAccessPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        // 'split 3' lets the checkbox, the hunt-group summary label and the edit button share one
        // cell.
        builder.add("hgAccessAllowed", "split 3");
        HuntGroupLabelBinding binding = new HuntGroupLabelBinding(
                getFormModel(), "huntGroupAccess");
        JLabel hgAccessListLabel = (JLabel) binding.getControl();
        // The summary label is disabled while the entry is inactive and hidden while hunt-group
        // access is off.
        this.addDisableRule("active", Boolean.FALSE, hgAccessListLabel);
        this.addHideRule("hgAccessAllowed", Boolean.FALSE, hgAccessListLabel);
        builder.add(binding);

        // The command edits 'huntGroupAccess' in this form model; 'hg80EnforceRules' is passed as
        // given.
        AbstractCommand editHGAccessCommand = new EditHuntGroupAccessCommand(
                "Button_Edit", "EditHuntGroupOptionForm", this.getFormModel(),
                "huntGroupAccess", "hg80EnforceRules");
        getCommandConfigurer().configure(editHGAccessCommand);

        AbstractButton editBtn = editHGAccessCommand.createButton();
        builder.add(editBtn, "wmin button, spanx, bottom, left");
        // The button works only when the entry is active and hunt-group access is allowed; either
        // rule alone disables it.
        this.addDisableRule("active", Boolean.FALSE, editBtn);
        this.addDisableRule("hgAccessAllowed", Boolean.FALSE, editBtn);

        builder.row();
        builder.add("requireAccessCode");
        builder.row();
        builder.add("callBridgeAllowed");
        builder.row();

        builder.addHelpBorder("classOfService.outGoingAccessPanel.label",
                "Help_Outgoing_Access");
        return builder.getForm();
    }

    private JComponent createFeatureAccessPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
                getBindingFactory(), "gapy 10, gapx 10, ins 10");

        // Ten rights in rows of three, three and four; each name matches a Boolean property
        // registered in the constructor.
        builder.add("INTERCOM");
        builder.add("REXT");
        builder.add("RG");
        builder.row();
        builder.add("SPEED_DIAL");
        builder.add("COMMAND_MODE");
        builder.add("PAGING");
        builder.row();
        builder.add("VOIP_LOCATION");
        builder.add("RG_LOGIN");
        builder.add("CONFERENCE_ROOM");
        builder.add("BARGE");
        builder.row();
        
        builder.row();
        

        builder.addHelpBorder("classOfService.featureAccessPanel.label",
                "Help_Feature_Access");
        return builder.getForm();
    }

    /**
     * Read-only JLabel bound to 'huntGroupAccess' that summarises the selected hunt groups as a
     * short, numerically sorted, comma-separated list.
     */
    public class HuntGroupLabelBinding extends CustomBinding {

        private JLabel component = new JLabel();

        public HuntGroupLabelBinding(FormModel formModel,
                String formPropertyPath) {
            super(formModel, formPropertyPath, null);
        }

        @Override
        protected JComponent doBindControl() {
            // Fills the label with the current value at bind time, since valueModelChanged
            // otherwise runs only on later changes.
            valueModelChanged(getValue());
            return component;
        }

        @Override
        protected void enabledChanged() {
        }

        @Override
        protected void readOnlyChanged() {
        }

        @Override
        protected void valueModelChanged(Object newValue) {
            // The country setting lives on the root form model, not on this child form model.
            FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
            TSCountryInformation countryInfo = (TSCountryInformation) rootFormModel.getValueModel("countryInfo.countryCode").getValue();

            String hgAccessList = new String();
            List<HuntGroup> hgList = (List) newValue;

            List sortedHgList = new ArrayList();

            if (hgList != null) {

                for (HuntGroup hg : hgList) {
                    // A group displayed as 9 keeps its name only when the country's hunt-group-9
                    // value is 9; otherwise it is shown as hgForAU, which is 0.
                    if (hg.getDisplayName() == 9) {
                        Integer hgForAU = 0;
                        if (countryInfo.getCountryHuntGroup9() == 9) {
                            sortedHgList.add(hg.getDisplayName().toString());
                        } else {
                            sortedHgList.add(hgForAU.toString());
                        }
                    } else {
                        sortedHgList.add(hg.getDisplayName().toString());
                    }

                }
                // The entries are numeric strings, so they are sorted by their parsed integers;
                // sorted as text, "12" would come before "3".
                Collections.sort(sortedHgList, new Comparator() {

                    public int compare(Object o1, Object o2) {
                        Integer hg1 = Integer.parseInt(o1.toString());
                        Integer hg2 = Integer.parseInt(o2.toString());
                        return hg1.compareTo(hg2);
                    }
                });

                // Joins at most three entries and marks the cut with "...". Example: groups 12, 3,
                // 9, 7 with a country value other than 9 become 12, 3, 0, 7, sort to 0, 3, 7, 12,
                // and show as "0,3,7...". A null list leaves the label empty.
                int i = 0;
                for (Object hg : sortedHgList) {
                    if (hgAccessList.isEmpty()) {
                        hgAccessList = "" + hg.toString();
                    } else {
                        hgAccessList += "," + hg.toString();
                    }
                    i++;
                    if (i == 3) {
                        hgAccessList += "...";
                        break;
                    }
                }
            }
            try {
                component.setText(hgAccessList);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Fails on null, on an empty collection, or on a value whose string form is empty. It is
     * registered only under the hgAccessAllowed condition.
     */
    public class NotEmptyConstraintForHuntGroupAccess extends
            AbstractPhoenixConstraint {

        /**
         * <CODE>Constraint</CODE> instance which checks that the given
         * property isn't empty.
         * @param propertyName the name of the property to check if isn't empty.
         */
        public NotEmptyConstraintForHuntGroupAccess(
                String propertyName) {
            super(propertyName, "NotEmptyConstraintForHuntGroupAccess.label");
        }

        @Override
        protected boolean test(PropertyAccessStrategy accessStrategy) {
            Object value = accessStrategy.getPropertyValue(getPropertyName());
            if (value == null) {
                return false;
            }
            if (value instanceof Collection) {
                return !((Collection) value).isEmpty();
            } else {
                return value.toString().length() > 0;
            }
        }
    }

    /**
     * Retrieves the communication manager that this view interacts with the
     * middleware through.
     * @return This views communication manager.
     */
    public CommunicationManager getCommunicationManager() {
        // Lazy fallback: when nothing was injected, it logs a warning, fetches the bean from the
        // running application's context and caches it, so later calls skip the lookup.
        if (this.communicationManager == null) {
            this.logger
                .warn("Communication manager not set attempting to retrieve from app context");
            Application app = Application.instance();
            ApplicationContext ctx = app.getApplicationContext();
            this.communicationManager =
                (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
        }
        return this.communicationManager;
    }

    /**
     * Assigns the communication manager that this view interacts with the
     * middleware through.
     * @param communicationManager This views communication manager.
     */
    public void setCommunicationManager(
            CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public DataManager getDataManager() {
        return getCommunicationManager().getDataManager();
    }

    /**
     * Each call resolves the database through the communication and data managers; ResetCOS calls
     * this repeatedly during one reset.
     */
    public ConfigurationDb getDb() {
        return getDataManager().getDb();
    }

    @Override
    public void commit() {
        // Only an active entry is changed: VM, OUTGOING_CALLS, CONFERENCE, DND, PICKUP and PARK
        // are added to 'rights' when missing, before the parent commit writes the form. Example:
        // [INTERCOM, VM] becomes [INTERCOM, VM, OUTGOING_CALLS, CONFERENCE, DND, PICKUP, PARK].
        ValueModel optionsVM = getFormModel().getValueModel("rights");
        if (optionsVM != null) {
            if (Boolean.valueOf(getFormModel().getValueModel("active").getValue().equals(Boolean.TRUE))) {
                List<ClassOfServiceRights> options = (List<ClassOfServiceRights>) optionsVM.getValue();
                if (!options.contains(ClassOfServiceRights.VM)) {
                    // Each addition goes into a fresh copy rather than the list read from the
                    // model, and setValue stores the copy back so the value model receives the new
                    // list.
                    options = new ArrayList<ClassOfServiceRights>(options);
                    options.add(ClassOfServiceRights.VM);
                    optionsVM.setValue(options);
                }
                if (!options.contains(ClassOfServiceRights.OUTGOING_CALLS)) {
                    options = new ArrayList<ClassOfServiceRights>(options);
                    options.add(ClassOfServiceRights.OUTGOING_CALLS);
                    optionsVM.setValue(options);
                }
                if (!options.contains(ClassOfServiceRights.CONFERENCE)) {
                    options = new ArrayList<ClassOfServiceRights>(options);
                    options.add(ClassOfServiceRights.CONFERENCE);
                    optionsVM.setValue(options);
                }
                if (!options.contains(ClassOfServiceRights.DND)) {
                    options = new ArrayList<ClassOfServiceRights>(options);
                    options.add(ClassOfServiceRights.DND);
                    optionsVM.setValue(options);
                }
                if (!options.contains(ClassOfServiceRights.PICKUP)) {
                    options = new ArrayList<ClassOfServiceRights>(options);
                    options.add(ClassOfServiceRights.PICKUP);
                    optionsVM.setValue(options);
                }
                if (!options.contains(ClassOfServiceRights.PARK)) {
                    options = new ArrayList<ClassOfServiceRights>(options);
                    options.add(ClassOfServiceRights.PARK);
                    optionsVM.setValue(options);
                }
            }
        }
        super.commit();
    }
}
