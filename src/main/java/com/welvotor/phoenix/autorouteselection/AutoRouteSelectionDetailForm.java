/*
 * Builds the Swing detail panel that edits one AutoRouteSelection chosen from a master list. The
 * action choices are every active hunt group followed by Block Calls. A listener fills in the
 * first choice when leading digits are typed and no action is set. Before each commit, preCommit
 * clears the action when the digits are empty, and then records the dirty fields of the selected
 * row as a ChangeModel in the shared change tracker.
 */
package com.welvotor.phoenix.autorouteselection;

import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.JSpinnerTimeBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataListener;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoRouteSelectionDetailForm extends AbstractPhoenixDetailForm {

    public static final String FORM_ID = "AutoRouteSelectionDetailForm";

    private ChangeSetProvider changeTracker;
    /**
     * Order matters. The hunt group actions come first and Block Calls comes last, and index 0 is
     * the default used by the digits listener and by ActionComboBoxModel. With no active hunt
     * groups, index 0 is Block Calls.
     */
    private List<AutoRouteSelectionAction> actions;

    public AutoRouteSelectionDetailForm(final ChangeSetProvider changeTracker,
            HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder,
            ObservableList masterList) {
        super(parentFormModel, FORM_ID, childFormObjectHolder, masterList);
        this.changeTracker = changeTracker;

        // The list is built once per form, so hunt groups that become active later do not appear
        // until a new form is created.
        actions = new ArrayList<AutoRouteSelectionAction>();
        for (HuntGroupEnum hg : HuntGroupEnum.getActiveList()) {
            actions.add(new AutoRouteSelectionAction(hg));
        }
        actions.add(new AutoRouteSelectionAction(true));

        // Fires on every change to leadingDigits. It assigns the default action only while the
        // action is still null, so an action the user chose is never replaced. Clearing the digits
        // leaves the action alone until preCommit.
        getValueModel("leadingDigits").addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                ValueModel actionValueModel = getValueModel("action");
                String digits = (String) getValue("leadingDigits");
                if ((digits != null && digits.length() > 0) && (actionValueModel.getValue() == null)) {
                    actionValueModel.setValue(actions.get(0));
                }
            }
        });
        // Just to add a listener to arsList so that
        // changes in this component (through the root) will trigger validation on this
        // detail.
        getValueModel("arsList").getValue();

    }

    @Override
    protected JComponent createFormControl() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10");
        builder.add(createDetailsControl(), "growx");
        builder.row();
        builder.add(createCarrierCodeControl(), "growx");
        builder.addTitleBorder( getId() + ".DetailsPanel.label" );
        return builder.getPanel();
    }

    protected JComponent createDetailsControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        builder.setDefaultLabelContraints("alignx right");

        builder.add("leadingDigits", "w 120");
        builder.row();
        // The combo is bound to "action" with the actions list as its choices. Selection uses
        // AutoRouteSelectionAction.equals, which compares display text.
        Binding binding = bindingFactory.createBoundComboBox("action", actions);
        JComboBox actionCombo = ((JComboBox) binding.getControl());
        // The wrapper only changes what the combo shows. When the bound value is null it displays
        // the first action, but it does not write that action back into the form.
        actionCombo.setModel(new ActionComboBoxModel(actionCombo.getModel()));
        builder.add(binding);
        return builder.getForm();
    }

    protected JComponent createCarrierCodeControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        // "skip 1" leaves the first cell empty so this row lines up with the next one, where the
        // runAlways control fills that cell.
        builder.add("carrierCode[0]", "skip 1", "w 120");
        Binding binding = new JSpinnerTimeBinding(getFormModel(), "carrierTime[0]");
        // The "sg time" size group gives both time spinners the same size.
        builder.add(binding, "gapbefore 10", "sg time");
        builder.row();

        binding = bindingFactory.createBinding("runAlways");
        builder.add(binding.getControl());
        builder.add("carrierCode[1]", "w 120");
        binding = new JSpinnerTimeBinding(getFormModel(), "carrierTime[1]");
        builder.add(binding, "gapbefore 10", "sg time");

        builder.addHelpBorder(getId() + ".CarrierCodePanel.label", "Help_ARS_CarrierCode");
        return builder.getForm();
    }

    public void commit() {
        super.commit();
    }

    /**
     * Runs before the commit. Entries without leading digits are saved with a null action, and the
     * clearing happens first so that the action counts among the fields addChange finds dirty.
     */
    public void preCommit(FormModel formModel) {
        ValueModel actionValueModel = getValueModel("action");
        String digits = (String) getValue("leadingDigits");
        if (digits == null || digits.length() == 0) {
            actionValueModel.setValue(null);
        }

        addChange(getSelectedIndex());
        super.preCommit(formModel);
    }

    /**
     * An index of -1 means no row is selected, so nothing is recorded. Otherwise the method stores
     * the row index, the edited object and every dirty field name, and it adds the change to the
     * tracker only if at least one field is dirty. For example, editing leadingDigits and
     * carrierCode[1] on row 2 adds ChangeModel(2) with those two names.
     */
    protected void addChange(final int index) {
        if (index == -1) return;
        ChangeModel changeModel = new ChangeModel(index);
        changeModel.setModel(getFormModel().getFormObject());

        ValidatingFormModel formModel = (ValidatingFormModel) getFormModel();
        Set<String> fieldNames = formModel.getFieldNames();
        boolean foundChange = false;
        for (String fieldName : fieldNames) {
            FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
            if (metaData.isDirty()) {
                changeModel.addField(fieldName);
                foundChange = true;
            }
        }
        if (foundChange) {
            changeTracker.getDetailChanges().add(changeModel);
        }
    }

    /**
     * A pure delegate to the bound combo model. Only getSelectedItem adds behaviour, by falling
     * back to element 0 when nothing is selected.
     */
    private static class ActionComboBoxModel implements ComboBoxModel {

        private ComboBoxModel wrappedModel;

        public ActionComboBoxModel(ComboBoxModel wrappedModel) {
            this.wrappedModel = wrappedModel;
        }

        /**
         * The underlying selection stays null, so the bound action value is unchanged until the
         * user picks an item.
         */
        public Object getSelectedItem() {
            if (wrappedModel.getSelectedItem() == null) {
                return getElementAt(0);
            }
            return wrappedModel.getSelectedItem();
        }

        public void setSelectedItem(Object anItem) {
            wrappedModel.setSelectedItem(anItem);
        }

        public void addListDataListener(ListDataListener l) {
            wrappedModel.addListDataListener(l);
        }

        public Object getElementAt(int index) {
            return wrappedModel.getElementAt(index);
        }

        public int getSize() {
            return wrappedModel.getSize();
        }

        public void removeListDataListener(ListDataListener l) {
            wrappedModel.removeListDataListener(l);
        }
    }
}
