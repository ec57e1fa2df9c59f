/*
 * A rule comparator that accepts a call-cascade item only when the item's current call action is
 * terminating and the rule value is true.
 */
package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.application.RuleComparator;
import com.welvotor.phoenix.common.model.CallAction;

public class TerminatingComparator implements RuleComparator
{

  public boolean accept(final Object value, final Object fieldValue)
  {
    if (!(fieldValue instanceof CallCascadeItem))
    {
      return false;
    }
    if (!(value instanceof Boolean))
    {
      return false;
    }
    final CallCascadeItem item = (CallCascadeItem) fieldValue;
    final CallAction action = CallCascadeManager.getInstance().getCallAction(item.getkey());
    final Boolean boolValue = (Boolean) value;
    // Any other types give false, and so does Boolean false, even when the action is terminating.
    return action.isTerminating() && boolValue;
  }
  private TerminatingComparator()
  {
  }
  private static final RuleComparator INSTANCE = new TerminatingComparator();
  public final static RuleComparator getInstance()
  {
    return INSTANCE;
  }
}
