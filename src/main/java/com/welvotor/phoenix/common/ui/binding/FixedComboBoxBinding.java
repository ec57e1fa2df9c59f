/*
 * Replaces the combo box's model with one that wraps the binding's list model. It reads and writes
 * the selection directly on the form's value model, and can show an extra empty-selection entry at
 * index 0. Changes to the value made elsewhere reach the combo box through the model's own
 * value-change listener.
 */
package com.welvotor.phoenix.common.ui.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.list.AbstractFilteredListModel;

/**
 * Combo box binding with an optional empty selection value. When the bound
 * value changes, the combo box is made editable, the model change is fired and
 * the combo box is made non-editable again, so that previously typed text is
 * not restored as the value of the combo box.
 */
public class FixedComboBoxBinding extends ComboBoxBinding {
	private Object emptySelectionValue;
	private BoundComboBoxModel boundModel;

	public FixedComboBoxBinding(FormModel formModel, String formPropertyPath) {
		this(new JComboBox(), formModel, formPropertyPath, null);
	}

	public FixedComboBoxBinding(JComboBox comboBox, FormModel formModel, String formPropertyPath) {
		this(comboBox, formModel, formPropertyPath, null);
	}

	public FixedComboBoxBinding(JComboBox comboBox, FormModel formModel, String formPropertyPath, Class<?> requiredSourceClass) {
		super(comboBox, formModel, formPropertyPath, requiredSourceClass);
	}

	@Override
	protected void doBindControl(ListModel bindingModel) {
		// `boundModel` is set only here. Before binding, `setEmptySelectionValue` just stores the
		// value.
		boundModel = new BoundComboBoxModel(bindingModel);
		getComboBox().setModel(boundModel);
	}

	private class BoundComboBoxModel extends AbstractFilteredListModel implements ComboBoxModel, PropertyChangeListener {
		public BoundComboBoxModel(ListModel listModel) {
			super(listModel);
			getValueModel().addValueChangeListener(this);
		}

		public int getSize() {
			// Example: with three items and an empty value set, the size is 4, index 0 is the
			// empty value and index 2 maps to item 1.
			if(getEmptySelectionValue() != null) {
				return super.getSize() + 1;
			} else {
				return super.getSize();
			}
		}

		public Object getElementAt(int index) {
			if(getEmptySelectionValue() != null) {
				if(index == 0) {
					return getEmptySelectionValue();
				} else {
					return super.getElementAt(index-1);
				}
			} else {
				return super.getElementAt(index);
			}
		}

		public void setSelectedItem(Object selectedItem) {
			// The comparison is by identity, so only that exact empty object is stored as null.
			if(selectedItem == getEmptySelectionValue()) {
				selectedItem = null;
			}
			// The model passes itself as the listener to skip, so its own `propertyChange` is not
			// triggered by this write; it then fires the refresh itself.
			getValueModel().setValueSilently(selectedItem, this);
			fireContentsChanged(this, -1, -1);
		}

		public Object getSelectedItem() {
			Object value = getValue();
			// When an empty entry exists, a null form value shows as that entry.
			if(getEmptySelectionValue() != null && value == null) {
				return getEmptySelectionValue();
			}
			return value;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			getComboBox().setEditable(true);
			fireContentsChanged(this, -1, -1);
			getComboBox().setEditable(false);
		}

		public void emptySelectionValueChanged() {
			fireContentsChanged(this, -1, -1);
		}
	}

	public void setEmptySelectionValue(Object value) {
		// The model is refreshed only when the value actually changes after binding.
		if(value != emptySelectionValue && boundModel != null) {
			emptySelectionValue = value;
			boundModel.emptySelectionValueChanged();
		} else {
			emptySelectionValue = value;
		}
	}

	public Object getEmptySelectionValue() {
		return emptySelectionValue;
	}
}
