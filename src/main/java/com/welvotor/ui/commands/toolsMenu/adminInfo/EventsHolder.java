/*
 * Adapts one event of the observedEvents list in a form model to a boolean that is true when the
 * list contains that event. Changes flow both ways: the holder listens to the list's value model,
 * and setting the boolean writes a modified copy of the list back.
 */
package com.welvotor.ui.commands.toolsMenu.adminInfo;

import com.welvotor.model.AdministratorObservedEvents;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

class EventsHolder extends ValueHolder implements PropertyChangeListener {
	private final ValueModel optionsVM;
	private final AdministratorObservedEvents option;
	
	public EventsHolder(FormModel formModel, AdministratorObservedEvents option) {
		this.optionsVM = formModel.getValueModel("observedEvents");
		this.option = option;
		this.optionsVM.addValueChangeListener(this);
		// Seeds the boolean from the current list so the checkbox starts in the right state.
		propertyChange(null);
	}

	public void setValue(Object value) {
		// A null list is treated as empty here, as in propertyChange.
		List<AdministratorObservedEvents> options = (List<AdministratorObservedEvents>) optionsVM.getValue();
		if(options == null) {
			options = new ArrayList<AdministratorObservedEvents>();
		}
		if(Boolean.TRUE.equals(value) && !options.contains(option)) {
			// The list is copied rather than changed in place, so the list the form model holds is
			// not mutated; for example, adding VM_STATUS to [REBOOT] yields a new [REBOOT,
			// VM_STATUS].
			options = new ArrayList<AdministratorObservedEvents>(options);
			options.add(option);
			// Passing this skips notifying this holder, so its own write does not re-enter
			// propertyChange.
			optionsVM.setValueSilently(options, this);
		}else if(Boolean.FALSE.equals(value) && options.contains(option)) {
			options = new ArrayList<AdministratorObservedEvents>(options);
			options.remove(option);
			optionsVM.setValueSilently(options, this);
		}
		super.setValue(value);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		List<AdministratorObservedEvents> options = (List<AdministratorObservedEvents>) optionsVM.getValue();
		if(options != null) {
			super.setValue(options.contains(option));
		}else {
			super.setValue(false);
		}
	}

}
