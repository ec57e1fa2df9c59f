/*
 * Builds a panel with two fields bound to the nested properties system.ringInCallerID and
 * system.ringInName, one per row, inside a help border titled by "ringgroup.options.title".
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class CallerIdOptionsForm extends PhoenixForm {

  public CallerIdOptionsForm(FormModel formModel) {
    super(formModel);
  }

  @Override
  protected JComponent createFormControl() {
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());
    builder.add("system.ringInCallerID");
    builder.row();
    builder.add("system.ringInName");
    builder.addHelpBorder("ringgroup.options.title", "Help_RGroup_Options");
    
    return builder.getForm();
  }

}
