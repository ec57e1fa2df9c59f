/*
 * Builds the "busy" tab panel as three rows of call cascade combos bound to handler slots 0 to 2,
 * with ring count combos on the second and third rows. The option table the combos draw from
 * depends on the Parent chosen by the factory: local extension, remote extension or ring group.
 * Every row also passes contextPath to the cascade combo binding through its context map.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;

public class BusyForm extends CallActionForm {
  /**
   * Records which factory built the form; only getCallActionOptions reads it.
   */
  private enum Parent {
    LEXT,
    REXT,
    RG
  }

  /**
   * labelKeys[0] labels the first row, and labelKeys[1] is reused for the second and third rows.
   */
  private static final String[] labelKeys = { "CallCascadePanel_label_Busy_firstAction", "CallCascadePanel_label_secondRow" };

  private final Parent parent;
  private final String contextPath;

  private BusyForm(FormModel formModel, String mode, Parent parent, String contextPath) {
    super(formModel, mode, "busy");
    this.parent = parent;
    this.contextPath = contextPath;
  }

  public static BusyForm createLextBusyForm(FormModel formModel, String mode) {
    // All three factories pass the same "context" path and differ only in the Parent value.
    return new BusyForm(formModel, mode, Parent.LEXT, "context");
  }

  public static BusyForm createRextBusyForm(FormModel formModel, String mode) {
    return new BusyForm(formModel, mode, Parent.REXT, "context");
  }

  public static BusyForm createRgBusyForm(FormModel formModel, String mode) {
    return new BusyForm(formModel, mode, Parent.RG, "context");
  }

  @Override
  protected JComponent createFormControl() {
    MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder(PANEL_CONSTRAINTS, PANEL_COL_CONSTRAINTS, PANEL_ROW_CONSTRAINTS);
    Map<String, Object> context = new HashMap<String, Object>();
    context.put("options", getCallActionOptions());

    context.put("optionsIndex", 0);
    context.put("contextPath", contextPath);
    Binding ccBinding = getBindingFactory().createBinding(CallCascadeCombo.class, getPath(0, null), context);
    layoutBuilder.add(createRowLabel(labelKeys[0]), "bottom, span 3");
    layoutBuilder.add(ccBinding.getControl(), "bottom");
    layoutBuilder.row();

    context = new HashMap<String, Object>();
    context.put("options", getCallActionOptions());
    context.put("optionsIndex", 1);
    context.put("contextPath", contextPath);
    ccBinding = getBindingFactory().createBinding(CallCascadeCombo.class, getPath(1, null), context);
    JComboBox ringCombo = createRingCountCombo();
    // Only the second and third rows have a ring count, bound to ringCounts[1] here and
    // ringCounts[2] below.
    getBindingFactory().bindControl(ringCombo, getPath(1, "ringCount"));
    layoutBuilder.add(createRowLabel(labelKeys[1]), "bottom");
    layoutBuilder.add(ringCombo, "bottom, wmin 35");
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
    layoutBuilder.add(ccBinding.getControl(), "bottom");
    layoutBuilder.row();

    context = new HashMap<String, Object>();
    context.put("options", getCallActionOptions());
    context.put("optionsIndex", 2);
    context.put("contextPath", contextPath);
    ccBinding = getBindingFactory().createBinding(CallCascadeCombo.class, getPath(2, null), context);
    ringCombo = createRingCountCombo();
    getBindingFactory().bindControl(ringCombo, getPath(2, "ringCount"));
    layoutBuilder.add(createRowLabel(labelKeys[1]), "bottom");
    layoutBuilder.add(ringCombo, "bottom, wmin 35");
    layoutBuilder.add(createRowLabel("CallCascadePanel_label_rings"), "bottom");
    layoutBuilder.add(ccBinding.getControl(), "bottom");
    return layoutBuilder.getPanel();
  }

  @Override
  protected CallAction[][] getCallActionOptions() {
    // There is a case for each of the three Parent constants, so the empty array after the switch
    // is not returned for any of them; Java still requires a return statement there.
    switch (parent) {
      case LEXT:
        return CallActionOptions.localExtensionBusy;
      case REXT:
        return CallActionOptions.remoteExtensionBusy;
      case RG:
        return CallActionOptions.ringGroupBusy;
    }
    return new CallAction[0][0];
  }

}
