package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.model.CallAction;

import java.util.Observable;
import java.util.Observer;

import org.springframework.core.closure.Constraint;

/**
 * Accepts an item only when it is active, its action equals the selected action, and its key is
 * not the current context.
 */
class CallCascadeResourceFilter implements Constraint, Observer
{
  private CallAction action;
  private String context;
  
  CallCascadeResourceFilter() {
     action = CallAction.NOTHING;
     context = "";
  }
  
  /**
   * Null values are rejected; non-item values fail the cast.
   */
  public boolean test(final Object value)
  {
    if (null == value) {
      return false;
    } else {
      final CallCascadeItem item = (CallCascadeItem) value;
      if (context.equals(item.getkey())) {
        return false;
      }
      if (action.equals(CallCascadeManager.getInstance().getCallAction(item.getkey())))
      {
        return item.isActive();
      } else {
        return false;
      }
    }
  }

  /**
   * expects either a CallAction or a String object that describes the context to filter on
   * 
   * @param o
   *          Object reporting an update
   * @param arg
   *          CallAction or String context
   * @see Observer#update(Observable, Object)
   */
  public void update(final Observable o, final Object arg)
  {
    // A String sets the context and a CallAction sets the action; other arguments leave both
    // unchanged.
    if (arg instanceof String)
    {
      context = (String) arg;
    }
    if (arg instanceof CallAction)
    {
      action = (CallAction) arg;
    }
  }

  final CallAction getAction()
  {
    return action;
  }

  final String getContext()
  {
    return context;
  }
}
