/*
 * Wraps a selection model so that the interval, anchor and lead setters do nothing, while queries,
 * listeners, mode, the adjusting flag and row insert/remove calls go to the wrapped model.
 * clearSelection is still forwarded, so through this wrapper a selection can be emptied but never
 * made or grown.
 */
package com.welvotor.phoenix.common.ui;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/*
 * Wraps a selection model and ignores all attempts to change the selection.
 */

public class NonSelectionModel implements ListSelectionModel {
  /**
   * Wrapped model. Code holding it through getInnerModel can still change the selection directly.
   */
  private ListSelectionModel innerModel;

  public NonSelectionModel(ListSelectionModel innerModel) {
    this.innerModel = innerModel;
  }

  public ListSelectionModel getInnerModel() {
    return innerModel;
  }

  public void addListSelectionListener(ListSelectionListener x) {
    innerModel.addListSelectionListener(x);
  }

  /**
   * Left empty, so mouse or keyboard selection in a list or table using this model selects
   * nothing.
   */
  public void addSelectionInterval(int index0, int index1) {
  }

  public void clearSelection() {
    innerModel.clearSelection();
  }

  public int getAnchorSelectionIndex() {
    return innerModel.getAnchorSelectionIndex();
  }

  public int getLeadSelectionIndex() {
    return innerModel.getLeadSelectionIndex();
  }

  public int getMaxSelectionIndex() {
    return innerModel.getMaxSelectionIndex();
  }

  public int getMinSelectionIndex() {
    return innerModel.getMinSelectionIndex();
  }

  public int getSelectionMode() {
    return innerModel.getSelectionMode();
  }

  public boolean getValueIsAdjusting() {
    return innerModel.getValueIsAdjusting();
  }

  /**
   * Row inserts and removals are forwarded, so any selection already in the wrapped model shifts
   * with the rows.
   */
  public void insertIndexInterval(int index, int length, boolean before) {
    innerModel.insertIndexInterval(index, length, before);
  }

  public boolean isSelectedIndex(int index) {
    return innerModel.isSelectedIndex(index);
  }

  public boolean isSelectionEmpty() {
    return innerModel.isSelectionEmpty();
  }

  public void removeIndexInterval(int index0, int index1) {
    innerModel.removeIndexInterval(index0, index1);
  }

  public void removeListSelectionListener(ListSelectionListener x) {
    innerModel.removeListSelectionListener(x);
  }

  public void removeSelectionInterval(int index0, int index1) {
  }

  /**
   * Anchor and lead are never changed here. The getters keep reporting the wrapped model's values.
   */
  public void setAnchorSelectionIndex(int index) {
  }

  public void setLeadSelectionIndex(int index) {
  }

  public void setSelectionInterval(int index0, int index1) {
  }

  public void setSelectionMode(int selectionMode) {
    innerModel.setSelectionMode(selectionMode);
  }

  /**
   * @param valueIsAdjusting The valueIsAdjusting to set.
   */
  public void setValueIsAdjusting(boolean valueIsAdjusting) {
    innerModel.setValueIsAdjusting(valueIsAdjusting);
  }
}
