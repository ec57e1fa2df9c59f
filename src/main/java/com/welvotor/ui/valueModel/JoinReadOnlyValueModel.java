package com.welvotor.ui.valueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

/**
 * Provides a ValueModel that joins the string values of multiple other value
 * models to represent the list of values. The value models can be base on form
 * model properties or any other ValueModels.
 * 
 * 
 */
public class JoinReadOnlyValueModel extends ValueHolder implements PropertyChangeListener {

	/**
	 * The separator to use to join the values together.
	 */
	final private String separator;

	/**
	 * Source models whose text forms make up this value, in join order.
	 */
	final private ValueModel[] valueModels;

	/**
	 * Constructs a ReadOnlyValueModel with the given FormModel and property paths. The
	 * value of this ReadOnlyValueModel will change each time any of the source ValueModels is change.
	 * 
	 * @param separator
	 *            The separator to use to join the values together.
	 * @param formModel
	 *            The model to get the property from
	 * @param properties
	 *            The property paths that must be joined to form the value of this class.
	 */
	public JoinReadOnlyValueModel(String separator, FormModel formModel, String... properties) {
		this.separator = separator;
		valueModels = new ValueModel[properties.length];
		for (int iProperty = 0; iProperty < properties.length; iProperty++) {
			valueModels[iProperty] = formModel.getValueModel(properties[iProperty]);
			valueModels[iProperty].addValueChangeListener(this);
		}
		// Computes the first joined value right away, so the value is set before any source
		// changes.
		propertyChange(null);
	}

	public JoinReadOnlyValueModel(String separator, ValueModel... valueModels) {
		this.separator = separator;
		this.valueModels = valueModels;
		for (ValueModel valueModel : valueModels) {
			valueModel.addValueChangeListener(this);
		}
		// Sources are listened to before this first join, so later changes to any of them refresh
		// the value.
		propertyChange(null);
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		StringBuilder builder = new StringBuilder();
		// With separator ", " and values "a", null and 3 the result is "a, null, 3"; with no
		// sources it is the empty string.
		for (int i = 0; i < valueModels.length; i++) {
			ValueModel valueModel = valueModels[i];
			builder.append(getTextValue(valueModel.getValue()));
			// Put separators between values, but not after the last one
			if (i < valueModels.length - 1) {
				builder.append(separator);
			}
		}
		setValue(builder.toString());
	}

	/**
	 * Provides the string representing the given value.
	 * 
	 * @param value
	 *            The value to get the text from.
	 * @return a String representing the given value.
	 */
	protected String getTextValue(Object value) {
		// A null value becomes the text "null".
		return String.valueOf(value);
	}
}
