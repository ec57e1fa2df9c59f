/*
 * Filters the jack combo down to local extensions that are inactive and analog-capable, and always
 * lets through the current form object. It notifies its observers when the form object is replaced
 * or when any extension it has tested fires a property change, so the combo can refilter against
 * that extension's new state.
 */
package com.welvotor.ui.wizard.initialSetup.users;

import com.welvotor.model.LocalExt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.form.FormModel;
import org.springframework.core.closure.Constraint;

public class AvailableAnalogExtFilter extends Observable implements Constraint, PropertyChangeListener {

	private final FormModel formModel;

	public AvailableAnalogExtFilter(FormModel formModel) {
		super();
		this.formModel = formModel;
		formModel.getFormObjectHolder().addValueChangeListener(this);
	}

	@Override
	public boolean test(Object argument) {
		// The form object always passes, so in edit mode the already active extension stays
		// selectable.
		if (argument != null && argument.equals(formModel.getFormObject()))
			return true;
		else if (argument instanceof LocalExt)
		{
			// Listen to the extension so the filter refreshes when its state changes;
			// removing first keeps the listener from being registered twice.
			LocalExt lext = (LocalExt)argument;
			lext.removePropertyChangeListener(this);
			lext.addPropertyChangeListener(this);
			return !lext.isActive() && lext.isAnalogSupported();
		}
		else
			return false;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
	}

}
