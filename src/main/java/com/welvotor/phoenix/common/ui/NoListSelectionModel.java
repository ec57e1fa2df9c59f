package com.welvotor.phoenix.common.ui;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection model for lists and tables that only show values: nothing can be selected.
 */
public class NoListSelectionModel extends DefaultListSelectionModel {

	@Override
	public void setSelectionInterval(int index0, int index1) {
		// Any attempt to select clears the selection instead, so no item ever stays selected.
		super.clearSelection();
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		super.clearSelection();
	}
}
