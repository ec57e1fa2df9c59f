/*
 * Builds the form that lets the user pick an auto attendant fall-through time from a fixed list.
 * The constructor wraps the given settings object in a form model. createFormControl places the
 * panel from createFallThroughControl in a layout that fills the space, and that panel holds an
 * HTML label above a combo box bound to fallThroughTime, all inside a help border.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.autoAttendants;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoAttendantsSettingsForm extends AbstractForm {

  /**
   * Nine choices run from 0 to 4000 milliseconds in steps of 500. The array is static, so every
   * form instance shares it.
   */
  private static Milliseconds[] fallThroughTimeOptions = { new Milliseconds(0L), new Milliseconds(500L), new Milliseconds(1000L), new Milliseconds(1500L), new Milliseconds(2000L), new Milliseconds(2500L), new Milliseconds(3000L), new Milliseconds(3500L), new Milliseconds(4000L) };

  public AutoAttendantsSettingsForm(AutoAttendantsSettings voipTrunking) {
    super(FormModelHelper.createFormModel(voipTrunking, "AutoAttendantsSettingsForm"));
  }

  @Override
  protected JComponent createFormControl() {
    MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0, gap 10");
    builder.add(createFallThroughControl(), "grow, sgx 1");
    return builder.getPanel();
  }

  private JComponent createFallThroughControl() {
    SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

    // The label wraps at 450 pixels and spans both columns, so it sits above the combo box row.
    builder.getLayoutBuilder().add(FormHelper.createHTMLLabel(getMessage("AutoAttendantsSettingsForm.Label1"), 450), "spanx 2");
    builder.row();
    // The binding writes the chosen Milliseconds value back to the fallThroughTime property of the
    // settings object.
    Binding binding = bindingFactory.createBoundComboBox("fallThroughTime", fallThroughTimeOptions);
    builder.add(binding);

    builder.addHelpBorder("AutoAttendantsSettingsForm.Panel1", "Help_TRBLShoot_AA");

    return builder.getForm();
  }

  /**
   * Splits a comma-separated string and trims each item before parsing it, so " 500, 1000" yields
   * 500 ms and 1000 ms. An empty or non-numeric item makes Long.parseLong throw
   * NumberFormatException, and a null str throws NullPointerException.
   */
  public Milliseconds[] parseMSFromCountryInfo(String str) {
    List<Milliseconds> milliArray = new ArrayList<Milliseconds>();
    String[] values = str.split(",");
    for (String value : values) {
      milliArray.add(new Milliseconds(Long.parseLong(value.trim())));
    }
    return milliArray.toArray(new Milliseconds[0]);
  }
}
