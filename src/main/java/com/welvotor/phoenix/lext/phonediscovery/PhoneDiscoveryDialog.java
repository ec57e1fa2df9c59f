/*
 * Dialog for picking a discovered phone to assign to an extension. The constructor takes the phone
 * model and the MAC value model from the parent form. createForm binds a child form over the
 * dialog's ObjectListHolder, whose "list" feeds a table filtered to that phone model and whose
 * value-map key "selected" holds the chosen row. Selection changes enable or disable the Remove
 * and Select buttons through propertyChange. Finishing commits the form and writes the selected
 * phone's MAC back to the parent form.
 */
package com.welvotor.phoenix.lext.phonediscovery;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class PhoneDiscoveryDialog extends LoadableApplicationDialog<ObjectListHolder<DiscoveredPhone>> implements
        PropertyChangeListener {
    /**
     * The value-map key used by the table's selection binding, the selection value model and
     * onFinish, so all three read the same slot.
     */
    private static final String SELECTED_KEY = "selected";
    private final ObjectListHolder<DiscoveredPhone> modelObject = new ObjectListHolder<DiscoveredPhone>();
    /**
     * The parent form's MAC property; it is written only when the dialog finishes with a phone
     * selected.
     */
    private final ValueModel macValueModel;
    private final PhoneModelEnum phoneModel;

    private ValueModel listValueModel;

    private ValueModel selectedValueModel;

    /**
     * Issues the store-wide removal, then empties the table without a reload. The list is emptied
     * even when the command failed, because the loader only logs errors.
     */
    final ActionCommand removeAllCommand = new ActionCommand("Button_RemoveAll") {
        @Override
        protected void doExecuteCommand() {
            getLoader().removeAllEntries();
            listValueModel.setValue(Collections.EMPTY_LIST);
        }
    };

    final ActionCommand removeCommand = new ActionCommand("Button_Remove") {

        @Override
        protected void doExecuteCommand() {
            PhoneDiscoveryDialog.this.removeSelectedEntry();
        }
    };
    private boolean displayExtMessage;

    /**
     * The parent form's phoneModel must already be set: its toString is looked up as a message to
     * build the title argument.
     */
    public PhoneDiscoveryDialog(FormModel formModel, boolean displayExtMessage) {
        super(300, 250);
        this.displayExtMessage = displayExtMessage;

        this.macValueModel = formModel.getValueModel("ipExtensionDetails.macAddress");
        this.phoneModel = (PhoneModelEnum) formModel.getValueModel("phoneModel").getValue();

        Object[] args = new Object[] { getMessage(phoneModel.toString()) };
        setTitle(getMessage("PhoneDiscoveryDialog.title", args));
    }

    @Override
    protected void preLoad() throws Exception {

        // Remove stays disabled until propertyChange sees a selection.
        getRemoveSelectedEntryCommand().setEnabled(false);
        saveCurrentForm();
    }

    @Override
    protected void postLoad() throws Exception {
        // Puts a null selection into the value map, so no row from the old list stays selected
        // after a load.
        modelObject.addValueToMap(SELECTED_KEY, null);
    }

    @Override
    public final boolean onFinish() {
        // Commits first so the table's selection reaches modelObject's value map before it is
        // read. The method always returns true; without a selection the parent MAC is left
        // unchanged.
        commitAllForms();
        DiscoveredPhone selected = (DiscoveredPhone) modelObject.getValueMap().get(SELECTED_KEY);
        if (selected != null) {
            macValueModel.setValue(selected.getMacAddress());
        }
        return true;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    @Override
    protected final JComponent createForm() {

        // The value models and the listener are set up before propertyChange(null), so the initial
        // button state reflects the current selection before the form exists.
        FormModel childFormModel = FormModelHelper.createFormModel(getModelObject(), "PhoneDiscoveryDialog");

        this.listValueModel = childFormModel.getValueModel("list");
        this.selectedValueModel = childFormModel.getValueModel("valueMap[" + SELECTED_KEY + "]");
        selectedValueModel.addValueChangeListener(this);

        // Called directly because the listener fires only on later changes.
        propertyChange(null);

        AbstractForm form = new PhoneDiscoveryForm(displayExtMessage, phoneModel, childFormModel);

        // Registered so commitAllForms in onFinish commits this form.
        addCommitableForm(form);
        return new FormBackedDialogPage(form).getControl();
    }

    @Override
    protected final DiscoveredPhoneLoader getLoader() {
        // Looks up the loader bean from the application context on every call.
        return (DiscoveredPhoneLoader) getApplicationContext().getBean("discoveredPhoneLoader");
    }

    @Override
    protected final ChangeSetProvider getChangeSetProvider() {
        return null;
    }

    @Override
    protected final Object[] getCommandGroupMembers() {
        return new Object[] { getReloadCommand(), getRemoveSelectedEntryCommand(), getRemoveAllEntriesCommand(),
                getFinishCommand(), getCancelCommand() };
    }

    @Override
    protected final ObjectListHolder<DiscoveredPhone> getModelObject() {
        return this.modelObject;
    }

    @Override
    protected String getFinishCommandId() {
        return "Button_Select";
    }

    private final ActionCommand getRemoveAllEntriesCommand() {
        return this.removeAllCommand;
    }

    private final ActionCommand getRemoveSelectedEntryCommand() {
        return this.removeCommand;
    }

    /**
     * Removes the entry from the store by MAC, then removes it from a copy of the list and sets
     * that copy as the new value. Since equality uses the MAC only, list.remove drops just the
     * first row with that MAC. Copying also means the immutable empty list set by Remove All is
     * never edited in place.
     */
    private void removeSelectedEntry() {
        DiscoveredPhone selected = (DiscoveredPhone) selectedValueModel.getValue();

        if (selected != null)
        {
            getLoader().removeEntryByMAC(selected.getMacAddress());
            List<?> oldList = (List<?>) this.listValueModel.getValue();
            List<Object> list = new ArrayList<Object>(oldList);
            list.remove(selected);
            this.listValueModel.setValue(list);
        }
    }

    /**
     * Builds the intro labels and a read-only table of MAC and display name. Selection is bound to
     * the "selected" value-map slot, and a filter keeps only phones of the dialog's model.
     */
    private static class PhoneDiscoveryForm extends AbstractForm {
        private final PhoneModelEnum phoneModel;

        private boolean displayExtMessage;

        public PhoneDiscoveryForm(boolean displayExtMessage, PhoneModelEnum phoneModel, FormModel formModel) {
            super(formModel);
            this.displayExtMessage = displayExtMessage;
            this.phoneModel = phoneModel;
        }

        @Override
        protected JComponent createFormControl() {

            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");
            // The external-phone warning is shown first, followed by a 10-unit gap row, only when
            // requested.
            if (displayExtMessage) {
                builder.add(getComponentFactory().createLabel("PhoneDiscoveryDialog.ExternalPhoneWarning"));
                builder.row("10");
            }
            builder.add(getComponentFactory().createLabel("PhoneDiscoveryDialog.MAC_Assignment_Dialog_Intro"));
            builder.row();

            Map<String, Object> context = new HashMap<String, Object>();
            // The column, renderer and editable arrays are index-aligned, two entries each.
            context.put("COLUMNS_PROP", new String[] { "macAddress", "displayName" });

            TableCellRenderer r = new DefaultTableCellRenderer();
            context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[] { r, r });
            context.put("EDITABLE_PROP", new Boolean[] { false, false });
            context.put("SELECTED_PROP", "valueMap[" + SELECTED_KEY + "]");
            context.put("FILTER_PROP", new PhoneModelConstraint(phoneModel));

            Binding binding = getBindingFactory().createBinding(JTable.class, "list", context);

            builder.addSingleInScrollPane(binding);
            builder.addHelpBorder("PhoneDiscoveryDialog.macAddress.label", "Help_LExtFax_IPExt");
            return builder.getForm();
        }
    }

    /**
     * Passes only phones whose model equals the dialog's model. Entries whose model translated to
     * null never pass, because equals is called on the dialog's non-null model.
     */
    private static class PhoneModelConstraint implements Constraint {
        private final PhoneModelEnum phoneModel;

        public PhoneModelConstraint(PhoneModelEnum phoneModel) {
            this.phoneModel = phoneModel;
        }

        @Override
        public boolean test(Object argument) {
            DiscoveredPhone object = (DiscoveredPhone) argument;
            return this.phoneModel.equals(object.getPhoneModel());
        }
    }

    /**
     * The event is ignored, and createForm calls this with null. Selection is read immediately,
     * while the button update is deferred to the Swing event thread. Remove and Select are enabled
     * together only while a row is selected.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        final boolean selected = selectedValueModel != null && selectedValueModel.getValue() != null;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getRemoveSelectedEntryCommand().setEnabled(selected);
                getFinishCommand().setEnabled(selected);
            }
        });

    }
}
