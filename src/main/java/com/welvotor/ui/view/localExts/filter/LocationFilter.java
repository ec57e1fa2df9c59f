/*
 * Restricts the extension locations the form offers to those the selected phone type supports. For
 * a box without VoIP trunks whose hardware version does not end in "VSX", only the internal
 * location is offered. When the phone type or box changes, the filter notifies observers and, if
 * the current location is no longer allowed, resets it to internal.
 */
package com.welvotor.ui.view.localExts.filter;

import com.welvotor.model.Box;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.PhoneType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;

public class LocationFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final ValueModel phoneTypeVM;
	private final ValueModel locationVM;
	private final ValueModel boxVM;

	public LocationFilter(FormModel formModel) {
		this.phoneTypeVM = formModel.getValueModel("phoneType");
		this.locationVM = formModel.getValueModel("location");
		this.boxVM = formModel.getValueModel("box");
		phoneTypeVM.addValueChangeListener(this);
		boxVM.addValueChangeListener(this);
	}

	public boolean test(Object argument) {
		PhoneType pt = (PhoneType) phoneTypeVM.getValue();
		Box box = (Box) boxVM.getValue();
		
		//This prevents the invalid location to be selected
		if (box != null && (box.getVoIPTrunks() <= 0) && !box.getHardwareVer().endsWith("VSX"))
			return ExtLocation.LOC_INTERNAL.equals(argument);
		
		// This is possible if blank PhoneType selected
		if (pt == null)
			return false;
		// A phone type with no supported locations rejects every location.
		for (ExtLocation loc : pt.getSupportedLocations()) {
			if (loc.equals(argument))
				return true;
		}
		return false;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
		// This filter does not listen to location, so the reset below does not re-enter this
		// propertyChange.
		if (!test(locationVM.getValue()))
			locationVM.setValue(ExtLocation.LOC_INTERNAL);
	}
}
