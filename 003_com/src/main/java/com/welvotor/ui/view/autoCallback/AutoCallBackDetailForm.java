/*
 * Builds the detail editor for one auto callback entry. It has a main panel with label, number,
 * optional prefix and a trigger-line combo, and an options panel with announcement, password, call
 * bridge and hunt group access, all under a border bound to active. The constructor first copies
 * allAutoCallbacks from the root form model into this form's model so the uniqueness checks can
 * see every entry. It then adds input filters, disable rules and validations. The trigger-line
 * combo offers the root form's PSTN lines and VoIP numbers, and a nested constraint narrows them
 * to the current box and refreshes when the box id or the edited object changes.
 */
package com.welvotor.ui.view.autoCallback;

import com.welvotor.model.Dist;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.ui.component.filter.CustomCharTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.huntGroups.HuntGroupAccessForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.rules.factory.Constraints;

public class AutoCallBackDetailForm extends PhoenixDetailForm {

    /**
     * @param parentFormModel	model of the parent form
     * @param childFormObjectHolder Exposes a form's object to the outside mechanisms
     * @param searchableObjectList	Contains the objects to search through
     */
    @SuppressWarnings("unchecked")
	public AutoCallBackDetailForm(HierarchicalFormModel parentFormModel,
    														 ValueModel childFormObjectHolder, 
    														 ObservableList searchableObjectList) {
        super(parentFormModel, "AutoCallBackDetails", childFormObjectHolder, searchableObjectList); //$NON-NLS-1$
        FormModel root = PhoenixFormHelper.getRootFormModel(getFormModel());
        // Must run before the UniqueValueConstraint validations below, which look up
        // allAutoCallbacks in this form's model.
        FormHelper.addValueModelFromFormModel(getFormModel(), root, "allAutoCallbacks"); //$NON-NLS-1$
        // Numeric filter from 0 to 99999999, so at most eight digits, matching the 4 to 8 length
        // validation on password.
        this.addComponentFilter("password", new LimitedValueNumberTextComponentFilter(0, 99999999));//$NON-NLS-1$
        // Prefix and number each get two filters: this one, built from the comma, 'w', '-', the
        // ten digits, '*' and '#', and a second one with a limit of 24.
        this.addComponentFilter("prefix", new CustomCharTextComponentFilter(','
        		, 'w'
        		, '-'
        		, '1'
        		, '2'
        		, '3'
        		, '4'
        		, '5'
        		, '6'
        		, '7'
        		, '8'
        		, '9'
        		, '0'
        		, '*'
        		, '#'));
        this.addComponentFilter("prefix", new LimitedDigitTextComponentFilter(24)); //$NON-NLS-1$
        this.addComponentFilter("number", new CustomCharTextComponentFilter(','
        		, 'w'
        		, '-'
        		, '1'
        		, '2'
        		, '3'
        		, '4'
        		, '5'
        		, '6'
        		, '7'
        		, '8'
        		, '9'
        		, '0'
        		, '*'
        		, '#'));
        this.addComponentFilter("number", new LimitedDigitTextComponentFilter(24)); //$NON-NLS-1$
        this.addComponentFilter("label", new LimitedDigitTextComponentFilter(24)); //$NON-NLS-1$
        
        // Prefix and password each carry two rules, one tied to their own use flag and one tied to
        // active. Every other property listed here depends on active alone.
        addDisableRule("prefix", "usePrefix", false); //$NON-NLS-1$ //$NON-NLS-2$
        addDisableRule("password", "usePassword", false); //$NON-NLS-1$ //$NON-NLS-2$
        addDisableRule("label", "active", false); //$NON-NLS-1$ //$NON-NLS-2$
        addDisableRule("allowCallbridge", "active", false); //$NON-NLS-1$ //$NON-NLS-2$
        addDisableRule("useAnnouncement", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        addDisableRule("number", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        addDisableRule("usePrefix", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        addDisableRule("prefix", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        addDisableRule("usePassword", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        addDisableRule("password", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        addDisableRule("triggerLine", "active", false); //$NON-NLS-1$//$NON-NLS-2$
        
        // Supplies the active == true condition passed to both uniqueness checks.
        Constraints c = Constraints.instance();
        
        addValidation(new NotEmptyConstraint("number"));
		addValidation(new NotEmptyConstraint("prefix")); //$NON-NLS-1$
		addValidation(new StringLengthConstraint("password", 4, 8)); //$NON-NLS-1$
        // Compares password against the other entries of allAutoCallbacks, told apart by id, with
        // the extra condition that active equals true; triggerLine uses the same pattern.
        addValidation(new UniqueValueConstraint("password", "allAutoCallbacks", "id", c.eq("active", true)));
        addValidation(new UniqueValueConstraint("triggerLine", "allAutoCallbacks", "id", c.eq("active", true)));
    }

    @Override
    protected JComponent createFormControl() {
        final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());

        builder.add(createMainPanel(), "growx, wrap");
        builder.add(createAccountOptionsPanel(), "growx, wrap");
        // Border bound to active, the property that most disable rules in the constructor depend
        // on.
        builder.addCheckedBorder("active", "Help_CB_ActivateCB");

        return builder.getForm();
    }

    private JComponent createMainPanel() {
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

        builder.add("label"); //$NON-NLS-1$
        builder.row();

        builder.add("number"); //$NON-NLS-1$
        builder.row();

        builder.add("usePrefix", "", "alignx right, spanx 1"); //$NON-NLS-1$
        builder.addSingle("prefix");
        builder.row();

        builder.add(builder.createLabelFor("triggerLine", "boxId"));
        
        final Map<String,Object> context = new HashMap<>();
        // Items are collected once, when the panel is built; the filter below is what reacts to
        // later box changes.
        context.put("selectableItems", getTargetsList()); //$NON-NLS-1$
        context.put("renderer", new TranslatedListRenderer()); //$NON-NLS-1$
		// The filter is given this form's model, so it watches this form's boxId and form object
		// holder.
		context.put("filter", new CurrentBoxConstraint(super.getFormModel()));
        
        final Binding binding = bindingFactory.createBinding(JComboBox.class, 
        																					"triggerLine", context); //$NON-NLS-1$
        builder.addSingle(binding, "growx");
        
        return builder.getForm();
    }

    @SuppressWarnings("unchecked")
	private List<Targetable> getTargetsList() {
    	FormModel root = PhoenixFormHelper.getRootFormModel(getFormModel());
    	ValueModel pstnsVM = root.getValueModel("allPSTNs"); //$NON-NLS-1$
    	ValueModel voipNumsVM = root.getValueModel("allVoIPNumbers"); //$NON-NLS-1$

		List<Targetable> targets = new ArrayList<Targetable>();
		for(PSTN pstn : (Collection<PSTN>) pstnsVM.getValue()) {
			targets.addAll(pstn.getDist());
		}
		targets.addAll((Collection<? extends Targetable>) voipNumsVM.getValue());

		return targets;
    }
    
    private JComponent createAccountOptionsPanel() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10"); //$NON-NLS-1$

        builder.add("useAnnouncement", "span"); //$NON-NLS-1$//$NON-NLS-2$
        builder.row();
        builder.add("usePassword"); //$NON-NLS-1$
        builder.addSingle("password", "w 154"); //$NON-NLS-1$//$NON-NLS-2$
        builder.row();

        builder.add("allowCallbridge", "span"); //$NON-NLS-1$//$NON-NLS-2$
        builder.row("0"); //$NON-NLS-1$
        
        // Shares this form's model and is passed the active property name.
        JComponent hgComp = new HuntGroupAccessForm(getFormModel(), "active").getControl();
        builder.add(hgComp, "span, grow");

        builder.addHelpBorder("AutoCallBackDetails.AccountOptionsPanel.label", "Help_CB_CBOptions"); //$NON-NLS-1$//$NON-NLS-2$

        return builder.getForm();
    }
    
    /** Accepts active lines and enabled VoIP numbers on the currently selected box. */
    private static class CurrentBoxConstraint extends Observable implements Constraint, PropertyChangeListener {
    	private final ValueModel boxIdVM;
		
		/**
		 * Registers itself on both the boxId value and the form object holder, so switching
		 * entries or changing the box both reach propertyChange.
		 */
		CurrentBoxConstraint(FormModel model){
			boxIdVM = model.getValueModel("boxId");
			boxIdVM.addValueChangeListener(this);
			model.getFormObjectHolder().addValueChangeListener(this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// setChanged must come first, or Observable's notifyObservers does nothing; the event
			// itself is not passed on.
			setChanged();
			notifyObservers();
		}

		@Override
		public boolean test(Object argument) {
			if (argument instanceof Dist){
				Dist line = (Dist)argument;
				// The box id is turned into text and parsed back to an Integer, e.g. a boxId of 2
				// gives Integer 2. A line passes only if it is also target-active.
				String boxID = boxIdVM.getValue().toString();
				if (line.isTargetActive() && line.getBoxId() == Integer.valueOf(boxID)){
					return true;
				}
			} else if (argument instanceof VoIPNumber) {
				VoIPNumber number = (VoIPNumber)argument;
				String boxID = boxIdVM.getValue().toString();
				// VoIP numbers need the same box and isEnabled true; any other item type falls
				// through to false.
				if (number.getBoxId() == Integer.valueOf(boxID) && number.isEnabled()){
					return true;
				}
			}
			return false;
		}

    }
}
