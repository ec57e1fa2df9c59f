/*
 * Static support for forms: it installs an EnabledRulesValidator-backed rule set per form object
 * class, stacks text filters in field metadata, and attaches listeners that disable or hide
 * components, or disable fields, while a PropertyConstraint holds. Property paths use leading ".."
 * segments to climb to parent form models, and getFormModel and getPropertyName split such a path
 * into the model and the bare name that the rule methods use. Each component or field gets one
 * listener, cached in its client properties or user metadata. The listener gathers constraints
 * across calls and is re-run right after each addition, so current values take effect at once.
 */
package com.welvotor.ui.form;

import com.welvotor.ui.component.filter.AndTextComponentFilter;
import com.welvotor.ui.component.filter.BaseTextComponentFilter;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.support.EnabledRulesValidator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.form.support.FormModelMediatingValueModel;
import org.springframework.binding.form.support.FormModelPropertyAccessStrategy;
import org.springframework.binding.validation.Validator;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.BufferedValueModel;
import org.springframework.binding.value.support.ObservableEventList;
import org.springframework.binding.value.support.ValueModelWrapper;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.Rules;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.support.DefaultRulesSource;

public class PhoenixFormHelper {

	/**
	 * Keys under which the single rule listener is cached, in a component's client properties or a
	 * field's user metadata; separate keys let one component carry both a hide and a disable
	 * listener.
	 */
	private static final String DISABLE_RULE_PROPERTY = "DISABLE_RULE_PROPERTY";
	private static final String HIDE_RULE_PROPERTY = "HIDE_RULE_PROPERTY";

	/**
	 * Returns the Rules for the form object's class. If the model already has an
	 * EnabledRulesValidator, its rules source (cast, so it must be a DefaultRulesSource) is
	 * reused. Otherwise the model's validator is replaced by a new EnabledRulesValidator over a
	 * fresh source. The form object must be non-null, since its class keys the rules.
	 */
	public static Rules setupValidationRules(ValidatingFormModel formModel) {
		Rules rules;

		Validator validator = formModel.getValidator();
		Object formObject = formModel.getFormObject();
		Class<?> clazz = formObject.getClass();
		if ((validator != null) && (validator instanceof EnabledRulesValidator)) {
			EnabledRulesValidator erValidator = (EnabledRulesValidator) validator;
			DefaultRulesSource source = (DefaultRulesSource) erValidator.getRulesSource();
			rules = source.getRules(clazz);
			// A reused source may not yet hold rules for this class; registering them here lets
			// later calls for the same class find this instance.
			if (rules == null) {
				rules = new Rules(clazz);
				source.addRules(rules);
			}
		} else {
			DefaultRulesSource source = new DefaultRulesSource();
			rules = new Rules(clazz);
			source.addRules(rules);
			validator = new EnabledRulesValidator(formModel, source);
			formModel.setValidator(validator);
		}
		return rules;
	}

	/**
	 * Each addValidation overload forwards to the matching Rules.add overload on the Rules
	 * obtained from setupValidationRules.
	 */
	public static final void addValidation(Rules rules, CompoundConstraint compoundPredicate) {
		rules.add(compoundPredicate);
	}

	public static final void addValidation(Rules rules, PropertyConstraint constraint) {
		rules.add(constraint);
	}

	public static final void addValidation(Rules rules, String propertyName, Constraint valueConstraint) {
		rules.add(propertyName, valueConstraint);
	}

	public static final void addValidation(Rules rules, String propertyName, Constraint[] valueConstraints) {
		rules.add(propertyName, valueConstraints);
	}

	/**********************************************************************************
	 * ===================== Field Component Filter Functions =========================
	 **********************************************************************************/

	public static final void addComponentFilter(FormModel baseModel, String propertyPath, BaseTextComponentFilter filter) {
		// The path is resolved twice: getFormModel climbs one parent per leading "..", and
		// getPropertyName strips the same prefixes, so "..name" targets field name on the parent
		// model.
		FormModel formModel = getFormModel(baseModel, propertyPath);
		String propertyName = getPropertyName(propertyPath);

		// Filters accumulate: the first is stored as is, the second wraps both in an
		// AndTextComponentFilter, and later ones are appended to that filter. Example: adding f1,
		// f2 and f3 leaves And(f1, f2) with f3 added.
		String key = "COMPONENT_FILTER_PROPERTY";
		FieldMetadata metadata = formModel.getFieldMetadata(propertyName);
		Map dataMap = metadata.getAllUserMetadata();
		Object obj = dataMap.get(key);
		if (obj != null) {
			if (obj instanceof AndTextComponentFilter) {
				AndTextComponentFilter atcFilter = (AndTextComponentFilter) obj;
				atcFilter.addFilter(filter);
			} else {
				BaseTextComponentFilter existingFilter = (BaseTextComponentFilter) obj;
				dataMap.put(key, new AndTextComponentFilter(existingFilter, filter));
			}
		} else {
			dataMap.put(key, filter);
		}
	}

	/**********************************************************************************
	 * ===================== Hide/Show Field Component Functions ======================
	 **********************************************************************************/

	/**
	 * Hides the components when target property (targetPath) matches a specific value (targetValue). targetPath may reference a property on some other
	 * form model tree if targetPath starts with "..".
	 * 
	 * @param targetPath
	 * @param targetValue
	 * @param components
	 */
	public static final void addHideRule(FormModel baseModel, String targetPath, Object targetValue, JComponent... components) {
		// The model the constraint is tested against comes from the ".." prefix of targetPath,
		// while the listener itself is created with baseModel.
		FormModel constraintFormModel = getFormModel(baseModel, targetPath);
		PropertyConstraint constraint = createDefaultConstraint(targetPath, targetValue);
		addHideRule(baseModel, constraintFormModel, constraint, components);
	}

	public static final void addHideRule(FormModel formModel, PropertyConstraint constraint, JComponent... components) {
		addHideRule(formModel, formModel, constraint, components);
	}

	/**
	 * One HideRuleListener per component is cached in its client property; repeated calls add
	 * constraints to it, and the component is hidden while any of them holds. Only the
	 * constraint's named property triggers re-evaluation here, unlike the disable rules, which
	 * listen to every dependent field.
	 */
	public static final void addHideRule(FormModel formModel, FormModel constraintFormModel, PropertyConstraint constraint, JComponent... components) {
		for (JComponent component : components) {
			Object obj = component.getClientProperty(HIDE_RULE_PROPERTY);
			HideRuleListener hrl;
			if (obj != null) {
				hrl = (HideRuleListener) obj;
			} else {
				hrl = new HideRuleListener(formModel, component);
				component.putClientProperty(HIDE_RULE_PROPERTY, hrl);
			}
			hrl.addConstraint(constraint, constraintFormModel);
			constraintFormModel.getValueModel(constraint.getPropertyName()).addValueChangeListener(hrl);
			// Evaluating with a null event sets the initial visibility without waiting for a value
			// change; the listener never reads the event.
			hrl.propertyChange(null);
		}
	}

	/**
	 * Disables the components when target property (targetPath) matches a specific value (targetValue). targetPath may reference a property on some
	 * other form model tree if targetPath starts with "..".
	 * 
	 * @param targetPath
	 * @param targetValue
	 * @param components
	 */
	public static final void addDisableRule(FormModel baseModel, String targetPath, Object targetValue, JComponent... components) {
		FormModel constraintFormModel = getFormModel(baseModel, targetPath);
		PropertyConstraint constraint = createDefaultConstraint(targetPath, targetValue);
		addDisableRule(baseModel, constraintFormModel, constraint, components);
	}

	public static final void addDisableRule(FormModel formModel, PropertyConstraint constraint, JComponent... components) {
		addDisableRule(formModel, formModel, constraint, components);
	}

	/**
	 * Same caching as the hide rule, but under DISABLE_RULE_PROPERTY. The listener is registered
	 * on each field of constraintFormModel that the constraint depends on, so a constraint over
	 * several properties updates when any of them changes.
	 */
	public static final void addDisableRule(FormModel formModel, FormModel constraintFormModel, PropertyConstraint constraint, JComponent... components) {
		for (JComponent component : components) {
			Object obj = component.getClientProperty(DISABLE_RULE_PROPERTY);
			DisableRuleListener drl;
			if (obj != null) {
				drl = (DisableRuleListener) obj;
			} else {
				drl = new DisableRuleListener(formModel, component);
				component.putClientProperty(DISABLE_RULE_PROPERTY, drl);
			}
			drl.addConstraint(constraint, constraintFormModel);
			for (Object fnObj : constraintFormModel.getFieldNames()) {
				String fieldName = fnObj.toString();
				if (constraint.isDependentOn(fieldName)) {
					constraintFormModel.getValueModel(fieldName).addValueChangeListener(drl);
				}
			}
			drl.propertyChange(null);
		}
	}

	/**
	 * Disables a field when target property (targetPath) matches a specific value (targetValue). targetPath may reference a property on some other form
	 * model tree if targetPath starts with "..".
	 * 
	 * @param propertyPath
	 * @param targetPath
	 * @param targetValue
	 */
	public static final void addDisableRule(FormModel baseModel, String propertyPath, String targetPath, Object targetValue) {
		// The disabled field and the tested property resolve independently: propertyPath "..a"
		// with targetPath "b" disables field a on the parent model when b on baseModel matches.
		FormModel formModel = getFormModel(baseModel, propertyPath);
		String propertyName = getPropertyName(propertyPath);

		FormModel constraintFormModel = getFormModel(baseModel, targetPath);
		PropertyConstraint constraint = createDefaultConstraint(targetPath, targetValue);

		addDisableRule(formModel, propertyName, constraintFormModel, constraint);
	}

	/**
	 * Here the constraint is tested against baseModel itself, while the disabled field may live on
	 * an ancestor reached through propertyPath.
	 */
	public static final void addDisableRule(FormModel baseModel, String propertyPath, PropertyConstraint constraint) {
		FormModel formModel = getFormModel(baseModel, propertyPath);
		String propertyName = getPropertyName(propertyPath);
		addDisableRule(formModel, propertyName, baseModel, constraint);
	}

	/**
	 * The field's listener is stored in that field's user metadata and drives
	 * FieldMetadata.setEnabled instead of a component; the first call creates it, and later calls
	 * add constraints to it.
	 */
	public static final void addDisableRule(FormModel formModel, String propertyName, FormModel constraintFormModel, PropertyConstraint constraint) {
		FieldMetadata metadata = formModel.getFieldMetadata(propertyName);
		Map dataMap = metadata.getAllUserMetadata();
		Object obj = dataMap.get(DISABLE_RULE_PROPERTY);
		DisableRuleListener drl;
		if (obj != null) {
			drl = (DisableRuleListener) obj;
		} else {
			drl = new DisableRuleListener(formModel, propertyName);
			dataMap.put(DISABLE_RULE_PROPERTY, drl);
		}
		drl.addConstraint(constraint, constraintFormModel);
		constraintFormModel.getValueModel(constraint.getPropertyName());
		for (Object fnObj : constraintFormModel.getFieldNames()) {
			String fieldName = fnObj.toString();
			if (constraint.isDependentOn(fieldName)) {
				constraintFormModel.getValueModel(fieldName).addValueChangeListener(drl);
			}
		}
		drl.propertyChange(null);
	}

	/**
	 * Re-evaluates all of its constraints on every change, each against the form model it was
	 * registered with, so constraints on different models can control one target. Depending on the
	 * constructor, it targets either a field's metadata or a component.
	 */
	private static class DisableRuleListener implements PropertyChangeListener {

		private final FieldMetadata metadata;
		private final FormModel formModel;
		private final JComponent comp;
		/**
		 * Keyed by constraint: adding the same constraint object again only replaces its form
		 * model.
		 */
		private final Map<PropertyConstraint, FormModel> constraints = new HashMap<>(0);

		public DisableRuleListener(FormModel formModel, String property) {
			metadata = formModel.getFieldMetadata(property);
			this.formModel = formModel;
			comp = null;
		}

		public DisableRuleListener(FormModel formModel, JComponent comp) {
			metadata = null;
			this.formModel = formModel;
			this.comp = comp;
		}

		/**
		 * The target is disabled as soon as one constraint tests true, and enabled when none do,
		 * including when no constraints were added.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			for (PropertyConstraint constraint : constraints.keySet()) {
				FormModel formModel = constraints.get(constraint);
				FormModelPropertyAccessStrategy accessStrategy = new FormModelPropertyAccessStrategy(formModel);
				if (constraint.test(accessStrategy)) {
					setEnabled(false);
					return;
				}
			}
			setEnabled(true);
		}

		/**
		 * stateChanged is computed before the setters run, so validation is triggered only on a
		 * real transition and not on every listened value change.
		 */
		protected void setEnabled(boolean enabled) {
			boolean stateChanged = false;
			if (metadata != null) {
				stateChanged = stateChanged || metadata.isEnabled() != enabled;
				metadata.setEnabled(enabled);
			}
			if (comp != null) {
				stateChanged = stateChanged || comp.isEnabled() != enabled;
				comp.setEnabled(enabled);
			}
			if (stateChanged && (formModel != null) && (formModel instanceof ValidatingFormModel)) {
				((ValidatingFormModel) formModel).validate();
			}
		}

		public void addConstraint(PropertyConstraint constraint, FormModel formModel) {
			constraints.put(constraint, formModel);
		}

		public JComponent getComponent() {
			return comp;
		}
	}

	/**
	 * Reuses the constraint evaluation but maps enabled to visibility, so a matching constraint
	 * hides the component. It touches neither field metadata nor validation.
	 */
	private static class HideRuleListener extends DisableRuleListener {
		public HideRuleListener(FormModel formModel, JComponent comp) {
			super(formModel, comp);
		}

		@Override
		protected void setEnabled(boolean enabled) {
			JComponent comp = getComponent();
			if (comp != null) {
				comp.setVisible(enabled);
			}
		}
	}

	/**
	 * Strips the ".." prefixes so the constraint names the bare property; the model it is tested
	 * against is resolved separately by getFormModel.
	 */
	public static PropertyConstraint createDefaultConstraint(String targetName, Object targetValue) {
		String property = getPropertyName(targetName);
		return new PropertyEqualsConstraint(property, targetValue);
	}

	public static ValueModel getValueModel(FormModel baseModel, String propertyPath) {
		FormModel formModel = getFormModel(baseModel, propertyPath);
		String propertyName = getPropertyName(propertyPath);
		return formModel.getValueModel(propertyName);
	}

	/**
	 * Removes every leading "..": "....a.b" becomes "a.b", and dots later in the path are kept.
	 */
	public static String getPropertyName(String propertyPath) {
		while (propertyPath.startsWith("..")) {
			propertyPath = propertyPath.substring(2);
		}
		return propertyPath;
	}

	/**
	 * Climbs one parent per leading "..": "....x" returns the grandparent, skipping list-backed
	 * levels as getParentFormModel does. A path without ".." returns baseModel. Each model climbed
	 * must be a HierarchicalFormModel.
	 */
	public static FormModel getFormModel(FormModel baseModel, String propertyPath) {
		FormModel formModel = baseModel;
		while (propertyPath.startsWith("..")) {
			propertyPath = propertyPath.substring(2);
			formModel = getParentFormModel(formModel);
		}
		return formModel;
	}

	/**
	 * If the parent's form object is an ObservableEventList, that level is skipped and the
	 * grandparent is returned, so one ".." from a detail subform lands past the list-holding
	 * model. The parent must be non-null.
	 */
	public static HierarchicalFormModel getParentFormModel(FormModel baseModel) {
		HierarchicalFormModel formModel = ((HierarchicalFormModel) baseModel).getParent();
		// we need to account for the subForm of the detail grid.
		if (formModel.getFormObject() instanceof ObservableEventList) {
			formModel = formModel.getParent();
		}
		return formModel;
	}

	/**
	 * Follows getParent until it returns null, without the list-level skipping that
	 * getParentFormModel applies.
	 */
	public static HierarchicalFormModel getRootFormModel(FormModel baseModel) {
		HierarchicalFormModel formModel = (HierarchicalFormModel) baseModel;
		while (formModel.getParent() != null) {
			formModel = (HierarchicalFormModel) formModel.getParent();
		}
		return formModel;
	}

	/**
	 * Unwraps ValueModelWrapper layers until it reaches the first BufferedValueModel and reverts
	 * only that one; the loop ends at any model that is neither.
	 */
	public static void revertValueModel(ValueModel valueModel) {
		while (valueModel != null) {
			if (valueModel instanceof BufferedValueModel) {
				((BufferedValueModel) valueModel).revert();
				valueModel = null;
			} else if (valueModel instanceof ValueModelWrapper) {
				valueModel = ((ValueModelWrapper) valueModel).getWrappedValueModel();
			} else {
				valueModel = null;
			}
		}
	}

	/**
	 * FormModelMediatingValueModel is tested first, so when it appears in the chain it is only
	 * marked clean and nothing beneath it is committed. Otherwise, the first BufferedValueModel
	 * found is committed.
	 */
	public static void commitValueModel(ValueModel valueModel) {
		while (valueModel != null) {
			if (valueModel instanceof FormModelMediatingValueModel) {
				((FormModelMediatingValueModel) valueModel).clearDirty();
				valueModel = null;
			} else if (valueModel instanceof BufferedValueModel) {
				((BufferedValueModel) valueModel).commit();
				valueModel = null;
			} else if (valueModel instanceof ValueModelWrapper) {
				valueModel = ((ValueModelWrapper) valueModel).getWrappedValueModel();
			} else {
				valueModel = null;
			}
		}
	}

	/**
	 * Like commitValueModel, but it only clears the dirty flag and leaves any buffered value
	 * uncommitted.
	 */
	public static void clearDirtyValueModel(ValueModel valueModel) {
		while (valueModel != null) {
			if (valueModel instanceof FormModelMediatingValueModel) {
				((FormModelMediatingValueModel) valueModel).clearDirty();
				valueModel = null;
			} else if (valueModel instanceof ValueModelWrapper) {
				valueModel = ((ValueModelWrapper) valueModel).getWrappedValueModel();
			} else {
				valueModel = null;
			}
		}
	}
}
