package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.springframework.richclient.list.ComboBoxListModel;
import org.springframework.richclient.list.ComboBoxListModelAdapter;
import org.springframework.richclient.list.FilteredComboBoxListModel;
import org.springframework.richclient.list.SortedListModel;

/**
 * Sorted view of the call cascade items, ordered by display value, filtered by a
 * CallCascadeResourceFilter.
 */
public class CallCascadeResourceFilteredModel extends FilteredComboBoxListModel
{
  public CallCascadeResourceFilteredModel(final List<CallCascadeItem> items)
  {
    super(new ComboBoxListModelAdapter(new SortedListModel(new ComboBoxListModel(items), new DisplayValueProviderComparator())),
          new CallCascadeResourceFilter());
  }

  /**
   * CallCascadeResourceFilteredModel expects either a CallAction or a String
   * object that describes the context to filter on. This method passes the
   * update on to the filter and reallocates the internal indexes before
   * delegating to the superclass's update method.
   * 
   * @param changed the object reporting an update
   * @param arg  CallAction or String context
   * @see java.util.Observer#update(java.util.Observable,java.lang.Object)
   */
  public void update(final Observable changed, final Object arg)
  {
    ((Observer) getConstraint()).update(changed, arg);
    // The filter is updated first so index reallocation and the superclass refresh run against the
    // new action or context.
    this.reallocateIndexes();
    super.update(changed, arg);
  }
  
  final CallAction getAction() {
    return ((CallCascadeResourceFilter)getConstraint()).getAction();
  }

  final String getContext()
  {
    return ((CallCascadeResourceFilter) getConstraint()).getContext();
  }
}
