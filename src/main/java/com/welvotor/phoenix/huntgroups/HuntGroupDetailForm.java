/*
 * Builds the editor for one hunt group from four stacked bound panels (label, line assignment,
 * hunt mode, busy overflow), wrapped in a border tied to the "active" property. In the line
 * assignment panel, a type listener shows one of two things: the ordered list of assigned PSTN
 * lines with edit, up and down buttons for CO, or the available and reserved line counts for any
 * other type. A second listener enables that list and its buttons from "active" and
 * "selectedLine". Up and down swap neighbours in "coList", and the edit dialog replaces it. Before
 * commit, the names of dirty fields are recorded in a ChangeModel for the change tracker.
 */
package com.welvotor.phoenix.huntgroups;

import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.HuntGroupOverflow;
import com.welvotor.phoenix.common.model.HuntGroupType;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.FilteredComboBoxListModel;

public class HuntGroupDetailForm extends AbstractPhoenixDetailForm {
    
    /**
     * Holds two groups of components. On every type change it copies the new type's line counts
     * into the form and shows exactly one group: the PSTN group for CO, the SP group otherwise.
     * The event argument is never read, so the form also calls it with null to set the initial
     * state.
     */
    private static class HuntGroupTypeListener implements PropertyChangeListener {
        
        private final FormModel formModel;
        private final List<JComponent> pstnComponents = new ArrayList<JComponent>();
        private final List<JComponent> spComponents = new ArrayList<JComponent>();
        
        private HuntGroupTypeListener(FormModel formModel) {
            this.formModel = formModel;
        }
        
        
        public void addPSTNComponents(JComponent...components ) {
            for(JComponent component : components) {
                pstnComponents.add(component);
            }
        }
        
        public void addSPComponents(JComponent...components ) {
            for(JComponent component : components) {
                spComponents.add(component);
            }
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            ValueModel typeVM = formModel.getValueModel("type");
            HuntGroupType type = (HuntGroupType)typeVM.getValue();
            // Pushes the selected type's counts into the nested "type.availableLines" and
            // "type.reservedLines" models, which the two JLabel bindings below display.
            formModel.getValueModel("type.availableLines").setValue(type.getAvailableLines());
            formModel.getValueModel("type.reservedLines").setValue(type.getReservedLines());
                        
            
            if(HuntGroupType.CO.equals(typeVM.getValue())) {
                for(JComponent component : pstnComponents) {
                    component.setVisible(true);
                }
                for(JComponent component : spComponents) {
                    component.setVisible(false);
                }
                
            } else {
                for(JComponent component : pstnComponents) {
                    component.setVisible(false);
                }
                for(JComponent component : spComponents) {
                    component.setVisible(true);
                }
            }
        }
        
    }
    
    
    private final ChangeSetProvider changeTracker;

    public HuntGroupDetailForm(ChangeSetProvider changeTracker, HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder,
            ObservableList masterList) {
        super(parentFormModel, formId, childFormObjectHolder, masterList);
        this.changeTracker=changeTracker;
    }

    public void initialize() {
        new DisableConfimationDialog(this, "active", "DISABLE_HUNT_GROUP_TITLE", "HUNT_DISABLE_PANEL_TEXT", "HUNT_DISABLE_PANEL_TEXT2");
    }
    
    @Override
    protected JComponent createFormControl() {
        // The row spec "[][grow][][]" lets only the second row grow vertically, and that row holds
        // the line assignment panel added with growy. "sgx 1" on every panel gives them one shared
        // width.
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fill", "", "[][grow][][]");
        builder.add(createDetailsControl(), "wrap, growx, sgx 1");
        builder.add(createLineAssignmentsControl(), "wrap, growx, growy, sgx 1");
        builder.add(createOutgoingCallsControl(), "wrap, growx, sgx 1");
        builder.add(createBusyOverflowControl(), "wrap, growx, sgx 1");
        
        builder.addCheckedBorder("active", "Help_HuntGrp_Activate", "HuntGroup.active.label", "displayName");
        return builder.getForm();
    }

    private JComponent createDetailsControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
        builder.setDefaultLabelContraints("alignx right");
        builder.add("label");
        return builder.getForm();
    }

    //if type is CO we show the line list components, otherwise the line counts

    private JComponent createLineAssignmentsControl() {
        // Layout order: the type combo, then the SP rows (the HG_AUTOMATICLINE_LABEL label,
        // available and reserved counts), then the PSTN row (line list beside a vertical stack of
        // edit, up and down buttons). Both listeners are run once at the end, after every
        // component exists.
        ComponentFactory componentFactory = getComponentFactory();
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "filly, ins 10, gapy 10", "", "[][grow]");
        
        //create hunt group type combo
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("renderer", new DisplayValueProviderListRenderer());
        context.put("selectableItems", new ValueHolder(HuntGroupType.getList()));
        Binding binding = bindingFactory.createBinding(JComboBox.class, "type", context);
        builder.add(binding, "split 2, span 2", "growx");
        builder.row();
        
        //add hidden components to type listener so we can change their visibility when type changes
        
        HuntGroupTypeListener typeListener = new HuntGroupTypeListener(getFormModel());
        // Registered before the dependent components exist; they join the listener's groups below,
        // and visibility is first applied by the explicit call at the end.
        getValueModel("type").addValueChangeListener(typeListener);
        
        JComponent comp = componentFactory.createLabel("HG_AUTOMATICLINE_LABEL");
        typeListener.addSPComponents(comp);
        // MiG "hidemode 3" takes an invisible component out of the layout entirely, so whichever
        // group is hidden leaves no gap.
        builder.add(comp, "hidemode 3, spanx");
        
        binding = bindingFactory.createBinding(JLabel.class, "type.availableLines");
        // The builder returns both the label and the value component of the binding; both join the
        // SP group so they hide together.
        JComponent[] lineComponents = builder.add(binding , "hidemode 3", "hidemode 3");
        typeListener.addSPComponents(lineComponents);
        builder.row();
        binding = bindingFactory.createBinding(JLabel.class, "type.reservedLines");
        lineComponents = builder.add(binding, "hidemode 3", "hidemode 3");
        typeListener.addSPComponents(lineComponents);
        builder.row();
        
        //list of assigned lines with edit and ordering buttons, shown in co mode
        context = new HashMap<String, Object>();
        context.put("renderer", new DisplayValueProviderListRenderer());
        context.put("selectableItems", getValueModel("coList"));
        // The selection is backed by a standalone ValueHolder typed as PSTN and added to the form
        // model as "selectedLine". This lets the list, the move actions and the enable listener
        // share it.
        FormHelper.addValueModelToFormModel(getFormModel(), new ValueHolder(), "selectedLine", PSTN.class);
        
        // Items come from the live "coList" value model, so reorders and dialog edits show before
        // commit, and the chosen row is written to "selectedLine".
        binding = bindingFactory.createBinding(JList.class, "selectedLine", context);
        JComponent component = builder.addSingleInScrollPane(binding, "span 2, w 200:256:, grow");
        typeListener.addPSTNComponents(component);
                
        AbstractButton editButton = componentFactory.createButton("Button_AddRemoveLines");
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog receives this form model and on finish sets "coList" here without
                // committing, so the change stays dirty in this form.
                new HuntGroupEditLinesDialog(getFormModel()).showDialog();
            }
        });
        typeListener.addPSTNComponents(editButton);
        
        // "split 3, flowy" stacks the edit, up and down buttons vertically in one cell, and "sgx
        // 1" makes them equally wide.
        builder.add(editButton, "aligny top, gapbottom 10, split 3, flowy, sgx 1");
        
        AbstractButton upButton = componentFactory.createButton("Button_Move_Up");
        // Offset -1 moves the selected line one place toward the top; the down button below uses
        // +1.
        upButton.addActionListener(new SwitchListElementsAction(getFormModel(), -1));
        typeListener.addPSTNComponents(upButton);
        
        builder.add(upButton, "aligny top, sgx 1");
        
        AbstractButton downButton = componentFactory.createButton("Button_Move_Down");
        downButton.addActionListener(new SwitchListElementsAction(getFormModel(), 1));
        typeListener.addPSTNComponents(downButton);
        
        builder.add(downButton, "aligny top, sgx 1");
        
        
        //enable various components depending on both active state and selection
        SetEnabledListener enableListener = new SetEnabledListener(getFormModel(), editButton, upButton, downButton);
        getValueModel("active").addValueChangeListener(enableListener);
        getValueModel("selectedLine").addValueChangeListener(enableListener);
        
        //do initial call to update components once binding has been done
        enableListener.propertyChange(null);
        // Both listeners ignore their event argument, so null is accepted here.
        typeListener.propertyChange(null);
        
        
        builder.addHelpBorder("HuntGroup.LinesPanel.label", "Help_HuntGrp_Set");
        return builder.getForm();
    }
    
    /**
     * Swaps the selected line with its neighbour at a fixed offset and writes the result back as a
     * whole new "coList". Example: with list [A, B, C], B selected and offset -1, index1 = 1 and
     * index2 = 0, so the list becomes [B, A, C] and B stays selected. With A selected and offset
     * -1, index2 = -1 fails the bounds check and nothing changes.
     */
    private static class SwitchListElementsAction implements ActionListener {
        private final ValueModel selectedVM;
        private final ValueModel listVM;
        private final int changeOffset;
        
        private SwitchListElementsAction(FormModel formModel, int changeOffset) {
            this.selectedVM = formModel.getValueModel("selectedLine");
            this.listVM = formModel.getValueModel("coList");
            this.changeOffset = changeOffset;
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            Object selectedValue = selectedVM.getValue();
            if(selectedValue != null) {
                List newList = new ArrayList();
                // Works on a copy so the held list is not mutated and setValue receives a
                // different object from the one it holds.
                newList.addAll((List)listVM.getValue());
                //swap selected line with its neighbour at the given offset
                int index1 = newList.indexOf(selectedValue);
                int index2 = index1 + changeOffset;
                
                if(index2 >=0 && index2 < newList.size()) {
                    Object selectedElement = newList.get(index1);
                    Object otherElement = newList.get(index2);
                    newList.set(index2, selectedElement);
                    newList.set(index1, otherElement);
                    listVM.setValue(newList);
                    //need to notify the list and the selection of change
                    selectedVM.setValue(null);
                    // Going through null first makes reselecting the same element register as a
                    // change. The list then moves its highlight, and the enable listener
                    // recomputes up and down.
                    selectedVM.setValue(selectedElement);
                }                 
            }
        }
    }
    
    /**
     * Only Boolean.TRUE for "active" enables anything; false or null disables the list and all
     * three buttons. When active, up needs an index above 0 and down an index below size - 1.
     * Example: with three lines and index 2 selected, up is enabled and down is disabled. A
     * selection not found in "coList" disables both.
     */
    private static class SetEnabledListener implements PropertyChangeListener {
        private final FormModel formModel;
        private final JComponent editButton;
        private final JComponent upButton;
        private final JComponent downButton;

        private SetEnabledListener(FormModel formModel, JComponent editButton, JComponent upButton, JComponent downButton) {
            this.formModel=formModel;
            this.editButton=editButton;
            this.upButton=upButton;
            this.downButton=downButton;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            //if the hunt group is active enable the line components
            ValueModel activeVM = formModel.getValueModel("active");
            if(Boolean.TRUE.equals(activeVM.getValue())) {
                formModel.getFieldMetadata("selectedLine").setEnabled(true);
                editButton.setEnabled(true);
                //if an outbound number is selected, button enabled depending on index in list
                Object selected = formModel.getValueModel("selectedLine").getValue();
                List list = (List)formModel.getValueModel("coList").getValue();
                int selectedIndex = list.indexOf(selected);
                if(selectedIndex != -1) {
                upButton.setEnabled(selectedIndex > 0);
                downButton.setEnabled(selectedIndex < list.size() -1);
                } else {
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                }
            } else {
                formModel.getFieldMetadata("selectedLine").setEnabled(false);
                editButton.setEnabled(false);
                upButton.setEnabled(false);
                downButton.setEnabled(false);
            }
        }
    }
    

    private JComponent createOutgoingCallsControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        builder.add("mode");
        builder.row();
        builder.addHelpBorder("HuntGroup.OrderPanel.label", "Help_HuntGrp_HuntModePhoneLines");
        return builder.getForm();
    }

    /**
     * Two combos pick the first and second overflow targets, both offering the items of
     * "overflowList". The second is filtered so it cannot repeat the first choice, except
     * HuntGroupOverflow.OVERFLOW_DISABLED, which stays available in both. Example: with X chosen
     * first, the second lists every item except X.
     */
    private JComponent createBusyOverflowControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        
        Binding binding = bindingFactory.createBoundComboBox("overflow[0]", getValueModel("overflowList"));
        final JComboBox combo1 = (JComboBox) binding.getControl();
        combo1.setRenderer(new DisplayValueProviderListRenderer());
        builder.add(binding, "w 100:n:pref, growx");
        builder.row();
        
        binding = bindingFactory.createBoundComboBox("overflow[1]", getValueModel("overflowList"));
        final JComboBox combo2 = (JComboBox) binding.getControl();
        combo2.setRenderer(new DisplayValueProviderListRenderer());
        combo2.setModel(new FilteredComboBoxListModel(combo2.getModel(), new Constraint() {
            @Override
            public boolean test(Object argument) {
            	// The first combo's current value is read on each test, so the filter follows it
            	// whenever the model is refreshed.
            	return argument == HuntGroupOverflow.OVERFLOW_DISABLED || !argument.equals(getValue("overflow[0]"));
            }
		}));
        // Changing the first choice calls update(null, null) so the filtered model re-evaluates
        // its items.
        getValueModel("overflow[0]").addValueChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(PropertyChangeEvent evt) {
                ((FilteredComboBoxListModel)combo2.getModel()).update(null, null);
            }
		});
        builder.add(binding, "w 100:n:pref, growx");

        builder.addHelpBorder("HuntGroup.OverflowPanel.label", "Help_HuntGrp_Overflow");
        
        // When the selectable items change, clearing the prototype display value makes each combo
        // size itself from its actual items again.
        getValueModel("overflowList").addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                combo1.setPrototypeDisplayValue(null);
                combo2.setPrototypeDisplayValue(null);
			}
        	
		});
        
        return builder.getForm();
    }

    @Override
    public void preCommit(FormModel formModel) {
        // Dirty fields are gathered before the superclass pre-commit runs; a selected index of -1
        // records nothing.
        addChange(getSelectedIndex());
        super.preCommit(formModel);
    }
    
    /**
     * Builds one ChangeModel for the row index, holding the form object and the name of every
     * dirty field in getFieldNames() order. Example: after the label and mode are edited, it lists
     * "label" and "mode". It reaches the tracker only when at least one field is dirty, and each
     * such call adds a new entry, even for an index already recorded.
     */
    protected void addChange(int index) {
        if (index==-1) return;
        ChangeModel changeModel = new ChangeModel(index);
        changeModel.setModel(getFormModel().getFormObject());
        ValidatingFormModel formModel = (ValidatingFormModel)getFormModel();
        Set<String> fieldNames = formModel.getFieldNames();
        boolean foundChange = false;
        for (String fieldName :fieldNames) {
            FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
            if (metaData.isDirty()) {
                changeModel.addField(fieldName);
                foundChange=true;

            }
        }
        if (foundChange)  {
            changeTracker.getDetailChanges().add(changeModel);
        }
    }

}
