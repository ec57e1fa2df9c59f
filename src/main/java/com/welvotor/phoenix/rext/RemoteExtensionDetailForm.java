/*
 * Swing detail form for one remote extension row, built as two tabs: the extension fields with the
 * call cascade form, and the voicemail panel. Value listeners copy name, enabled and voicemail
 * changes into the form object and on to CallCascadeManager, keyed by each object's toString. They
 * also keep the mailbox name following the first and last name. The changingRow flag is raised for
 * the whole of setSelectedIndex, so listeners that check it skip their side effects while the form
 * object is swapped. Before each commit, addChange turns the dirty fields into a ChangeModel in
 * the shared change set, and initialize registers the call cascade listeners.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.VoicemailFullPanel;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeForm;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.DisableConfimationListener;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * This class backs the Remote Extension Details Form.
 */
public class RemoteExtensionDetailForm extends AbstractPhoenixDetailForm {

    private static final Log LOG = LogFactory.getLog(RemoteExtensionDetailForm.class);

    /**
     * Collects the detail changes made in this form.
     */
    private ChangeSetProvider changeSetProvider;

    /**
     * Tells us whether we are in the middle of changing rows.
     * Changes made to the controls while this is set are ignored.
     */
    private volatile boolean changingRow = false;

    /**
     * Construct an instance of this {@link AbstractPhoenixDetailForm} class.
     * @param parentFormModel
     * @param formId
     * @param childFormObjectHolder
     * @param masterList
     * @param changeSetProvider
     */
    public RemoteExtensionDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList,
            ChangeSetProvider changeSetProvider) {
        super(parentFormModel, formId, childFormObjectHolder, masterList);
        // Kept so that addChange can append to its detail change list.
        this.changeSetProvider = changeSetProvider;

        // wire up 'sameLine' check box so that we enable 'sameLineConnect'
        // when it is checked by the user
        getValueModel("useSameLine").addValueChangeListener(new PropertyChangeListener() {

            // Runs the window's "enablingSameLineConnectCommand" only when useSameLine turns true
            // outside a row switch; unchecking the box runs nothing.
            public void propertyChange(PropertyChangeEvent evt) {
                if (!changingRow && Boolean.TRUE.equals(getValue("useSameLine"))) {
                    CommandManager m = getActiveWindow().getCommandManager();
                    AbstractCommand cmd = (AbstractCommand) m.getCommand("enablingSameLineConnectCommand");
                    cmd.execute();
                }
            }
        });

    }
    /**
     * Value listener of the voicemail disable dialog, set by initialize; the "enabled" listener
     * passes it to setValueSilently so that mirroring into voicemail.enabled does not notify that
     * dialog.
     */
    private PropertyChangeListener dlgListener;

    /**
     * Creates one disable dialog for "enabled" and one for "voicemail.enabled". Only the extension
     * dialog gets the caller's listener, and the voicemail dialog is reached later only through
     * its value listener.
     */
    public void initialize(DisableConfimationListener confimationListener) {
        final DisableConfimationDialog extDlg = new DisableConfimationDialog(this, "enabled", "DISABLE_REMOTE_EXTENSION_TITLE", "REMOTE_EXT_DISABLE_PANEL_TEXT",
                "REMOTE_EXT_DISABLE_PANEL_TEXT2");

        extDlg.addDisableConfimationListener(confimationListener);
        
        DisableConfimationDialog vmDlg = new DisableConfimationDialog(this, "voicemail.enabled", "DISABLE_MAILBOX_TITLE", "VM_DISABLE_PANEL_TEXT", "VM_DISABLE_PANEL_TEXT2");
        dlgListener = vmDlg.getFormValueChangeListener();

        // The call cascade listeners exist only once this runs; constructing the form alone does
        // not register them.
        addCallCascadeListeners();
    }

    @Override
    public void preCommit(FormModel formModel) {

        int selectedIndex = getSelectedIndex();

        // Changes for the current row are gathered first, and only then does the superclass step
        // run, so addChange reads the dirty state of the edits being committed.
        addChange(selectedIndex);

        super.preCommit(formModel);
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {

        // Raised before the row swap and cleared after it, so the useSameLine, enabled-mirroring
        // and mailbox-label listeners ignore values pushed by the swap itself.
        changingRow = true;

        // HACK - this is needed to deal with the fact that the voicemail
        // control does not update its selected value correctly.
        // This call will get the forms values now so that they are correct
        // when the object is saved later
        getFormModel().getValueModel("voicemail").getValue();

        super.setSelectedIndex(selectedIndex);
        changingRow = false;
    }

    /**
     * Adds any changed fields in the form model to the existing list of
     * ChangeModels.
     * 
     * @param selectedIndex
     */
    protected void addChange(int selectedIndex) {
        // -1 means no row is selected, so nothing is recorded.
        if (selectedIndex == -1) {
            return;
        }

        ValidatingFormModel formModel = getFormModel();

        // get the model being edited
        RemoteExtension model = (RemoteExtension) formModel.getFormObject();

        // The caller's index is used only for the -1 guard; the ChangeModel is keyed by the
        // model's own change set index.
        selectedIndex = model.getChangeSetProviderIndex();

        ChangeModel extensionChangeModel = new ChangeModel(selectedIndex);
        extensionChangeModel.setModel(model);

        // look at all the fields and see if any have changed

        boolean isDirty = false;
        Set<String> fieldNames = formModel.getFieldNames();

        // Every dirty field marks the change as dirty. This includes a callHandlingOptions field
        // ending in callAction, which is not added as a field but still sets isDirty.
        for (String fieldName : fieldNames) {

            // get the metadata for the field
            FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
            if (metaData.isDirty()) {

                if (fieldName.equals("enabled")) {
                    // A change to "enabled" is stored as "activationType" against the voicemail
                    // object, which matches the remoteVM activationType path that the loader reads
                    // and writes.
                    extensionChangeModel.addField("activationType", model.getVoicemail());
                } else if (fieldName.startsWith("callHandlingOptions")) {
                    if (!fieldName.endsWith("callAction")) {
                        // Call handling fields are recorded with the call handling options object
                        // as their target.
                        extensionChangeModel.addField(fieldName, model.getCallHandlingOptions());
                    }
                } else if (fieldName.startsWith("voicemail")) {
                    // Fields under "voicemail" are recorded against the voicemail object, and any
                    // other field by name alone.
                    extensionChangeModel.addField(fieldName, model.getVoicemail());
                } else {
                    extensionChangeModel.addField(fieldName);
                }

                isDirty = true;
            }
        }

        // Only when something is dirty are the extension and its voicemail registered as call
        // cascade targets and the ChangeModel appended. Each call appends a new entry; nothing
        // here merges it with an earlier one for the same model.
        if (isDirty) {

            CallCascadeAssistant.setTargetEntry(model.toString(), model);
            RemoteVoicemail rvm = (RemoteVoicemail) model.getVoicemail();
            CallCascadeAssistant.setTargetEntry(rvm.toString(), rvm);
            changeSetProvider.getDetailChanges().add(extensionChangeModel);
        }
    }

    protected JComponent createFormControl() {

        // each form needs to have its own copy of the voicemail form
        VoicemailFullPanel vmf = new VoicemailFullPanel(getFormModel());
        // The voicemail panel is bound to this form's own model, so its fields share the dirty
        // tracking that addChange reads.
        JComponent voicemailPage = vmf.createFormControl();

        JTabbedPane tabPages = getComponentFactory().createTabbedPane();
        tabPages.setOpaque(false);
        voicemailPage.setOpaque(false);

        // set up the first tab
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("ins 0, wrap 1, fillx, gapy 10");
        layoutBuilder.add(createRemoteExtensionForm(), "growx");
        layoutBuilder.add(getCallCascadeForm(), "growx");
        JPanel extensionPanel = layoutBuilder.getPanel();

        // voicemail panel
        layoutBuilder = new MiGLayoutBuilder("insets 0, wrap 1, fillx");
        layoutBuilder.add(voicemailPage, "growx");
        JPanel voicemailPanel = layoutBuilder.getPanel();

        extensionPanel.setOpaque(false);
        voicemailPanel.setOpaque(false);
        // Tab titles are looked up through the component factory under these keys.
        getComponentFactory().addConfiguredTab(tabPages, "RemoteExtension", extensionPanel);
        getComponentFactory().addConfiguredTab(tabPages, "Voicemail_Title", voicemailPanel);

        return tabPages;
    }

    /**
     * None of these listeners check changingRow, so they also run while a row is being switched.
     * Each one writes the new value into the form object first, so the display value then read
     * from that object reflects it.
     */
    private void addCallCascadeListeners() {
        getFormModel().getValueModel("firstName").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String firstName = (String) evt.getNewValue();
                RemoteExtension extension = (RemoteExtension)getFormObject();
                extension.setFirstName(firstName);
                CallCascadeManager.getInstance().setDisplayValue(extension.toString(), extension.getDisplayValue() );
            }
        });
        
        getFormModel().getValueModel("lastName").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String lastName = (String) evt.getNewValue();
                RemoteExtension extension = (RemoteExtension)getFormObject();
                extension.setLastName(lastName);
                CallCascadeManager.getInstance().setDisplayValue(extension.toString(), extension.getDisplayValue() );
            }
        });
        
        getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                RemoteExtension extension = (RemoteExtension)getFormObject();
                // The extension's active state in the call cascade follows the "enabled" checkbox
                // directly.
                CallCascadeManager.getInstance().setActive(extension.toString(), (Boolean)evt.getNewValue());
            }
        });
        
        getFormModel().getValueModel("voicemail.mailboxName").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String mailboxLabel = (String) evt.getNewValue();
                AbstractVoicemail vm = ((RemoteExtension)getFormObject()).getVoicemail();
                vm.setMailboxName(mailboxLabel);
                CallCascadeManager.getInstance().setDisplayValue(vm.toString(), vm.getDisplayValue() );
            }
        });
        
        getFormModel().getValueModel("voicemail.enabled").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                AbstractVoicemail vm = ((RemoteExtension)getFormObject()).getVoicemail();
                String context = vm.toString();
                // The voicemail action is chosen from the current announcementOnly flag: ANN for
                // announcement-only, otherwise VM.
                if (vm.isAnnouncementOnly()) {
                    CallCascadeManager.getInstance().setVMAction(context, CallAction.ANN);
                } else {
                    CallCascadeManager.getInstance().setVMAction(context, CallAction.VM);
                }
                
                Boolean enabling = (Boolean) evt.getNewValue();
                CallCascadeManager.getInstance().setActive(context, enabling );
                // Enabling registers the voicemail as a call cascade target, and disabling clears
                // its entry.
                if( enabling ) {
                    CallCascadeAssistant.setTargetEntry(context, vm);
                } else {
                    CallCascadeAssistant.clearTargetEntry(context);
                }
                
            }
        });
        
        getFormModel().getValueModel("voicemail.announcementOnly").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                Boolean annoucement = (Boolean) evt.getNewValue();
                AbstractVoicemail vm = ((RemoteExtension)getFormObject()).getVoicemail();
                String context = vm.toString();
                // Switches the cascade action between ANN and VM as the announcement-only box
                // changes, whether or not the voicemail is enabled.
                if (annoucement) {
                    CallCascadeManager.getInstance().setVMAction(context, CallAction.ANN);
                } else {
                    CallCascadeManager.getInstance().setVMAction(context, CallAction.VM);
                }
                
            }
        });
        
    }
    
    /**
     * @return a form control with all the remote extension fields.
     */
    private JComponent createRemoteExtensionForm() {

        // Four columns with a 20-unit gap after the second, giving two label/field pairs per row;
        // "sgx 1" makes those fields share one width.
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(this.getBindingFactory(), "gapy 10", "[][]20[][]");        
        formBuilder.add("firstName", "right", "sgx 1");
        formBuilder.add("lastName", "right", "sgx 1");
        formBuilder.row();
        formBuilder.add("displayName", "right", "sgx 1");
        
        // add listeners
        getFormModel().getValueModel("firstName").addValueChangeListener(new PropertyChangeListener() {

            // The other name is read from the form model, so the mailbox label is always rebuilt
            // from both current names.
            public void propertyChange(PropertyChangeEvent evt) {
                String lastName = (String) getFormModel().getValueModel("lastName").getValue();
                String firstName = (String) evt.getNewValue();
                maybeSetMailboxLabel(firstName, lastName);
            }
        });

        getFormModel().getValueModel("lastName").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                String firstName = (String) getFormModel().getValueModel("firstName").getValue();
                String lastName = (String) evt.getNewValue();
                maybeSetMailboxLabel(firstName, lastName);
            }
        });

        formBuilder.row();
        formBuilder.add("phoneNumber", "right", "sgx 1");
        
        // Works on a copy of the active hunt groups and removes HG_NONE from it, so "none" cannot
        // be chosen.
        List<HuntGroupEnum> hgs = new ArrayList<HuntGroupEnum>(HuntGroupEnum.getActiveList());
        hgs.remove(HuntGroupEnum.HG_NONE);
        final JComboBox huntGroupSelector = new JComboBox(new DefaultComboBoxModel(hgs.toArray()));
        huntGroupSelector.setRenderer(new DisplayValueProviderListRenderer());
        
        // The combo box is bound to the "connectUsing" property and given a label of its own.
        getBindingFactory().bindControl(huntGroupSelector, "connectUsing");
        formBuilder.add(formBuilder.createLabelFor("connectUsing"), "right");
        formBuilder.add(huntGroupSelector, "wmin 125lp" );
        formBuilder.row();
        
        // Skips three cells so that the checkbox lines up under the field columns.
        formBuilder.add("useSameLine", "", "skip 3" );
        formBuilder.row();

        ValueModel availableLanguages = getFormModel().getValueModel("adminLanguages.selectableLanguages");
        // The language choices come from the value model of the selectable admin languages, so the
        // list follows that value.
        Binding b1 = ((SwingBindingFactory)getBindingFactory()).createBoundComboBox("systemPromptLanguage", availableLanguages);
        
        formBuilder.add( b1, "skip 1, span 2, right", "sgx 1");

        final JComboBox languageSelector = (JComboBox) b1.getControl();
        languageSelector.setRenderer(new PropertiesListRenderer());

        updateControlsForState();

        // Mirrors "enabled" into "voicemail.enabled" except during a row switch. Only dlgListener
        // is skipped, so the call cascade voicemail listener still fires.
        getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (!changingRow) {
                    getFormModel().getValueModel("voicemail.enabled").setValueSilently(evt.getNewValue(), dlgListener);
                }
            }
        });

        formBuilder.addHelpBorder("Help_RExt_ActivateExt", "remoteextension.title", "id");

        return formBuilder.getForm();
    }

    private JComponent getCallCascadeForm() {

        // The call cascade form is built on this form's model, and its control is given a help
        // border.
        CallCascadeForm callCascadeForm = CallCascadeForm.createRextCallCascadeForm(getFormModel());
        
        JComponent control = callCascadeForm.getControl();
        FormHelper.addHelpBorder(control, "CALL_HANDLING_BORDER", "Help_RExt_CallCascade");
        
        return control;
    }

    /**
     * Set the Voicemail mailboxName value to "First Last" if the current
     * value is empty, is part of "First Last", starts with the First Name
     * or ends with the Last Name. A value equal to the First Name or Last
     * Name alone, or any other value, is left as it is.
     * This allows the user to modify their mailboxName but ensures that 
     * if they didn't, it will be updated when their name changes.
     * @param firstName
     * @param lastName
     */
    private final void maybeSetMailboxLabel(String firstName, String lastName) {
        
        // if we are in the middle of changing rows we will 
        // get here but no change will actually have happened...
        // so don't change anything
        if (changingRow) {
            // A row switch fires the name listeners with the new row's values, and those must not
            // be taken as user edits to the label.
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("enter maybeSetMailboxLabel(" + firstName + ", " + lastName + ")");
        }

        String currentLabel = (String) getFormModel().getValueModel("voicemail.mailboxName").getValue();
        // Trimmed, so an empty last name gives "Ann" rather than "Ann ".
        String defaultLabel = (firstName + " " + lastName).trim();

        // if label not set
        if ((null == currentLabel) || 
              (currentLabel.length() == 0) ) {
            // An empty or null label always takes the default. Setting it fires the mailboxName
            // listener, which updates the voicemail's cascade display value.
            getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
            LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : " + defaultLabel);
            return;
        }
        // Any label that is a substring of the default is replaced. Because the default contains
        // each name, a label equal to the first or last name alone is replaced here too: "Ann"
        // with Ann/Lee becomes "Ann Lee".
        if (defaultLabel.contains(currentLabel)) {
            getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
            LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : " + defaultLabel);
            return;
        } else {
            // Reached only when the label is not a substring of the default label.
            if (currentLabel.equals(defaultLabel)) {
                LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : no change");
                return;
            }else if (currentLabel.equals(firstName)) {
                LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : no change");
                return;
            }else if (currentLabel.equals(lastName)) {
                LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : no change");
                return;
            }else if (currentLabel.startsWith(firstName)) {
                getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
                LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : " + defaultLabel);
                return;
            }else if (currentLabel.endsWith(lastName)) {
                getFormModel().getValueModel("voicemail.mailboxName").setValue(defaultLabel);
                LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : " + defaultLabel);
                return;
            }
            // Any other label, such as "Sales Desk", is left as the user typed it.
            LOG.debug("exit maybeSetMailboxLabel(" + firstName + ", " + lastName + ") : no change");
        }
                return;

    }
}
