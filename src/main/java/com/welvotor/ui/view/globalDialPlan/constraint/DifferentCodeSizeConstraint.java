/*
 * Validation rule that passes only when the bound property's text is as long as the code of every
 * location in the supplied list; a null strategy or null list passes.
 */
package com.welvotor.ui.view.globalDialPlan.constraint;

import com.welvotor.model.GlobalDialPlanFileLocation;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;

import java.util.Iterator;
import java.util.List;

import org.springframework.binding.PropertyAccessStrategy;

public class DifferentCodeSizeConstraint extends AbstractPhoenixConstraint {
	List<GlobalDialPlanFileLocation> locationsList;

	public DifferentCodeSizeConstraint(String propertyName, List<GlobalDialPlanFileLocation> list) {
		super(propertyName, "DifferentCodeSizeConstraint.label");
		this.locationsList = list;

	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		if (accessStrategy != null && locationsList != null) {
			// The value is turned to text with toString(), so a null property value cannot be
			// handled here.
			String code = accessStrategy.getPropertyValue(getPropertyName()).toString();
			Iterator<GlobalDialPlanFileLocation> it = locationsList.iterator();
			while (it.hasNext()) {
				GlobalDialPlanFileLocation loc = it.next();
				// An empty list passes. Codes "12" and "345" together make every value fail,
				// because no length matches both.
				if (loc.getCode().length() != code.length())
					return false;
			}
		}
		return true;
	}

}
