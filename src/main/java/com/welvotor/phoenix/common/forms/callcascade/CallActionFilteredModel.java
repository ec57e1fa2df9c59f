/*
 * Supplies a combo box model of call actions that hides VOIPLOC unless CallActionFactory reports
 * VoIP as enabled. getModel wraps the given array in a DefaultComboBoxModel and filters it through
 * a FilteredComboBoxListModel using that test.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.springframework.core.closure.Constraint;
import org.springframework.richclient.list.FilteredComboBoxListModel;

public class CallActionFilteredModel extends FilteredComboBoxListModel {

  private static final class VoipFilter implements Constraint {

    public boolean test(Object value) {
      if (CallAction.VOIPLOC.equals(value)) {
        return CallActionFactory.isVoipEnabled();
      }
      // Every action other than VOIPLOC passes unconditionally.
      return true;
    }

  }

  /**
   * Private, so instances are created only through getModel.
   */
  private CallActionFilteredModel(ComboBoxModel filteredModel, Constraint filter) {
    super(filteredModel, filter);
   }

  public static final CallActionFilteredModel getModel(CallAction[] actions) {
    return new CallActionFilteredModel(new DefaultComboBoxModel(actions), new VoipFilter());
  }

}
