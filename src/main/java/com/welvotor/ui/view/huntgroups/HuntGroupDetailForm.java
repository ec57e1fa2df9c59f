/*
 * Builds the editing form for one hunt group inside a master/detail view: a label field, a binding
 * for the line-assignment "type" list, a hunting "mode", two overflow combo boxes and a checked
 * border for "active". The constructor ties most fields to "active" through disable rules and ties
 * "mode" to COTypeConstraint. createFormControl stacks four sub-panels built by the private
 * helpers, then wraps them in a border whose title is formatted from "displayName" and rebuilt
 * whenever that value changes. Both overflow combos offer the root model's hunt groups through
 * HuntGroupOverflowFilter, which notifies its observers whenever a watched value model changes.
 */
package com.welvotor.ui.view.huntgroups;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.PSTN;
import com.welvotor.ui.component.border.HelpBorder;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.listener.DisableWarningListener;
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

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;

public class HuntGroupDetailForm extends PhoenixDetailForm {

	public HuntGroupDetailForm(HierarchicalFormModel parentFormModel,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		
		super(parentFormModel, "HuntGroup", childFormObjectHolder, masterList);

		addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
		addDisableRule("label", "active", false);
		addDisableRule("mode", "active", false);
		// Keyed on the "type" list: COTypeConstraint tests false when that list is null, is empty
		// or starts with a PSTN.
		addDisableRule("mode", new COTypeConstraint("type"));
		addDisableRule("type", "active", false);
		addDisableRule("overflow1", "active", false);
		addDisableRule("overflow2", "active", false);
		// The second overflow choice is keyed to "overflow1" holding null, the same null entry the
		// overflow combos offer as "no overflow".
		addDisableRule("overflow2", "overflow1", (Object) null);
		
		DisableWarningListener.initialize(getFormModel(), "active", "DISABLE_HUNT_GROUP_TITLE", "HUNT_DISABLE_PANEL_TEXT", "HUNT_DISABLE_PANEL_TEXT2");
	}
	
	protected JComponent createFormControl() {
		
		// The row constraints "[][grow][][]" give only the second row, the line-assignments panel,
		// the spare vertical space.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				this.getBindingFactory(), "gapy 10, fill", "", "[][grow][][]") {
			
			// Sets the title at once and again on every change of any value in argPaths. The
			// override ignores the varargs of the super call and fills the message format itself.
			@Override
			public HelpBorder addCheckedBorder(String propertyPath, String helpKey, final String titleFmt, final String... argPaths) {
				final HelpBorder helpBorder = super.addCheckedBorder(propertyPath, helpKey, titleFmt);

				// Each listener captures this array, so any single change re-reads every argument,
				// not only the one that fired.
				final ValueModel[] valueModels = new ValueModel[argPaths.length];
				for (int i = 0; i < argPaths.length; i++) {
					ValueModel valueModel = this.getBindingFactory().getFormModel().getValueModel(argPaths[i]);
					valueModels[i] = valueModel;

					valueModel.addValueChangeListener(new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							Object[] args = new Object[argPaths.length];

							for (int i = 0; i < argPaths.length; i++) {
								args[i] = valueModels[i].getValue();
								// Values that resolve to messages are translated first, so the
								// title shows their text rather than the object's toString.
								if (args[i] instanceof MessageSourceResolvable) {
									args[i] = getMessage((MessageSourceResolvable)args[i]);
								}
							}

							FormModel formModel = PhoenixFormHelper.getRootFormModel(getFormModel());
							TSCountryInformation countryInfo = (TSCountryInformation)formModel.getValueModel("countryInfo.countryCode").getValue();
							// If argument 0 reads "9" and the country's hunt-group-9 value is not
							// 9, that value is used instead. For example, with
							// getCountryHuntGroup9() returning 5, a display name "9" is formatted
							// as 5. The country info is read fresh from the root form model on
							// each change.
							if (args[0].toString().equalsIgnoreCase("9") && countryInfo.getCountryHuntGroup9() != 9) {
								args[0] = countryInfo.getCountryHuntGroup9();
							}
							
							helpBorder.setTitle(getMessage(titleFmt, args));
							// Repaints a 300 by 50 area at the form's origin so that the new title
							// is drawn.
							getForm().repaint(0, 0, 300, 50);
						}
					});
				}

				// Initial title from the current values, translated the same way as in the
				// listener.
				Object[] args = new Object[argPaths.length];
				for (int i = 0; i < argPaths.length; i++) {
					args[i] = valueModels[i].getValue();
					if (args[i] instanceof MessageSourceResolvable) {
						args[i] = getMessage((MessageSourceResolvable)args[i]);
					}
				}
				helpBorder.setTitle(getMessage(titleFmt, args));
				getForm().repaint(0, 0, 300, 50);

				return helpBorder;
			}
		};
		
		builder.add(createDetailsControl(), "growx");
		builder.row();
		builder.add(createLineAssignmentsControl(), "growx, growy");
		builder.row();
		builder.add(createOutgoingCallsControl(), "growx");
		builder.row();
		builder.add(createBusyOverflowControl(), "growx");
		// Argument 0 of the title is "displayName", the value that the "9" check in the listener
		// inspects.
		builder.addCheckedBorder("active", "Help_HuntGrp_Activate", "HuntGroup.active.label", "displayName");
		
		return builder.getForm();
	}

	private JComponent createDetailsControl()
	{
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory());
		builder.add("label");
		return builder.getForm();
	}

	private JComponent createLineAssignmentsControl()
	{
		// "filly" lets the type binding stretch to the full height of this panel, which sits in
		// the outer form's growing row.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(this.getBindingFactory(), "filly, ins 10, gapy 10");
		Binding binding = new HuntGroupTypeBinding(getFormModel(), "type");
		builder.addSingle(binding, "grow");
		builder.addHelpBorder("HuntGroup.LinesPanel.label", "Help_HuntGrp_Set");
		
		return builder.getForm();
	}

	private JComponent createOutgoingCallsControl()
	{
		BindingFactory bindingFactory = this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
		builder.add("mode");
		builder.row();
		builder.addHelpBorder("HuntGroup.OrderPanel.label", "Help_HuntGrp_HuntModePhoneLines");
		
		return builder.getForm();
	}

	private JComponent createBusyOverflowControl()
	{
		BindingFactory bindingFactory = this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		// The candidates are copied once into a new list when this panel is built.
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		ValueModel allHgsVM = parentFormModel.getValueModel("huntGroups.huntGroup");
		
		List<Object> overflowList = new ArrayList<Object>();
		// The leading null is the "no overflow" choice. test() always accepts it, and the renderer
		// is given the OVERFLOW_DISABLED key.
		overflowList.add(null);
		overflowList.addAll((Collection<HuntGroup>)allHgsVM.getValue());
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", overflowList);
		// This filter watches only the edited hunt group, so a group never appears as its own
		// first overflow target.
		context.put("filter", new HuntGroupOverflowFilter(getFormModel().getFormObjectHolder()));
		context.put("renderer", new TranslatedListRenderer("OVERFLOW_DISABLED"));
		Binding binding = bindingFactory.createBinding(JComboBox.class, "overflow1", context);
		final JComboBox combo1 = (JComboBox)binding.getControl();
		builder.add(binding, "w 100:n:pref, growx");
		builder.row();

		context = new HashMap<String, Object>();
		context.put("selectableItems", overflowList);
		// This filter also watches overflow1. For example, with group A edited and B chosen as
		// overflow1, this combo offers null and any other active group, but not A or B.
		context.put("filter", new HuntGroupOverflowFilter(getFormModel().getFormObjectHolder(), getValueModel("overflow1")));
		context.put("renderer", new TranslatedListRenderer("OVERFLOW_DISABLED"));
		binding = bindingFactory.createBinding(JComboBox.class, "overflow2", context);
		final JComboBox combo2 = (JComboBox)binding.getControl();
		builder.add(binding, "w 100:n:pref, growx");

		// Clear the prototype values whenever the edited hunt group changes so the combos re-render
		getFormModel().getFormObjectHolder().addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				combo1.setPrototypeDisplayValue(null);
				combo2.setPrototypeDisplayValue(null);
			}
		});
		builder.addHelpBorder("HuntGroup.OverflowPanel.label", "Help_HuntGrp_Overflow");
		
		return builder.getForm();
	}
	
	/**
	 * Filters a combo box's items, and as an Observable it tells observers to re-filter whenever
	 * any value model passed to the constructor changes.
	 */
	private static class HuntGroupOverflowFilter extends Observable implements Constraint, PropertyChangeListener {

		private final ValueModel[] filterModels;
		
		public HuntGroupOverflowFilter(ValueModel... filterModels) {
			this.filterModels = filterModels;

			for (ValueModel valueModel : filterModels) {
				valueModel.addValueChangeListener(this);
			}
		}
		
		/**
		 * Null always passes. Then any item equal to a watched value is rejected, and the rest
		 * pass only if isTargetActive() holds. Non-null items are cast to HuntGroup.
		 */
		public boolean test(Object argument) {
			if (argument == null) {
				return true;
			}

			for (ValueModel valueModel : filterModels) {
				if (argument.equals(valueModel.getValue())) {
					return false;
				}
			}

			HuntGroup huntGroup = (HuntGroup)argument;
			return huntGroup.isTargetActive();
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// java.util.Observable sends nothing unless setChanged is called before
			// notifyObservers.
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * True only when the named property is a non-empty list whose first element is not a PSTN;
	 * later elements are never examined.
	 */
	private static class COTypeConstraint extends AbstractPropertyConstraint {

		public COTypeConstraint(String propertyName) {
			super(propertyName);
		}

		@Override
		protected boolean test(PropertyAccessStrategy accessStrategy) {
			List<?> list = (List<?>)accessStrategy.getPropertyValue(getPropertyName());
			if (list == null || list.size() == 0 || (list.get(0) instanceof PSTN)) {
				return false;
			}

			return true;
		}
	}
}
