/*
 * Base class for the call cascade tab forms. It turns a mode and a tab into property paths for
 * each handler line and ring count, and provides the shared row label and ring count combo
 * builders that subclasses use in createFormControl.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.model.CallAction;

import java.text.MessageFormat;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;

public abstract class CallActionForm extends AbstractForm {
  /**
   * The quotes make MessageFormat keep {0} literal in the first pass. Formatting mode "day" and
   * tab "busy" yields the pattern callHandlingOptions.modes[day].tabs[busy].handlers[{0}], whose
   * {0} the second pass fills with the line.
   */
  private static final MessageFormat ACTION_FIELD_FMT = new MessageFormat("callHandlingOptions.modes[{0}].tabs[{1}].handlers['{0}']");
  private static final MessageFormat RINGS_FIELD_FMT = new MessageFormat("callHandlingOptions.modes[{0}].tabs[{1}].ringCounts['{0}']");

  private final MessageFormat actionFormat;
  private final MessageFormat ringFormat;

  protected String PANEL_CONSTRAINTS = "ins 5, fillx, filly";
  protected String PANEL_COL_CONSTRAINTS = "[pref!][]";
  protected String PANEL_ROW_CONSTRAINTS = "";

  private static final Border labelBorder = new EmptyBorder(0, 0, 4, 0);

  protected CallActionForm(FormModel formModel, String mode, String tab) {
    super(formModel);
    // mode and tab must hold no quotes or braces, because the result is parsed again as a
    // MessageFormat pattern.
    actionFormat = new MessageFormat(ACTION_FIELD_FMT.format(new Object[] { mode, tab }));
    ringFormat = new MessageFormat(RINGS_FIELD_FMT.format(new Object[] { mode, tab }));
  }

  protected abstract JComponent createFormControl();

  protected abstract CallAction[][] getCallActionOptions();

  protected String getPath(int line, String field) {
    if ("ringCount".equals(field)) {
      return ringFormat.format(new Object[] { line });
    } else {
      return actionFormat.format(new Object[] { line });
    }
  }

  /*
   * Create a pre-filled ring count combo box
   */
  @SuppressWarnings("unchecked")
  final JComboBox createRingCountCombo() {
    JComboBox combo = new JComboBox(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
    // Nine visible rows show all values from 1 to 9 without a scrollbar.
    combo.setMaximumRowCount(9);
    return combo;
  }

  protected JLabel createRowLabel(String labelKey) {
    JLabel label = getComponentFactory().createLabel(labelKey);
    // The empty border adds 4 pixels of space below the label text.
    label.setBorder(labelBorder);
    return label;
  }

}
