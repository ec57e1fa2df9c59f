package com.welvotor.ui.view.autoAttendants;

import com.welvotor.model.AutoAttendantStats;
import com.welvotor.model.Box;
import com.welvotor.ui.form.PhoenixFormHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.support.ValueHolder;

/**
 * AAGreetingTimeValueModel is a read-only value model for the Auto Attendant detail
 * form that formats the length of the greeting for display in the field under the
 * "Load Greeting" button.
 * 
 * The greeting time is read from the memory stats of system.connectedBox. The stats for a
 * particular AA are taken from the list at the index <code>id - 1</code> (the ID is 1-based).
 */
public class AAGreetingTimeValueModel extends ValueHolder implements PropertyChangeListener
{
	private final FormModel formModel;
	private AutoAttendantStats listeningTo;

	public AAGreetingTimeValueModel(FormModel formModel)
	{
		this.formModel = formModel;
		formModel.getFormObjectHolder().addValueChangeListener(this);
		// Runs once with a null event so the field holds a value before any change arrives; the
		// method never reads the event.
		propertyChange(null);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		try
		{
			@SuppressWarnings("unchecked")
			FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(formModel);
			Box box = (Box) rootFormModel.getValueModel("system.connectedBox").getValue();
			List<AutoAttendantStats> statsList = box.getMemoryStats().getAutoAttendantStats();
			int aaId = (Integer) formModel.getValueModel("id").getValue();
			// The list is 0-based and AA IDs are 1-based, so AA 1 reads index 0; an ID of 0 or one
			// past the list throws and lands in the catch.
			AutoAttendantStats aaStats = statsList.get(aaId - 1);
			// Detach from the stats object of the previous AA before attaching to the new one,
			// otherwise old stats would keep pushing updates into this field.
			if (listeningTo != null)
			{
				listeningTo.removePropertyChangeListener("greetingTime", this);
			}
			listeningTo = aaStats;
			aaStats.addPropertyChangeListener("greetingTime", this);
			// The greeting time is taken as milliseconds and wrapped in a Date only so TIME_FORMAT
			// can print it; 95000 becomes "01:35 min".
			Date date = new Date(aaStats.getGreetingTime().longValue());
			setValue(AutoAttendantDetailForm.TIME_FORMAT.format(date));
		}
		catch (Exception e)
		{
			// no stats available: show a zero length
			Date date = new Date(0);
			// Any failure above (no box, no stats, null id, index out of range) falls back to
			// showing "00:00 min".
			setValue(AutoAttendantDetailForm.TIME_FORMAT.format(date));
		}
	}
}
