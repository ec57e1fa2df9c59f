/*
 * Collects users in a setup wizard and writes each one onto a free local or remote extension held
 * in ConfigurationDb. A parent form model wraps a User and has two child models, one for its local
 * extension and one for its remote extension, each built lazily. Listeners on userExtType choose
 * which child model validates and which controls are shown. The add commands and onNext commit the
 * form, copy names, numbers and phone settings onto the chosen extension, replace the form object
 * with a new User, suggest fresh dial plan numbers and refresh the buttons. When the wizard
 * context holds an extension to edit, the page instead fills itself from that extension and hides
 * both add buttons.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.ExtensionType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.model.RemoteExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.component.filter.MACAddressTextComponentFilter;
import com.welvotor.ui.component.filter.PhoneNumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.MACAddressConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PhoneNumberConstraint;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.command.SelectMacAddressCommand;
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

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.support.DefaultValidationMessage;
import org.springframework.binding.validation.support.DefaultValidationResultsModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.core.Severity;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;

public class AddUsersPage extends PhoenixWizardPage
{
    /**
     * Used to find free local and remote extensions, analog ports and default dial plan numbers
     * for the commands, the button state and the suggested numbers.
     */
    private final ConfigurationDb db;
    
    /**
     * Saves the entered user and clears the form for the next one. The User itself is thrown away:
     * its values are copied onto an extension taken from the database or from the analog port
     * drop-down.
     */
    private final ActionCommand addCommand = new ActionCommand("Button_AddAnotherUser")
    {
        protected void doExecuteCommand() 
        {
            // commit must come first so that the User and its nested extensions hold what was
            // typed in the controls before anything is read from them.
            commit();
            User user = (User) getForm().getFormObject();
            if (user.getUserExtType() == UserExtType.MOBILE) {
                RemoteExt remoteExt = user.getRemoteExt();
                // For a mobile user the target is the next free remote extension. If none is free,
                // nothing is copied, but the form is still reset below.
                RemoteExt ext = ModelHelper.findNextAvailableRemoteExt(db);
                if (ext != null) {
                ext.applyDefaults();
                ext.setActive(true);
                ext.getVoicemail().setActive(true);
                ext.getVoicemail().setLabel(user.getFirstName() + " " + user.getLastName());
                ext.setDisplayName(remoteExt.getDisplayName());
                ext.setFirstName(user.getFirstName());
                ext.setLastName(user.getLastName());
                // The dial plan number (displayName) and the phone number come from the form's
                // remote extension. The names come from the User.
                ext.setNumber(remoteExt.getNumber());
                }
            } else {
                LocalExt localExt = user.getLocalExt();
                PhoneModel phoneModel = localExt.getPhoneModel();
                LocalExt ext;
                // An analog (REGULAREXT) model writes onto the port picked in the targetExtension
                // drop-down. IP models take the next free local extension instead.
                if(phoneModel.getExtensionType() == ExtensionType.REGULAREXT)
                {
                	// If no port was picked this value is null, and the null check below then
                	// leaves every extension untouched.
                	ext = (LocalExt) getFormModel().getValueModel("targetExtension").getValue();
                }
                else
                {
	                ext = ModelHelper.findNextAvailableLocalExt(db, null, null, false);
                }
                if (ext != null) {
                ext.applyDefaults();
                ext.setActive(true);
                ext.getVoicemail().setActive(true);
                ext.getVoicemail().setLabel(user.getFirstName() + " " + user.getLastName());
                ext.setDisplayName(localExt.getDisplayName());
                ext.setFirstName(user.getFirstName());
                ext.setLastName(user.getLastName());
                
                // Only local extensions get the phone hardware settings: model, handset ID, MAC
                // address and location.
                ext.setPhoneModel(localExt.getPhoneModel());
                ext.setHandsetId(localExt.getHandsetId());
                ext.setMacAddress(localExt.getMacAddress());
                ext.setLocation(localExt.getLocation());
                }
            }
            // A new User empties the fields. updateFormModel then asks the database for new
            // default numbers, and updateButtons disables both add commands once no free local or
            // remote extension is left.
            getForm().setFormObject(new User());
            updateFormModel();
            updateButtons();
        }
    };
    
    /**
     * Adds another extension for the same person: it runs addCommand and then puts the names back
     * into the new, empty form.
     */
    private final ActionCommand addExtCommand = new ActionCommand("Button_AddAnotherExtension")
    {
        protected void doExecuteCommand() 
        {
            FormModel formModel = getFormModel();
            ValueModel firstNameVM = formModel.getValueModel("firstName");
            ValueModel lastNameVM = formModel.getValueModel("lastName");
            // The names are read before addCommand runs, because addCommand replaces the form
            // object and the name value models then report the new User's empty fields.
            Object firstName = firstNameVM.getValue();
            Object lastName = lastNameVM.getValue();
            addCommand.execute();
            firstNameVM.setValue(firstName);
            lastNameVM.setValue(lastName);
            updateButtons();
        }
    };
    
    /**
     * Child form models for User.localExt and User.remoteExt. Both stay null until the first call
     * to their synchronized getters.
     */
    private FormModel lextFormModel = null;
    private FormModel rextFormModel = null;
    
    /**
     * True when new users are being entered, false when an extension from the wizard context is
     * being edited. onNext uses it to choose between adding and updating.
     */
    private boolean addingExt = true;

    public AddUsersPage(ConfigurationDb db)
    {
        super("AddUsersPage");
        this.db = db;
        setSkipPage(true);
    }
    
    @Override
    public void onAboutToShow() 
    {
        // A non-null EDIT_EXT_KEY value means a single existing extension is being edited, so the
        // add buttons are hidden.
        Object ext = getWizardContextValue("EDIT_EXT_KEY");
        if (ext != null) {
            addCommand.setVisible(false);
            addExtCommand.setVisible(false);
        } else {
            addCommand.setVisible(true);
            addExtCommand.setVisible(true);
        }
        // The user type is worked out from the edited extension. An analog extension becomes
        // INTERNAL_ANALOG whatever its location. Otherwise LOC_EXTERNAL gives EXTERNAL, and any
        // other location, for example LOC_INTERNAL on an IP model, gives INTERNAL_IP.
        if (ext != null && ext instanceof LocalExt) {
            User user = new User((LocalExt) ext);
            addingExt = false;
            ExtensionType extType = ((LocalExt)  ext).getPhoneModel().getExtensionType();
            ExtLocation location  = ((LocalExt) ext).getLocation();
            if (extType == ExtensionType.REGULAREXT) {
                user.setUserExtType(UserExtType.INTERNAL_ANALOG);
            } else if (location == ExtLocation.LOC_EXTERNAL) {
                user.setUserExtType(UserExtType.EXTERNAL);
            } else {
                user.setUserExtType(UserExtType.INTERNAL_IP);
            }
            getFormModel().setFormObject(user);
            // The edited extension is placed into targetExtension, and that field and the user
            // type are locked, so the user cannot move the entry to another port or another type.
            getFormModel().getValueModel("targetExtension").setValue(ext);
            getFormModel().getFieldMetadata("targetExtension").setEnabled(false);
            getFormModel().getFieldMetadata("userExtType").setEnabled(false);
        } else if (ext != null && ext instanceof RemoteExt) {
            User user = new User((RemoteExt) ext);
            addingExt = false;
            user.setUserExtType(UserExtType.MOBILE);
            getFormModel().setFormObject(user);
            // A remote extension being edited is always MOBILE, and the type is locked.
            // targetExtension is left as it was.
            getFormModel().getFieldMetadata("userExtType").setEnabled(false);
        } else {
            // New-user mode clears the form, unlocks both fields and suggests default numbers.
            // updateFormModel is called only in this branch, so editing keeps the extension's
            // existing number.
            getFormModel().setFormObject(new User());
            getFormModel().getValueModel("targetExtension").setValue(null);
            getFormModel().getFieldMetadata("targetExtension").setEnabled(true);
            getFormModel().getFieldMetadata("userExtType").setEnabled(true);
            updateFormModel();
            addingExt = true;
        }
        
        updateButtons();
    }

    @Override
    public void onAboutToClose() 
    {
        setPreviousPage(null);
        setNextPage(null);
    }

    @Override
    public void onPrevious() 
    {
        setSkipPage(true);
    }

    /**
     * This page and InitialAddUsersPage are both marked to be skipped before the current entry is
     * saved.
     */
    @Override
    public void onNext() 
    {
        ((PhoenixWizardPage)getWizard().getPage("InitialAddUsersPage")).setSkipPage(true);
        setSkipPage(true);
        
        if (addingExt) {
            // In new-user mode the last user typed is saved as if the add button had been pressed,
            // so the user does not have to press it before moving on.
            addCommand.execute();
        } else {
            // In edit mode only the names and the voicemail label are written, onto the extension
            // that the User returns for its type. Number and hardware fields are not copied here.
            commit();
            User user = (User) getForm().getFormObject();
            if (user.getUserExtType() == UserExtType.MOBILE) 
            {
                RemoteExt remoteExt = user.getRemoteExt();
                remoteExt.getVoicemail().setLabel(user.getFirstName() + " " + user.getLastName());
                remoteExt.setFirstName(user.getFirstName());
                remoteExt.setLastName(user.getLastName());
                
            } 
            else 
            {
                LocalExt localExt = user.getLocalExt();
                localExt.getVoicemail().setLabel(user.getFirstName() + " " + user.getLastName());
                localExt.setFirstName(user.getFirstName());
                localExt.setLastName(user.getLastName());
            }
            getForm().setFormObject(new User());
            updateFormModel();
        }
    }

    @Override
    public void onFinish() 
    {

    }

    @Override
    protected ValidatingFormModel createFormModel()
    {
        // Besides the User properties, the model gets two extra values. targetExtension holds the
        // chosen analog port. analogAvailable records whether any analog port was free, and it is
        // computed once, when the model is created.
        ValidatingFormModel formModel = FormModelHelper.createFormModel(new User(), "UsersPage");
        FormHelper.addValueModelToFormModel(formModel, "targetExtension");
        boolean analogAvailable = ModelHelper.findNextAvailableLocalExt(db, null, null, true) != null;
        FormHelper.addValueModelToFormModel(formModel, "analogAvailable", analogAvailable);
        return formModel;
    }
    
    /**
     * Builds the local extension child model on first use. It shares the parent's targetExtension
     * and userExtType value models, so changes in the parent reach LocalExtForm's listeners.
     * extensionType and phoneType are local helper values that the phone listeners and filters
     * use.
     */
    protected synchronized FormModel getLextFormModel()
    {
        if (lextFormModel == null) {
            HierarchicalFormModel formModel = getFormModel();
            ConfigurableFormModel cfm = FormModelHelper.createChildPageFormModel(formModel, formModel.getId(), "localExt");
            FormHelper.addValueModelFromFormModel(cfm, formModel, "targetExtension");
            FormHelper.addValueModelFromFormModel(cfm, formModel, "userExtType");
            FormHelper.addValueModelToFormModel(cfm, "extensionType");
            FormHelper.addValueModelToFormModel(cfm, "phoneType");
            lextFormModel = cfm;
        }
        return lextFormModel;
    }
    
    /**
     * Builds the remote extension child model on first use. It shares only userExtType with the
     * parent, which RemoteExtForm needs in order to switch validation on and off.
     */
    protected synchronized FormModel getRextFormModel()
    {
        if (rextFormModel == null) {
            HierarchicalFormModel formModel = getFormModel();
            ConfigurableFormModel cfm = FormModelHelper.createChildPageFormModel(formModel, formModel.getId(), "remoteExt");
            FormHelper.addValueModelFromFormModel(cfm, formModel, "userExtType");
            rextFormModel = cfm;
        }
        return rextFormModel;
    }
    
    @Override
    protected Form createForm()
    {
        return new AddUserForm(getFormModel());
    }
    
    /**
     * Auto-assignment is on unless the wizard context holds a value under
     * AUTO_ASSIGN_DIAL_NUMBER_KEY. When a value is present, it is cast to Boolean.
     */
    public boolean isAutoAssign() {
        Object obj = getWizardContextValue("AUTO_ASSIGN_DIAL_NUMBER_KEY");
        if (obj != null) {
            return (Boolean) obj;
        }
        return true;
    }

    /**
     * Fills the displayName of both child models with a default dial plan number, so a number is
     * already suggested whichever user type is then chosen. The getters create the child models if
     * they do not exist yet.
     */
    private void updateFormModel() 
    {
        if (isAutoAssign()) {
            FormModel lextFormModel = getLextFormModel();
            LocalExt lext = (LocalExt) lextFormModel.getFormObject();
            String number = ModelHelper.findDefaultDialPlanNumber(db, lext);
            lextFormModel.getValueModel("displayName").setValue(number);
            FormModel rextFormModel = getRextFormModel();
            RemoteExt rext = (RemoteExt) rextFormModel.getFormObject();
            number = ModelHelper.findDefaultDialPlanNumber(db, rext);
            rextFormModel.getValueModel("displayName").setValue(number);
        }
    }
    
    /**
     * The add commands are enabled if either kind of extension is still free. For example, with no
     * free local extension but one free remote extension they stay enabled, even while a local
     * type is selected.
     */
    private void updateButtons() 
    {
        Object ext = getWizardContextValue("EDIT_EXT_KEY");
        if (ext == null) {
            boolean hasFreeLext = ModelHelper.findNextAvailableLocalExt(db, null, null, false) != null;
            boolean hasFreeRext = ModelHelper.findNextAvailableRemoteExt(db) != null;
            addCommand.setEnabled(hasFreeLext || hasFreeRext);
            addExtCommand.setEnabled(hasFreeLext || hasFreeRext);
            addCommand.setVisible(true);
            addExtCommand.setVisible(true);
        } else {
            addCommand.setVisible(false);
            addExtCommand.setVisible(false);
        }
    }

    /**
     * UI form for adding a user.
     * Contains fields for first and last name and a sub-form for creating
     * local or remote extension.
     *
     */
    private class AddUserForm extends PhoenixForm 
    {
        public AddUserForm(FormModel formModel) 
        {
            super(formModel);
            // Both name fields get the same LimitedDigitTextComponentFilter with argument 24.
            addComponentFilter("firstName", new LimitedDigitTextComponentFilter(24));
            addComponentFilter("lastName", new LimitedDigitTextComponentFilter(24));
        }

        /**
         * Lays out the intro label, the two name fields and the embedded ExtensionForm, which is
         * built here with the page's child models. The add-user button sits in the bottom-right
         * corner.
         */
        protected JComponent createFormControl() 
        {
            BindingFactory bindingFactory = getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 0, gapy 10");
            builder.setDefaultComponentConstraints("pushx");
            builder.add(getComponentFactory().createLabel("AddUsersPage.intro"), "spanx");
            builder.row("20");
            builder.add("firstName");
            builder.add("lastName");
            builder.row();
            builder.add(new ExtensionForm(getFormModel(), AddUsersPage.this.getLextFormModel(), AddUsersPage.this.getRextFormModel()).getControl(), "growx, spanx");
            getCommandConfigurer().configure(addCommand);
            builder.add(addCommand.createButton(), "pushy, spanx, bottom, right, wmin button");

            return builder.getForm();
        }
    }
    
    /**
     * UI form for all fields that can be set for an extension
     *
     */
    private class ExtensionForm extends PhoenixForm 
    {
        /**
         * A single UniquePropertyConstraint is shared by the local and remote child forms, so it
         * can compare their displayName values with each other.
         */
        private final UniquePropertyConstraint extraConstraint;
        private final LocalExtForm localExtForm;
        private final RemoteExtForm remoteExtForm;
        
        public ExtensionForm(FormModel formModel, FormModel lextFormModel, FormModel rextFormModel)
        {
            super(formModel);
            // Built with no form models. Each child form registers its own model through
            // addFormModel.
            extraConstraint = new UniquePropertyConstraint("displayName");
            localExtForm = new LocalExtForm(lextFormModel, extraConstraint);
            remoteExtForm = new RemoteExtForm(rextFormModel, extraConstraint);
        }

        /**
         * The user type combo comes first. Then each child form adds its own rows to the same
         * builder, and the shared size group sgx 1 keeps the columns aligned. The add-extension
         * button comes last.
         */
        protected JComponent createFormControl() 
        {
            BindingFactory bindingFactory = getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 10, gapy 10");
            builder.setDefaultLabelContraints("right, hidemode 3");
            Map<String,Object> context = new HashMap<>();
            context.put("selectableItems", UserExtType.values());
            context.put("filter", new UserExtTypeFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer());
            // With invalid selections disallowed, the combo cannot keep a user type that
            // UserExtTypeFilter has removed.
            context.put("ALLOW_INVALID_SELECTIONS_KEY", false);
            Binding binding = bindingFactory.createBinding(JComboBox.class, "userExtType", context);
            builder.add(binding, "sgx 1, pushx");
            builder.row();
            localExtForm.addComponents(builder);
            builder.row();
            remoteExtForm.addComponents(builder);
            builder.row();
            getCommandConfigurer().configure(addExtCommand);
            builder.add(addExtCommand.createButton(), "newline, pushy, spanx, bottom, right, wmin button");
            builder.addTitleBorder(getId() + ".extBorder");
            return builder.getForm();
        }
    }
    
    /**
     * UI form for all fields that can be set for a local area (analog/IP) extension
     *
     * Form has builder methods to allow component to place its own UI controls
     * where desired.
     *
     */
    private class LocalExtForm extends PhoenixForm implements PropertyChangeListener
    {
        public LocalExtForm(FormModel formModel, UniquePropertyConstraint extraConstraint)
        {
            super(formModel);
            
            // These listeners are set up before the disable rules and validations that depend on
            // extensionType, phoneType and phoneModel.
            ExtensionTypeListener.initialize(getFormModel(), false);
            PhoneTypeListener.initialize(getFormModel());
            PhoneModelListener.initialize(getFormModel());
            
            // Disable MAC address field if phone model does not use it
            addDisableRule("macAddress", new MacNotRequiredConstraint());

            // Disable handset ID field if not required for selected phone model
            addDisableRule("handsetId", new HandsetNotRequiredConstraint());

            // Disable phone model for regular and other IP phone types
            addDisableRule("phoneModel", "phoneType", PhoneType.PHONE_TYPE_REGULAR);
            addDisableRule("phoneModel", "phoneType", PhoneType.PHONE_TYPE_IPOTHER);
            
            // The dial plan number field is limited by a LimitedValueNumberTextComponentFilter
            // with the bounds 0 and 99999. The MAC field gets its own input filter.
            addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
            addComponentFilter("macAddress", new MACAddressTextComponentFilter());
            addValidation(new MACAddressConstraint("macAddress"));
            addValidation(new UniqueMacAddressConstraint());
            addValidation(new NotEmptyConstraint("handsetId"));
            addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.LEXT));
            addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.LEXT));
            // Registers this child model with the shared constraint, so a local number equal to
            // the remote number is marked as an error in both models.
            extraConstraint.addFormModel(getFormModel());
            addValidation(extraConstraint);
    
            // When user type change or a new local ext, set the Ext type / location
            formModel.getValueModel("userExtType").addValueChangeListener(this);
            // Listening to the form object holder makes the extension type and location be set
            // again when a new User replaces the old one. The direct propertyChange call applies
            // them once at start.
            formModel.getFormObjectHolder().addValueChangeListener(this);
            propertyChange(null);
        }
        
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) 
        {
            // When user type updates, update ext type and location
            UserExtType userExtType = (UserExtType) getValue("userExtType");
            ValueModel extTypeVM = getValueModel("extensionType");
            ValueModel locationVM = getValueModel("location");
            
            // Validation is switched on first and switched off only for MOBILE, so the local
            // fields are checked exactly when a local type is chosen.
            getFormModel().setValidating(true);
            
            // This mapping is the reverse of the one in onAboutToShow: INTERNAL_IP gives IPEXT
            // internal, INTERNAL_ANALOG gives REGULAREXT internal, and EXTERNAL gives IPEXT
            // external. MOBILE leaves both values unchanged.
            switch(userExtType) {
                case MOBILE:
                    getFormModel().setValidating(false);
                    break;
                case INTERNAL_IP:
                    extTypeVM.setValue(ExtensionType.IPEXT);
                    locationVM.setValue(ExtLocation.LOC_INTERNAL);
                    break;
                case INTERNAL_ANALOG:
                    extTypeVM.setValue(ExtensionType.REGULAREXT);
                    locationVM.setValue(ExtLocation.LOC_INTERNAL);
                    break;
                case EXTERNAL:
                    extTypeVM.setValue(ExtensionType.IPEXT);
                    locationVM.setValue(ExtLocation.LOC_EXTERNAL);
                    break;
            }
        }

        @Override
        protected JComponent createFormControl() 
        {
            // No control of its own is built, because addComponents places this form's controls
            // into the ExtensionForm builder.
            return null; // Only content, no controls
        }
        
        /**
         * Build an UI representation of this form
         * It is the responsibility of these components to manage the controls that is placed.
         * @param builder 
         */
        private void addComponents(MiGLayoutFormBuilder builder)
        {
            BindingFactory bindingFactory = getBindingFactory();
            Binding binding;
            JComponent[] comps;
            
            // Add display name (Ext no. / Dial plan number) for local area extensions
            binding = bindingFactory.createBinding("displayName");
            comps = builder.add(binding, "sgx 1, hidemode 3");
            addHideRule("userExtType", UserExtType.MOBILE, comps);
            

            builder.row();
            
            // Phone type
            Map<String,Object> context = new HashMap<>();
            context.put("selectableItems", PhoneType.values());
            context.put("filter", new PhoneTypeFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer());
            binding = bindingFactory.createBinding(JComboBox.class, "phoneType", context);
            // split 3 puts phone type, phone model and handset ID into one cell, which is why the
            // next two are added with addSingle.
            comps = builder.add(binding, "sgx 1, split 3, hidemode 3");
            addHideRule("userExtType", UserExtType.MOBILE, comps);


            // Phone model
            context = new HashMap<>();
            context.put("selectableItems", PhoneModel.values());
            context.put("filter", new PhoneModelFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer());
            binding = bindingFactory.createBinding(JComboBox.class, "phoneModel", context);
            JComponent comp = builder.addSingle(binding, "sgx 1, hidemode 3");
            addHideRule("userExtType", UserExtType.MOBILE, comp);

            // Handset ID drop down
            context = new HashMap<>();
            // The items are null and then 1 to 8, nine in total. The null item shows as the
            // HANDSET_ID_NOT_CONFIGURED label.
            Integer[] handsetIds = new Integer[9];
            handsetIds[0] = null;
            for (int i=1; i<handsetIds.length; i++)
            {
                handsetIds[i] = Integer.valueOf(i);
            }
            context.put("selectableItems", handsetIds);
            context.put("filter", new HandsetIdFilter(getFormModel()));
            context.put("renderer", new TranslatedListRenderer("HANDSET_ID_NOT_CONFIGURED"));
            binding = bindingFactory.createBinding(JComboBox.class, "handsetId", context);
            comp = builder.addSingle(binding, "hidemode 3");
            // The handset drop-down is hidden both when the phone model needs no handset and for
            // mobile users.
            addHideRule(new HandsetNotRequiredConstraint(), comp);
            addHideRule("userExtType", UserExtType.MOBILE, comp);

            // MAC address field
            binding = bindingFactory.createBinding("macAddress");
            // The MAC row starts on a new line and is hidden for analog extensions, which have no
            // MAC address.
            comps = builder.add(binding, "right, newline, hidemode 3", "sgx 1, split 2, hidemode 3");
            addHideRule("extensionType", ExtensionType.REGULAREXT, comps);
            addHideRule("userExtType", UserExtType.MOBILE, comps);

            // 'Select' button to pick a MAC address
            AbstractCommand selectMacCmd = new SelectMacAddressCommand(getFormModel());
            getCommandConfigurer().configure(selectMacCmd);
            JComponent selectMacComp = selectMacCmd.createButton();
            addHideRule("extensionType", ExtensionType.REGULAREXT, selectMacComp);
            // The select button is hidden for analog extensions and disabled when the selected
            // model needs no MAC address, which matches the rule on the MAC field.
            addDisableRule(new MacNotRequiredConstraint(), selectMacComp);
            builder.add(selectMacComp, "wmin button, hidemode 3");
            addHideRule("userExtType", UserExtType.MOBILE, selectMacComp);

            // Dropdown with available analog ports
            context = new HashMap<>();
            // Lists every local extension in the database, narrowed by AvailableAnalogExtFilter.
            // The chosen item is the analog port that addCommand fills.
            context.put("selectableItems",db.getAllLocalExts());
            context.put("filter", new AvailableAnalogExtFilter(getFormModel()));
            context.put("ALLOW_INVALID_SELECTIONS_KEY",false);
            context.put("renderer",new JackRenderer());
            binding = getBindingFactory().createBinding(JComboBox.class, "targetExtension", context);
            comps = builder.add(binding, "right, newline, hidemode 3", "sgx 1, hidemode 3");
            // The port drop-down is hidden for IP extensions, so it shows only for the analog
            // type.
            addHideRule("extensionType",ExtensionType.IPEXT,comps);
            addHideRule("userExtType", UserExtType.MOBILE, comps);
        }
    }
    
    /**
     * UI form for all fields that can be set for an remote extension
     *
     * Form has builder methods to allow component to place its own UI controls
     * where desired.
     *
     */
    private static class RemoteExtForm extends PhoenixForm implements PropertyChangeListener
    {
        public RemoteExtForm(FormModel formModel, UniquePropertyConstraint extraConstraint)
        {
            super(formModel);
            // Uses the same 0 to 99999 number filter as the local form, and limits the phone
            // number field with PhoneNumberTextComponentFilter(24).
            addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
            addComponentFilter("number", new PhoneNumberTextComponentFilter(24));
            addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.REXT));
            addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.REXT));
            addValidation(new PhoneNumberConstraint("number"));
            // Shares the constraint with LocalExtForm so the two dial plan numbers are compared.
            extraConstraint.addFormModel(getFormModel());
            addValidation(extraConstraint);
            
            // When user type change or a new remote ext, toggle validation
            formModel.getValueModel("userExtType").addValueChangeListener(this);
            formModel.getFormObjectHolder().addValueChangeListener(this);
            // As in LocalExtForm, validation is updated when the user type or the form object
            // changes, and it is set once at construction.
            propertyChange(null);
        }
                
        @Override
        public void propertyChange(PropertyChangeEvent evt) 
        {
            UserExtType userExtType = (UserExtType) getValue("userExtType");
            if (userExtType != null) {
                // Validation is on only for MOBILE, the opposite of LocalExtForm. For any non-null
                // type exactly one of the two child models validates.
                switch(userExtType) {
                    case MOBILE:
                        getFormModel().setValidating(true);
                        break;
                    case INTERNAL_IP:
                        getFormModel().setValidating(false);
                        break;
                    case INTERNAL_ANALOG:
                        getFormModel().setValidating(false);
                        break;
                    case EXTERNAL:
                        getFormModel().setValidating(false);
                        break;
                }
            } else {
                // With no user type selected, the remote fields are not validated.
                getFormModel().setValidating(false);
            }
        }

        @Override
        protected JComponent createFormControl() 
        {
            return null; // Only content, no controls
        }

        /**
         * Build an UI representation of this form
         * It is the responsibility of these components to manage the controls that is placed.
         * @param builder 
         */
        private void addComponents(MiGLayoutFormBuilder builder)
        {
            BindingFactory bindingFactory = getBindingFactory();
            Binding binding = bindingFactory.createBinding("displayName");
            JComponent[] comps = builder.add(binding, "sgx 1, hidemode 3");
            // Both remote fields are hidden unless the user type is MOBILE.
            addHideRule(new PropertyNotEqualsConstraint("userExtType", UserExtType.MOBILE), comps);
            
            
            builder.row();
            
            binding = bindingFactory.createBinding("number");
            comps = builder.add(binding, "sgx 1, hidemode 3");
            addHideRule(new PropertyNotEqualsConstraint("userExtType", UserExtType.MOBILE), comps);
        }
    }
    
    /**
     * Checks that one property has different values across several form models. test always
     * passes; the real check runs in propertyChange, which adds or removes an error message
     * directly in each registered model's validation results.
     */
    private class UniquePropertyConstraint extends AbstractPhoenixConstraint implements PropertyChangeListener
    {
        private final MessageTranslatorFactory messageTranslatorFactory = (MessageTranslatorFactory) ApplicationServicesLocator.services().getService(MessageTranslatorFactory.class);
        /**
         * Maps each registered model to its cached error message, or to null when none is cached.
         */
        private final Map<ValidatingFormModel,ValidationMessage> formModels = new HashMap<>();
        /**
         * The last other model found with an equal value. getTypeArgs passes its message-resolved
         * id into the message text.
         */
        private FormModel conflictingModel;
        
        /**
         * Models can be passed here or added later with addFormModel. Either way, a listener is
         * put on the property so that any edit triggers a recheck.
         */
        public UniquePropertyConstraint(String propertyName, ValidatingFormModel... formModels)
        {
            super(propertyName);
            for (ValidatingFormModel formModel : formModels) {
                formModel.getValueModel(propertyName).addValueChangeListener(this);
                this.formModels.put(formModel,null);
            }
        }
        
        public void addFormModel(ValidatingFormModel formModel)
        {
            formModel.getValueModel(getPropertyName()).addValueChangeListener(this);
            formModels.put(formModel,null);
        }
        
        @Override
        protected boolean test(PropertyAccessStrategy accessStrategy) 
        {
            // Runs the cross-model check during normal validation and then reports success, so the
            // only errors come from the messages propertyChange adds.
            propertyChange(null);
            return true;
        } 
        
        @Override
        public String getType() 
        {
            return "UniqueValueConstraint.label";
        }
        
        @Override 
        public Object[] getTypeArgs()  
        {
            if (conflictingModel != null) {
                String arg = AddUsersPage.this.getMessage(conflictingModel.getId());
                return new Object[]{arg};
            } else {
                return new Object[0];
            }
        }
        
        /**
         * Builds a message once per model and caches it. The text is taken from conflictingModel
         * when it is built, so it keeps naming that model until the cache entry is cleared.
         */
        private ValidationMessage constructMessage(ValidatingFormModel formModel)
        {
            ValidationMessage message = formModels.get(formModel);
            if (message != null) {
                return message;
            }
            String propertyName = getPropertyName();
            // The resolver turns the property name into the label of that model's field, so the
            // message uses what the user sees on screen.
            ObjectNameResolver resolver = new FormModelObjectNameResolver(formModel);
            MessageTranslator messageTranslator = messageTranslatorFactory.createTranslator(resolver);
            String msg =  messageTranslator.getMessage(propertyName, this);
            message = new DefaultValidationMessage(propertyName, Severity.ERROR, msg);
            formModels.put(formModel,message);
            return message;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) 
        {
            // Each model's value is compared with every other model's value. Null values never
            // conflict. For example, local 201 and remote 201 put an error on both models;
            // changing the remote number to 202 removes both errors.
            for (ValidatingFormModel formModel : formModels.keySet()) {
                DefaultValidationResultsModel results = (DefaultValidationResultsModel) formModel.getValidationResults();
                boolean hasError = false;
                Object value = formModel.getValueModel(getPropertyName()).getValue();
                for (ValidatingFormModel otherModel : formModels.keySet()) {
                    if (formModel.equals(otherModel)) {
                        continue;
                    }
                    Object otherValue = otherModel.getValueModel(getPropertyName()).getValue();
                    if (value != null && value.equals(otherValue)) {
                        conflictingModel = otherModel;
                        hasError = true;
                        break;
                    }
                }
                ValidationMessage msg = constructMessage(formModel);
                if (hasError) {
                    // The message is removed before it is added so that it does not appear twice
                    // in the results after repeated checks.
                    results.removeMessage(msg);
                    results.addMessage(msg);
                } else if (msg != null) {
                    // When there is no conflict the message is removed and its cache entry reset,
                    // so a later conflict builds new text that names the model then in conflict.
                    results.removeMessage(msg);
                    formModels.put(formModel, null);
                }
            }
        }
    }
    
    /**
     * Turns property names into the display names of the fields of one form model. With no model,
     * the name is returned unchanged.
     */
    private static class FormModelObjectNameResolver implements ObjectNameResolver 
    {
        private final FormModel formModel;
        
        private FormModelObjectNameResolver(FormModel formModel)
        {
            this.formModel = formModel;
        }

        @Override
        public String resolveObjectName(String objectName) 
        {
            if (formModel != null) {
                return formModel.getFieldFace(objectName).getDisplayName();
            } else {
                return objectName;
            }
        }
    }
}
