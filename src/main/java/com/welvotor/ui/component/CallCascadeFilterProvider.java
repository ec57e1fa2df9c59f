/*
 * Builds the filters that decide which targets may go with each call handling target type, based
 * on the object edited in a form. getTargetFilter picks a base set of constraints from the type's
 * flags and the allowSelfTarget setting, appends any per-type extras from getExtraTargetFilters,
 * and joins them all in one And. The "current" filters read the form's object holder each time
 * they test, so they follow the form object as it changes.
 */
package com.welvotor.ui.component;

import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.constraint.And;
import org.springframework.rules.constraint.Not;

public class CallCascadeFilterProvider {
	private final Constraint activeFilter = new PropertyEqualsConstraint("targetActive", Boolean.TRUE);
	private final Constraint notCurrentFilter;
	private final Constraint currentFilter;
	private final Class<?> modelClass;
	private boolean allowSelfTarget = false;
	
	public CallCascadeFilterProvider(FormModel formModel) {		
		// Both the current and not-current filters compare against the holder's value at test
		// time, not a copy taken here.
		notCurrentFilter = new Not(new EqualsValueModel(formModel.getFormObjectHolder()));
		currentFilter = new EqualsValueModel(formModel.getFormObjectHolder());
		// The form object must already be set, since its class is captured once and used for every
		// self-type check.
		modelClass = formModel.getFormObject().getClass();					
	}
	
	public CallCascadeFilterProvider(FormModel formModel, boolean allowSelfTarget) {
		notCurrentFilter = new Not(new EqualsValueModel(formModel.getFormObjectHolder()));
		currentFilter = new EqualsValueModel(formModel.getFormObjectHolder());
		modelClass = formModel.getFormObject().getClass();		
		this.allowSelfTarget = allowSelfTarget;
	}	
	
	public boolean isTargetSelfType(CallHandlingTargetType type) {
		return type.isTargetSelf(modelClass);
	}
	
	public final Constraint getTargetFilter(CallHandlingTargetType type) {
		// A null type gets a filter that rejects everything, so no target is offered until a type
		// is chosen.
		if(type == null) {
			return new Constraint() {
				public boolean test(Object argument) {
					return false;
				}
			};
		} else {
			// When types support allowSelfTarget must have that value added to the filter
			// so only valid objects are displayed
			final Constraint[] defaults;
			// Branch order matters: self-capable types are caught here and in the third branch
			// before the general hasTarget branches. With self targets allowed, a self type keeps
			// only the current form object, and only if it is active.
			if(type.hasTarget() && allowSelfTarget && type.isTargetSelf(modelClass)) {
				defaults = new Constraint[] {					
					activeFilter,
					currentFilter
				};
			} else if(type.hasTarget() && allowSelfTarget) {
				defaults = new Constraint[] {					
					activeFilter
				};
			}
			else if(type.isTargetSelf(modelClass) && !allowSelfTarget) { // Target can only be self, probably because we are editing a new rule.				
				defaults = new Constraint[] {
					currentFilter
				};
				
			} else if(type.hasTarget() && !allowSelfTarget) {
				// An ordinary type keeps active targets other than the object being edited.
				defaults = new Constraint[] {
					activeFilter,
					notCurrentFilter
				};
			} else { // Invalidate target - No target options
				// Negates an And built from no constraints, leaving no target options.
				defaults = new Constraint[] {					
					new Not(new And(new Constraint[0]))
				};								
			}
			final Constraint[] extras = getExtraTargetFilters(type);
			final Constraint[] constraints;
			// Extras go after the defaults; for example a type with a target, self targets off and
			// ANN yields active, not-current and announcementOnly true, three constraints in one
			// And.
			if(extras != null && extras.length > 0) {
				constraints = new Constraint[defaults.length + extras.length];
				System.arraycopy(defaults, 0, constraints, 0, defaults.length);
				System.arraycopy(extras, 0, constraints, defaults.length, extras.length);
			} else {
				constraints = defaults;
			}
			return new And(constraints);
		}
	} 
	
	/** Override to add further filters for a target type */
	protected Constraint[] getExtraTargetFilters(CallHandlingTargetType type) {
		// Only reached with a non-null type from getTargetFilter; ANN and VM split targets by
		// announcementOnly, other types add nothing.
		switch(type) {
			case ANN:
				return new Constraint[] {
						new PropertyEqualsConstraint("announcementOnly", true)
					};
			case VM:
				return new Constraint[] {
						new PropertyEqualsConstraint("announcementOnly", false)
					};				
			default:
				return null;
		}		
	}
	
	private static class EqualsValueModel implements Constraint {
		private final ValueModel valueModel;
		
		public EqualsValueModel(ValueModel valueModel) {
			this.valueModel = valueModel;
		}
		
		public boolean test(Object argument) {
			Object value = valueModel.getValue();
			// A null argument matches only when the holder is also empty; otherwise equals
			// decides.
			if(argument == null)
				return value == null;
			return argument.equals(value);
		}				
	}	
}
