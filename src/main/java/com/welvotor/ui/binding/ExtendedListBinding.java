package com.welvotor.ui.binding;

import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.ListBinding;

/**
 * A list binding that can optionally keep values which are not in the list
 * while the selection is being updated from the value model.
 */

@SuppressWarnings("unchecked")
public class ExtendedListBinding extends ListBinding {

	/**
	 * Shared empty array, used when the value is null so that nothing is selected.
	 */
	private static final Object[] EMPTY_VALUES = new Object[0];

	/**
	 * True only while updateSelectedItemsFromValueModel runs. The selection-model override reads
	 * it to decide whether to write back.
	 */
	private boolean updatingValuesFromVM = false;

	private boolean allowValuesNotInList = false;

	/**
	 * Constructor. Create a new ExtendedListBinding instance.
	 * 
	 * @param list
	 *            the JList we're managing the binding for
	 * @param formModel
	 *            the encompassing form model
	 * @param formFieldPath
	 *            the path to the field we are bound to
	 * @param requiredSourceClass
	 *            the type of the property at formFieldPath
	 */
	public ExtendedListBinding(JList list, FormModel formModel,
		String formFieldPath, Class<?> requiredSourceClass) {
		super(list, formModel, formFieldPath, requiredSourceClass);
	}

	/**
	 * Set's the selection model used by the JList.
	 * 
	 * @param selectionModel
	 *            The new selection model.
	 */
	public void setSelectionModel(ListSelectionModel selectionModel) {
		getList().setSelectionModel(selectionModel);
	}

	/**
	 * Whether values which are not already in the list can be set. This has an
	 * effect on {@link #updateSelectedItemsFromSelectionModel()}.
	 * 
	 * @param allowValuesNotInList
	 */
	public void setAllowValuesNotInList(boolean allowValuesNotInList) {
		this.allowValuesNotInList = allowValuesNotInList;
	}

	/**
	 * Remove all {@link MouseMotionListener}s on the list.
	 */
	public void removeMouseMotionListeners() {
		JList list = getList();
		// The loop runs over the returned array, so removing listeners inside it does not disturb
		// the iteration.
		MouseMotionListener[] listeners = list.getMouseMotionListeners();
		for (MouseMotionListener l : listeners) {
			list.removeMouseMotionListener(l);
		}
	}
	
	
	
	/**
	 * Updates the list selection from the value model, marking the update with
	 * updatingValuesFromVM while it runs.
	 */
	@Override
	protected void updateSelectedItemsFromValueModel() {
		updatingValuesFromVM = true;
		Object value = getValue();
		Object[] selectedValues = EMPTY_VALUES;
		int selectionMode = getSelectionMode();
		if (value != null) {
			// In single selection mode the value itself is the one item. Otherwise it is converted
			// to an array of items.
			if (selectionMode == ListSelectionModel.SINGLE_SELECTION) {
				selectedValues = new Object[] { value };
			} else
				selectedValues = (Object[]) convertValue(value, Object[].class);
		}
		ListSelectionModel selectionModel = getList().getSelectionModel();
		// Index changes are marked as adjusting, so that listeners can treat them as one final
		// selection.
		selectionModel.setValueIsAdjusting(true);
		try {
			// There is one index for each value found in the list. Values that are absent give
			// fewer indexes than values.
			int[] valueIndexes = determineValueIndexes(selectedValues);
			// When a single-selection value matches more than one row, only the first match is
			// selected.
			if (selectionMode == ListSelectionModel.SINGLE_SELECTION
				&& valueIndexes.length > 1)
				getList().setSelectedIndex(valueIndexes[0]);
			else
				getList().setSelectedIndices(valueIndexes);

			// The selection is written back when some values were not found and the field is
			// editable, or when a single selection matched several rows. && binds tighter than ||.
			if (valueIndexes.length != selectedValues.length && !isReadOnly()
				&& isEnabled()
				|| selectionMode == ListSelectionModel.SINGLE_SELECTION
				&& valueIndexes.length > 1) {
				updateSelectedItemsFromSelectionModel();
			}
		} finally {
			selectionModel.setValueIsAdjusting(false);
		}
		updatingValuesFromVM = false;
	}

	/**
	 * Override, skips the super method while updating from the value model if
	 * {@link #setAllowValuesNotInList(boolean)} is set.
	 */
	@Override
	protected void updateSelectedItemsFromSelectionModel() {
		// With allowValuesNotInList set, values missing from the list stay in the value model
		// while it drives the selection. Changes made by the user still write back.
		if (!allowValuesNotInList || !updatingValuesFromVM)
			super.updateSelectedItemsFromSelectionModel();
	}

}
