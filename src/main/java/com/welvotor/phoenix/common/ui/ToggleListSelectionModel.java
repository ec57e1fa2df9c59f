package com.welvotor.phoenix.common.ui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * Selection model for check box lists: a click toggles the clicked item and leaves the others
 * selected; it takes over the listeners of the model it replaces.
 */
public class ToggleListSelectionModel extends DefaultListSelectionModel {

	private boolean gestureStarted = false;

	public ToggleListSelectionModel() {
		this(new ListSelectionListener[0]);
	}

	public ToggleListSelectionModel(ListSelectionListener[] listeners) {
		// Several intervals must be allowed, or adding a second item would replace the first one
		// instead of joining it.
		setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
		for (ListSelectionListener listener : listeners) {
			addListSelectionListener(listener);
		}
	}

	/**
	 * A click toggles the item instead of replacing the selection; further calls within the same
	 * mouse gesture (while the value is adjusting) change nothing more.
	 */
	@Override
	public void setSelectionInterval(int index0, int index1) {
		if (gestureStarted) {
			return;
		}
		// A single-index call on a selected item deselects it. A range, or an unselected item, is
		// only added to the selection.
		if (index0 == index1 && isSelectedIndex(index0)) {
			super.removeSelectionInterval(index0, index1);
		} else {
			super.addSelectionInterval(index0, index1);
		}
		// While the mouse is still down, the rest of the same drag is ignored until adjusting
		// ends.
		gestureStarted = getValueIsAdjusting();
	}

	@Override
	public void setValueIsAdjusting(boolean isAdjusting) {
		if (!isAdjusting) {
			// The flag is cleared before the superclass fires its final event, so the next click
			// toggles again.
			gestureStarted = false;
		}
		super.setValueIsAdjusting(isAdjusting);
	}
}
