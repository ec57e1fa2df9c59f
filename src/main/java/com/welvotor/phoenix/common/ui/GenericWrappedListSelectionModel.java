/*
 * Implements ListSelectionModel by forwarding every call, unchanged, to a model given at
 * construction. It holds no state of its own, so a subclass can override single methods and
 * inherit plain delegation for the rest.
 */
package com.welvotor.phoenix.common.ui;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class GenericWrappedListSelectionModel implements ListSelectionModel {

	/**
	 * Every read and write goes to this model, so it and the wrapper always report the same
	 * selection.
	 */
	private ListSelectionModel wrappedModel;

	/**
	 * No null check is made, so a null model fails on the first forwarded call.
	 */
	public GenericWrappedListSelectionModel(ListSelectionModel wrappedModel) {
		this.wrappedModel = wrappedModel;
	}

	@Override
	public void addListSelectionListener(ListSelectionListener x) {
		// Listeners are registered on the wrapped model, so they hear changes made through this
		// wrapper and also those made on the wrapped model directly.
		wrappedModel.addListSelectionListener(x);
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		wrappedModel.addSelectionInterval(index0, index1);
	}

	@Override
	public void clearSelection() {
		wrappedModel.clearSelection();
	}

	@Override
	public int getAnchorSelectionIndex() {
		return wrappedModel.getAnchorSelectionIndex();
	}

	@Override
	public int getLeadSelectionIndex() {
		return wrappedModel.getLeadSelectionIndex();
	}

	@Override
	public int getMaxSelectionIndex() {
		return wrappedModel.getMaxSelectionIndex();
	}

	@Override
	public int getMinSelectionIndex() {
		return wrappedModel.getMinSelectionIndex();
	}

	@Override
	public int getSelectionMode() {
		return wrappedModel.getSelectionMode();
	}

	@Override
	public boolean getValueIsAdjusting() {
		return wrappedModel.getValueIsAdjusting();
	}

	@Override
	public void insertIndexInterval(int index, int length, boolean before) {
		// Forwards the shift of selection indices when rows are inserted; the wrapper keeps no
		// indices that would need adjusting itself.
		wrappedModel.insertIndexInterval(index, length, before);
		
	}

	@Override
	public boolean isSelectedIndex(int index) {
		return wrappedModel.isSelectedIndex(index);
	}

	@Override
	public boolean isSelectionEmpty() {
		return wrappedModel.isSelectionEmpty();
	}

	@Override
	public void removeIndexInterval(int index0, int index1) {
		// Forwards the removal of rows from the index space, which shifts later selected indices
		// down in the wrapped model.
		wrappedModel.removeIndexInterval(index0, index1);
	}

	@Override
	public void removeListSelectionListener(ListSelectionListener x) {
		// Removal works only for a listener added through either the wrapper or the wrapped model,
		// since both use the same listener list.
		wrappedModel.removeListSelectionListener(x);
	}

	@Override
	public void removeSelectionInterval(int index0, int index1) {
		wrappedModel.removeSelectionInterval(index0, index1);
	}

	@Override
	public void setAnchorSelectionIndex(int index) {
		wrappedModel.setAnchorSelectionIndex(index);
	}

	@Override
	public void setLeadSelectionIndex(int index) {
		wrappedModel.setLeadSelectionIndex(index);
	}

	@Override
	public void setSelectionInterval(int index0, int index1) {
		wrappedModel.setSelectionInterval(index0, index1);
	}

	@Override
	public void setSelectionMode(int selectionMode) {
		wrappedModel.setSelectionMode(selectionMode);
	}

	@Override
	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		// Forwarding this flag lets listeners of the wrapped model see whether a change is part of
		// an ongoing adjustment.
		wrappedModel.setValueIsAdjusting(valueIsAdjusting);
	}
}
