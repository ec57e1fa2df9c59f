/*
 * Edits one auto route selection entry: leading digits, an action chosen from hunt groups or the
 * block-calls target, two carrier codes with times, and a runAlways switch. The constructor copies
 * ars.entry from the root form model for the uniqueness check. It then layers disable rules on the
 * system enable flag, on the block-calls action and on runAlways. setFormObject picks a default
 * action for entries without one, and preCommit clears the action when no leading digits are
 * given.
 */
package com.welvotor.ui.view.autoRouteSelection;

import com.welvotor.model.ArsEntryAction;
import com.welvotor.model.Targetable;
import com.welvotor.ui.binding.JSpinnerTimeBinding;
import com.welvotor.ui.component.filter.CustomCharTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoRouteSelectionDetailForm extends PhoenixDetailForm {
	
	/**
	 * @param parentFormModel	model of the parent form
	 * @param childFormObjectHolder Exposes a form's object to the outside mechanisms
	 * @param searchableObjectList	Contains the objects to search through
	 */
	@SuppressWarnings("unchecked")
	public AutoRouteSelectionDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, 
			ObservableList searchableObjectList) {
		super(parentFormModel, "AutoRouteSelectionDetailForm", childFormObjectHolder, searchableObjectList);
		FormModel root = PhoenixFormHelper.getRootFormModel(getFormModel());
		FormHelper.addValueModelFromFormModel(getFormModel(), root, "ars.entry");

		// The rules below disable both carriers and runAlways whenever action equals this
		// block-calls target.
		Object bothTarget = ArsEntryAction.BLOCKCALLS_TARGET;
		// The seven fields here also depend on ..ars.system.enabled, so with it false all of them
		// are disabled.
		addDisableRule("leadingDigits", "..ars.system.enabled", false);
		addDisableRule("action", "..ars.system.enabled", false);
		addDisableRule("carrier[0].code", "..ars.system.enabled", false);
		addDisableRule("carrier[0].time", "..ars.system.enabled", false);
		addDisableRule("carrier[1].code", "..ars.system.enabled", false);
		addDisableRule("carrier[1].time", "..ars.system.enabled", false);
		addDisableRule("runAlways", "..ars.system.enabled", false);
		
		addDisableRule("carrier[0].code", "action", bothTarget);
		addDisableRule("carrier[0].time", "action", bothTarget);
		addDisableRule("carrier[1].code", "action", bothTarget);
		addDisableRule("carrier[1].time", "action", bothTarget);
		addDisableRule("runAlways", "action", bothTarget);
		
		// With runAlways off, only the first carrier code stays editable.
		addDisableRule("carrier[0].time", "runAlways", false);
		addDisableRule("carrier[1].code", "runAlways", false);
		addDisableRule("carrier[1].time", "runAlways", false);

		// Leading digits accept digits and '*' with a limit of 11. The carrier codes further down
		// also take '#', ',' and 'w', with a limit of 24.
		addComponentFilter("leadingDigits", new CustomCharTextComponentFilter(
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*'));
		addComponentFilter("leadingDigits", new LimitedDigitTextComponentFilter(11));
		
		addComponentFilter("carrier[0].code", new CustomCharTextComponentFilter(
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', ',', 'w'));
		addComponentFilter("carrier[0].code", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("carrier[1].code", new CustomCharTextComponentFilter(
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', ',', 'w'));
		addComponentFilter("carrier[1].code", new LimitedDigitTextComponentFilter(24));
		
        // Only the second carrier code is required; the first may stay empty.
        addValidation(new NotEmptyConstraint("carrier[1].code"));
        // The uniqueness of the leadingDigits and action pair among ars.entry, compared by id, is
        // checked only when leadingDigits is not empty.
        addValidation(new IfThenConstraint(
        		new NotEmptyConstraint("leadingDigits"),
        		new UniqueValueConstraint(new String[] {"leadingDigits", "action"},
        															"ars.entry", 
        															"id")));
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10"); //$NON-NLS-1$

		builder.add(createDetailsControl(), "growx"); //$NON-NLS-1$

		builder.row();

		builder.add(createCarrierCodeControl(), "growx"); //$NON-NLS-1$

		builder.addTitleBorder("AutoRouteSelectionDetailForm.DetailsPanel.label");

		return builder.getPanel();
	}

	protected JComponent createDetailsControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10"); //$NON-NLS-1$

		builder.add("leadingDigits", "w 120"); //$NON-NLS-1$//$NON-NLS-2$

		builder.row();
		
		Map<String,Object> context = new HashMap<String,Object>();
		context.put("selectableItems", getActionsList()); //$NON-NLS-1$
		context.put("renderer", new TranslatedListRenderer()); //$NON-NLS-1$
		// Only targets whose targetActive is true are offered, the same test setFormObject uses
		// when choosing a default.
		context.put("filter", new PropertyEqualsConstraint("targetActive", true));
		
		Binding binding =
			bindingFactory.createBinding(JComboBox.class, "action", context); //$NON-NLS-1$
		builder.add(binding);

		return builder.getForm();
	}

	protected JComponent createCarrierCodeControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10"); //$NON-NLS-1$

		// The first carrier row skips one cell, so its code lines up under carrier[1].code, which
		// follows the runAlways checkbox in the next row.
		builder.add("carrier[0].code", "skip 1", "w 120");//$NON-NLS-1$//$NON-NLS-2$

		Binding binding;
		binding = new JSpinnerTimeBinding(this.getFormModel(), "carrier[0].time");
		// The MiG size group "time" gives both time spinners the same size.
		builder.add(binding, "gapbefore 10", "sg time");//$NON-NLS-1$//$NON-NLS-2$

		builder.row();

		binding = bindingFactory.createBinding("runAlways");
		builder.addSingle(binding);

		builder.add("carrier[1].code", "w 120");//$NON-NLS-1$//$NON-NLS-2$

		binding = new JSpinnerTimeBinding(this.getFormModel(), "carrier[1].time");
		builder.add(binding, "gapbefore 10", "sg time");//$NON-NLS-1$//$NON-NLS-2$
		
		builder.addHelpBorder("AutoRouteSelectionDetailForm.CarrierCodePanel.label", "Help_ARS_CarrierCode");

		return builder.getForm();
	}
	
	@Override
	public void setFormObject(Object object){
		// Runs after the super call, so the action value model already reflects the new object.
		super.setFormObject(object);
		ValueModel actionVM = this.getFormModel().getValueModel("action");
		Targetable action = (Targetable)actionVM.getValue();
		if (action == null){
			// Takes the first target-active item, with hunt groups in list order before the
			// block-calls target. For example, if the first hunt group is inactive and the second
			// is active, the second is set; if none is active, action stays null.
			for (Targetable t : getActionsList()) {
				if (t.isTargetActive()) {
					actionVM.setValue(t);
					break;
				}
			}
		}
	}
	
	@Override
	public void preCommit(FormModel formModel) {
		super.preCommit(formModel);
		String digits = (String)formModel.getValueModel("leadingDigits").getValue();
		// Null and empty both count as no digits, and the action is then set to null before
		// commit.
		if (digits == null || digits.length() == 0){
			formModel.getValueModel("action").setValue(null);
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<Targetable> getActionsList() {
		FormModel root = PhoenixFormHelper.getRootFormModel(getFormModel());
		ValueModel hgList = root.getValueModel("huntGroups.huntGroup"); //$NON-NLS-1$

		List<Targetable> targets = new ArrayList<Targetable>();
		targets.addAll((Collection<? extends Targetable>) hgList.getValue());
		targets.add(ArsEntryAction.BLOCKCALLS_TARGET);

		return targets;
	}
}
