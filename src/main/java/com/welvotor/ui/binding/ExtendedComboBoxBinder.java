/*
 * Extends the standard combo box binder with one extra context option. When present, that option
 * tells the ExtendedComboBoxBinding it creates whether a selected value may lie outside the
 * selectable items. All other options are applied by the parent binder first.
 */
package com.welvotor.ui.binding;

import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.AbstractListBinding;
import org.springframework.richclient.form.binding.swing.ComboBoxBinder;

/**
 * Allows for the selected items in the combo box to be in a combo box select able objects even if this list is not complete
 *
 */
public class ExtendedComboBoxBinder extends ComboBoxBinder {

	public static final String ALLOW_INVALID_SELECTIONS_KEY = "ALLOW_INVALID_SELECTIONS_KEY";

	public ExtendedComboBoxBinder() {
		// The standard combo keys plus the extra key form the full set of accepted context
		// entries.
		super(null, new String[] { "selectableItems", "comparator", "renderer", "editor", "filter",
			"emptySelectionValue", ALLOW_INVALID_SELECTIONS_KEY });
	}

	@Override
	protected void applyContext(AbstractListBinding binding, Map context) {
		super.applyContext(binding, context);

		// Safe to cast only because createListBinding below always produces this type.
		ExtendedComboBoxBinding listBinding = (ExtendedComboBoxBinding) binding;
		// Without the key, the binding keeps its own default; when present, the value must be a
		// Boolean.
		if (context.containsKey(ALLOW_INVALID_SELECTIONS_KEY)){
			Boolean allowInvalid = (Boolean)context.get(ALLOW_INVALID_SELECTIONS_KEY);
			listBinding.setAllowInvalidSelections(allowInvalid.booleanValue());
		}

	}

	@Override
	protected AbstractListBinding createListBinding(JComponent control, FormModel formModel, String formPropertyPath) {
		return new ExtendedComboBoxBinding((JComboBox) control, formModel, formPropertyPath, getRequiredSourceClass());
	}

}
