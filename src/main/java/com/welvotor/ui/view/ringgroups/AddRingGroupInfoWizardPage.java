/*
 * First wizard page, where the user enters the label, the dial number (the "displayName" property)
 * and the pattern of the new ring group. Before each show, it resets the wizard's shared ring
 * group to defaults, marks it active and binds the form to it. The label input has a filter built
 * with 24. The number input has a filter built with 0 and 99999, and must pass both the
 * dial-plan-number and the uniqueness constraints for the RG type. An info label at the top takes
 * two message arguments chosen by the system's dial plan mode.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.RingGroup;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AddRingGroupInfoWizardPage extends PhoenixWizardPage {
  private final AddRingGroupWizard wizard;
  private final ConfigurationDb db;

  protected AddRingGroupInfoWizardPage(AddRingGroupWizard wizard,
      ConfigurationDb db) {
    super("AddRingGroupInfoWizardPage");
    setTitle(getMessage("RingGroups.add.title"));
    this.wizard = wizard;
    this.db = db;
  }
  
  @Override
  public void onAboutToShow() {
    // Reset the ring group being created to its defaults and show it
    RingGroup selectedRG = wizard.getSelectedRingGroup();

    // Defaults are applied on every show, which overwrites earlier edits on this object; the
    // dialog in AddRingGroupCommand hides Back, so the page shows once per wizard there.
    selectedRG.applyDefaults();
    // Set after applyDefaults, so the new group starts active whatever the defaults hold.
    selectedRG.setActive(true);
    getForm().setFormObject(selectedRG);
  }

  @Override
  protected ValidatingFormModel createFormModel() {
    // Each page builds its own parent model over the database, so this model is separate from the
    // extension page's; the two share only the ring group object set in onAboutToShow.
    HierarchicalFormModel parentFormModel = FormModelHelper.createFormModel(db);
    ValueModel childValueModel = new ValueHolder(new RingGroup());

    return FormModelHelper.createChildPageFormModel(parentFormModel,
        "RingGroups", childValueModel);
  }

  @Override
  protected Form createForm() {
    return new ConfigureRingGroupForm(getFormModel());
  }

  private class ConfigureRingGroupForm extends PhoenixForm {

    @SuppressWarnings("unchecked")
    public ConfigureRingGroupForm(HierarchicalFormModel formModel) {
      super(formModel);
      addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
      addComponentFilter("displayName",
          new LimitedValueNumberTextComponentFilter(0, 99999));
      // Both checks apply to the same field: one tests the number against the RG dial plan rules,
      // the other rejects a number already in use.
      addValidation(new DialPlanNumberConstraint("displayName",
          DialPlanNumberType.RG));
      addValidation(new UniqueDialPlanNumberConstraint("displayName",
              DialPlanNumberType.RG));
    }

    @Override
    protected JComponent createFormControl() {
      SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
      // "gapy 10" puts a 10-pixel vertical gap between rows; "sgx 1" on each field puts all three
      // in one width size group so they line up.
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory,
          "gapy 10");
      // The info label spans every column of the first row.
      builder.add(getInfoLabel(), "spanx");
      builder.add("label", "sgx 1");
      builder.row();
      builder.add("displayName", "sgx 1");
      builder.row();
      builder.add("pattern", "sgx 1");
      return builder.getForm();
    }

    private JComponent getInfoLabel() {
      // The mode decides the two label arguments. FOUR_DIGIT_MODE gives "0" and "9",
      // FIVE_DIGIT_MODE gives "00" and "99", and any other mode, including null, gives two empty
      // strings.
      final DialPlanMode mode = db.getSystem().getDialPlanMode();

      Object[] args;
      if (mode == DialPlanMode.FOUR_DIGIT_MODE) {
        args = new Object[] { "0", "9" };
      } else if (mode == DialPlanMode.FIVE_DIGIT_MODE) {
        args = new Object[] { "00", "99" };
      } else {
        args = new Object[] { "", "" };
      }

      return (JComponent) getComponentFactory().createLabel(
          "RingGroups.add.info", args);
    }
  }
}
