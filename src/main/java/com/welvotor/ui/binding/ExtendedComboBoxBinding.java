package com.welvotor.ui.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListModel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.list.AbstractFilteredListModel;

/**
 * Combo binding that can show an extra empty-selection entry at index 0 and can reset a value that
 * is not in the list.
 */
public class ExtendedComboBoxBinding extends ComboBoxBinding {

	/**
	 * Kept here as well as in the superclass so the inner model can read it; changes are detected
	 * by identity.
	 */
	private Object emptySelectionValue;

	private BoundComboBoxModel boundModel;
	
	/**
	 * When false, getSelectedItem resets a value that is not found in the list to the first
	 * element.
	 */
	private boolean allowInvalidSelections = true;

	/**
	 * Constructor. Create a new ComboBoxBinding instance.
	 * 
	 * @param formModel
	 *            the encompassing form model
	 * @param formPropertyPath
	 *            the form property we are binding to
	 */
	public ExtendedComboBoxBinding(FormModel formModel, String formPropertyPath) {
		this(new JComboBox(), formModel, formPropertyPath, null);
	}

	/**
	 * Constructor. Create a new ComboBoxBinding instance.
	 * 
	 * @param comboBox
	 *            the combo to manage
	 * @param formModel
	 *            the encompassing form model
	 * @param formPropertyPath
	 *            the form property we are binding to
	 */
	public ExtendedComboBoxBinding(JComboBox comboBox, FormModel formModel,
			String formPropertyPath) {
		this(comboBox, formModel, formPropertyPath, null);
	}

	/**
	 * Constructor with a requiredSourceClass, which is the type that the
	 * property being edited must be.
	 * 
	 * @param comboBox
	 *            the combo to manage
	 * @param requiredSourceClass
	 *            the required class to which the source property must be
	 *            asignable
	 * @param formModel
	 *            the encompassing form model
	 * @param formPropertyPath
	 *            the form property we are binding to
	 */
	public ExtendedComboBoxBinding(JComboBox comboBox, FormModel formModel,
			String formPropertyPath, Class<?> requiredSourceClass) {
		super(comboBox, formModel, formPropertyPath, requiredSourceClass);

	}

	// ************************************************************************
	// Implementation Methods
	// These are the methods that must be implemented by sub-classes and define
	// the
	// control specific behaviour.
	// ************************************************************************

	/**
	 * Installs a {@link BoundComboBoxModel} wrapping the binding model on the
	 * combo.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void doBindControl(ListModel bindingModel) {
		// Kept so that setEmptySelectionValue can force a redisplay once the control is bound.
		boundModel = new BoundComboBoxModel(bindingModel);
		getComboBox().setModel(boundModel);
	}

	/**
	 * A ComboBoxModel that keeps the value of the combo in sync with the data
	 * model and adds an option in the front to indicate a null value. It also
	 * refires contentsChanged whenever a property is changed, forcing a
	 * re-rendering of the currently selected value
	 * 
	 */
	private class BoundComboBoxModel extends AbstractFilteredListModel implements
			ComboBoxModel, PropertyChangeListener {

		public BoundComboBoxModel(ListModel listModel) {
			super(listModel);
			// Every value model change reaches propertyChange, which repaints the displayed item.
			getValueModel().addValueChangeListener(this);
		}

		/**
		 * {@inheritDoc} Increment the size to add the extra selection item
		 */
		public int getSize() {
			// The empty entry adds one row: three bound items plus the empty value give a size of
			// 4.
			if (getEmptySelectionValue() != null) {
				return super.getSize() + 1;
			} else {
				return super.getSize();
			}
		}

		/**
		 * {@inheritDoc} Shift the index to account for the extra selection item
		 */
		public Object getElementAt(int index) {
			if (getEmptySelectionValue() != null) {
				if (index == 0) {
					return getEmptySelectionValue();
				} else {
					// Rows after the empty entry move down by one, so index 1 reads underlying
					// element 0.
					return super.getElementAt(index - 1);
				}
			} else
				return super.getElementAt(index);

		}

		/**
		 * {@inheritDoc} Handle the selection of the extra item
		 */
		public void setSelectedItem(Object selectedItem) {
			// Matched by identity, so choosing the empty entry stores null. An equal but distinct
			// object is stored as it is.
			if (selectedItem == getEmptySelectionValue()) {
				selectedItem = null;
			}
			// This model is passed as the listener to skip, so its own propertyChange is not
			// called for this write.
			getValueModel().setValueSilently(selectedItem, this);
			// An index range of -1 to -1 tells the combo that the selection changed, so it
			// repaints the displayed item.
			fireContentsChanged(this, -1, -1);
		}

		/**
		 * {@inheritDoc} Handle the selection of the extra item
		 */
		public Object getSelectedItem() {
			Object value = getValue();
			if (getEmptySelectionValue() != null && value == null) {
				return getEmptySelectionValue();
			} else if (!allowInvalidSelections && getSize() > 0) {
				boolean found = false;
				int size = getSize();
				for	(int i=0;i<size && !found;i++) {
					if (value == null) {
						//we're looking globally for a null
						found = getElementAt(i) == null;
					} else {
						found = value.equals(getElementAt(i));
					}
				}
				// The revert writes the first row to the value model, which is null when the empty
				// entry is shown. This call still returns the value read above.
				if (!found) {
					//Revert to top element
					setSelectedItem(getElementAt(0));
				}
				
			}
			return value;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The combo is always left non-editable after the event, whatever its earlier state.
			getComboBox().setEditable(true);
			fireContentsChanged(this, -1, -1);
			getComboBox().setEditable(false);
		}

		/**
		 * Value of the empty selection has changed, force re-display
		 */
		public void emptySelectionValueChanged() {
			fireContentsChanged(this, -1, -1);
		}
	}

	/**
	 * {@inheritDoc}. Force refresh of the combo on value change.
	 */
	@Override
	public void setEmptySelectionValue(Object value) {
		// The superclass is updated first so its own handling stays in step.
		super.setEmptySelectionValue(value);
		// The model is refreshed only when the value actually changes and the control is already
		// bound. Before binding, the value is only stored.
		if (value != emptySelectionValue && boundModel != null) {
			emptySelectionValue = value;
			boundModel.emptySelectionValueChanged();
		} else {
			emptySelectionValue = value;
		}
	}

	public Object getEmptySelectionValue()
	{
		return emptySelectionValue;
	}

	/**
	 * Whether values not in the list can be kept. By default, the component
	 * accepts values, resets to a valid value if set afterwards.
	 */
	public void setAllowInvalidSelections(boolean allowInvalidSelections) {
		this.allowInvalidSelections = allowInvalidSelections;
	}

	public boolean isAllowInvalidSelections() {
		return allowInvalidSelections;
	}

}
