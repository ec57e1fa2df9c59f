/*
 * Forwards every ListSelectionModel call unchanged to a wrapped model and keeps no selection state
 * of its own, so the wrapper and the wrapped model always report the same selection. Listeners
 * added here are registered on the wrapped model and get whatever events it fires. The class is
 * not final, so a subclass can override single methods and keep the forwarding for the rest.
 */
package com.welvotor.ui.component.model;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class GenericWrappedListSelectionModel implements ListSelectionModel {
	
	/**
	 * Set once by the constructor; if it is null, every later call throws NullPointerException.
	 */
	private ListSelectionModel wrappedModel;
	
	public GenericWrappedListSelectionModel(ListSelectionModel wrappedModel) {
		this.wrappedModel = wrappedModel;
	}
	
	/**
	 * Returns the same instance the wrapper delegates to, so changes made on it are visible
	 * through the wrapper.
	 */
	public ListSelectionModel getWrappedModel(){
		return wrappedModel;
	}
	
	public void addListSelectionListener(ListSelectionListener x) {
		wrappedModel.addListSelectionListener(x);
	}

	public void addSelectionInterval(int index0, int index1) {
		wrappedModel.addSelectionInterval(index0, index1);
	}

	public void clearSelection() {
		wrappedModel.clearSelection();
	}

	public int getAnchorSelectionIndex() {
		return wrappedModel.getAnchorSelectionIndex();
	}

	public int getLeadSelectionIndex() {
		return wrappedModel.getLeadSelectionIndex();
	}

	public int getMaxSelectionIndex() {
		return wrappedModel.getMaxSelectionIndex();
	}

	public int getMinSelectionIndex() {
		return wrappedModel.getMinSelectionIndex();
	}

	public int getSelectionMode() {
		return wrappedModel.getSelectionMode();
	}

	public boolean getValueIsAdjusting() {
		return wrappedModel.getValueIsAdjusting();
	}

	public void insertIndexInterval(int index, int length, boolean before) {
		wrappedModel.insertIndexInterval(index, length, before);
	}

	public boolean isSelectedIndex(int index) {
		return wrappedModel.isSelectedIndex(index);
	}

	public boolean isSelectionEmpty() {
		return wrappedModel.isSelectionEmpty();
	}

	public void removeIndexInterval(int index0, int index1) {
		wrappedModel.removeIndexInterval(index0, index1);
	}

	/**
	 * Works for a listener added through either object, since both register it on the wrapped
	 * model.
	 */
	public void removeListSelectionListener(ListSelectionListener x) {
		wrappedModel.removeListSelectionListener(x);
	}

	public void removeSelectionInterval(int index0, int index1) {
		wrappedModel.removeSelectionInterval(index0, index1);
	}

	public void setAnchorSelectionIndex(int index) {
		wrappedModel.setAnchorSelectionIndex(index);
	}

	public void setLeadSelectionIndex(int index) {
		wrappedModel.setLeadSelectionIndex(index);
	}

	public void setSelectionInterval(int index0, int index1) {
		wrappedModel.setSelectionInterval(index0, index1);
	}

	public void setSelectionMode(int selectionMode) {
		wrappedModel.setSelectionMode(selectionMode);
	}

	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		wrappedModel.setValueIsAdjusting(valueIsAdjusting);
	}

}
