/*
 * Builds the "answered" tab panel of the call cascade. It starts with an announcement combo,
 * followed by three rows that each hold a call cascade combo bound to one handler slot; the second
 * and third rows also get a ring count combo. The static factories decide whether the
 * remote-extension announcement list is used, and CallActionForm supplies the property paths, row
 * labels and ring count combos that createFormControl lays out with MiG layout.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;

public class AnsweredForm extends CallActionForm {
  private final String mode;
  /**
   * True only for the remote-extension form; it selects answeredComboRemoteExtension instead of
   * the local-extension list.
   */
  private final boolean hasArPrompt;

  /**
   * Creates the answered form for a local extension.
   * 
   * @param formModel contains the data model
   * @param mode the call handling mode
   * @return the new form
   */
  public static AnsweredForm createLextAnsweredForm(FormModel formModel, String mode) {
    return new AnsweredForm(formModel, mode, false);
  }

  /**
   * Creates the answered form for a remote extension.
   * 
   * @param formModel contains the data model
   * @param mode the call handling mode
   * @return the new form
   */
  public static AnsweredForm createRextAnsweredForm(FormModel formModel, String mode) {
    return new AnsweredForm(formModel, mode, true);
  }

  /**
   * Creates the answered form for a ring group.
   * 
   * @param formModel contains the data model
   * @param mode the call handling mode
   * @return the new form
   */
  public static AnsweredForm createRgAnsweredForm(FormModel formModel, String mode) {
    // Ring groups get the local-extension announcement list, because hasArPrompt is false here
    // just as in createLextAnsweredForm.
    return new AnsweredForm(formModel, mode, false);
  }

  private AnsweredForm(FormModel formModel, String mode, boolean hasArPrompt) {
    // The tab name "answered" fixes the handler and ring count paths; for example, mode "day"
    // gives callHandlingOptions.modes[day].tabs[answered].handlers[0] for the first row.
    super(formModel, mode, "answered");
    this.mode = mode;
    this.hasArPrompt = hasArPrompt;
  }

  @Override
  protected CallAction[][] getCallActionOptions() {
    return CallActionOptions.answered;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected JComponent createFormControl() {
    MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder(PANEL_CONSTRAINTS, PANEL_COL_CONSTRAINTS, PANEL_ROW_CONSTRAINTS);
    JComboBox annCombo;
    if (hasArPrompt) {
      annCombo = new JComboBox(CallActionOptions.answeredComboRemoteExtension);
    } else {
      annCombo = new JComboBox(CallActionOptions.answeredComboLocalExtension);
    }
    annCombo.setRenderer(new PropertiesListRenderer());
    Binding binding = getBindingFactory().bindControl(annCombo, "callHandlingOptions.modes[" + mode + "].tabs[answered].announcement");
    // The control handed back by the binding is the one placed in the layout, replacing the local
    // reference to the combo built above.
    annCombo = (JComboBox) binding.getControl();
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_Answered"), "bottom, split 2, spanx");
    layoutBuilder.add(annCombo, "bottom");
    layoutBuilder.row();
    // The CallCascadeCombo binding receives the whole option table plus optionsIndex, which picks
    // the row of CallActionOptions.answered for this slot; index 0 here matches handler path [0].
    Map<String, Object> context = new HashMap<String, Object>();
    context.put("options", getCallActionOptions());
    context.put("optionsIndex", 0);
    Binding ccBinding = getBindingFactory().createBinding(CallCascadeCombo.class, getPath(0, "callTarget"), context);
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_Answered_firstAction"), "bottom, span 3");
    layoutBuilder.add(ccBinding.getControl(), "bottom");
    layoutBuilder.row();

    // Each row builds a new context map rather than changing the previous one, and keeps
    // optionsIndex equal to the handler line (1 here).
    context = new HashMap<String, Object>();
    context.put("options", getCallActionOptions());
    context.put("optionsIndex", 1);
    ccBinding = getBindingFactory().createBinding(CallCascadeCombo.class, getPath(1, "callTarget"), context);
    JComboBox ringCombo = createRingCountCombo();
    // The ring count for slot 1 is bound under ringCounts[1], next to the handler path that
    // getPath builds for the same line.
    getBindingFactory().bindControl(ringCombo, getPath(1, "ringCount"));
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_secondRow"), "bottom");
    layoutBuilder.add(ringCombo, "bottom, wmin 35");
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
    layoutBuilder.add(ccBinding.getControl(), "bottom");
    layoutBuilder.row();

    context = new HashMap<String, Object>();
    context.put("options", getCallActionOptions());
    context.put("optionsIndex", 2);
    ccBinding = getBindingFactory().createBinding(CallCascadeCombo.class, getPath(2, "callTarget"), context);
    ringCombo = createRingCountCombo();
    getBindingFactory().bindControl(ringCombo, getPath(2, "ringCount"));
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_secondRow"), "bottom");
    layoutBuilder.add(ringCombo, "bottom, wmin 35");
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
    layoutBuilder.add(ccBinding.getControl(), "bottom");
    // No row() follows the third row, so the panel ends after slot 2.
    return layoutBuilder.getPanel();
  }

}
