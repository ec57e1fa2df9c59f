/*
 * Second wizard page, where the user picks the extensions of the ring group being created. The
 * form is first built on a placeholder RingGroup in a child model of the database's "RingGroups"
 * property. Each time the page is about to show, the form is pointed at the wizard's shared ring
 * group, so choices land on the object the wizard commits. Its single control is a JList bound to
 * "extension". The choices come from the root model's "allLocalExts", keep only entries whose
 * targetActive is true, and are sorted with a TranslatedValueComparator.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.RingGroup;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddRingGroupExtsWizardPage extends PhoenixWizardPage {
  /**
   * Gives access to the shared ring group, which is read again on every show.
   */
  private final AddRingGroupWizard wizard;
  private final ConfigurationDb db;

  protected AddRingGroupExtsWizardPage(AddRingGroupWizard wizard, ConfigurationDb db) {
    super("AddRingGroupExtsWizardPage");
    setTitle(getMessage("RingGroups.add.title"));
    this.wizard = wizard;
    this.db = db;
  }
  
  /**
   * Unlike the info page, this page does not reset the object, so the label and number entered on
   * the first page stay on it.
   */
  @Override
  public void onAboutToShow() {
    // Show the ring group currently being created
    RingGroup selectedRG = wizard.getSelectedRingGroup();
    getForm().setFormObject(selectedRG);
  }

  @Override
  protected ValidatingFormModel createFormModel() {
    // The placeholder RingGroup only lets the form be built; onAboutToShow replaces it with the
    // wizard's object.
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
      // NotEmptyConstraint validates the "extension" property that the list below edits.
      addValidation(new NotEmptyConstraint("extension"));
    }

    @Override
    protected JComponent createFormControl() {
      // The candidate list lives on the root model built from the database, not on this page's
      // child model, so the lookup climbs to the root.
      final FormModel parentFormModel = PhoenixFormHelper
          .getRootFormModel(getFormModel());
      final ValueModel allExtensionsVM = parentFormModel
          .getValueModel("allLocalExts");

      BindingFactory bindingFactory = getBindingFactory();

      final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
          bindingFactory, "ins 0, fill", "", "[][grow]");
      // These context entries tell the binding factory how to build the JList: the candidate
      // items, a checkbox renderer, the sort order, a ToggleListSelectionModel, mouse motion
      // turned off, and a filter.
      Map<Object, Object> context = new HashMap<Object, Object>();
      context.put("selectableItems", allExtensionsVM);
      context.put("renderer",
          new TranslatedCheckBoxListRender());
      context.put("comparator", new TranslatedValueComparator());
      context.put("SELECTION_MODEL_KEY",
          new ToggleListSelectionModel());
      context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
      // This targetActive filter matches SelectAllCommand in the wizard, which also takes only
      // target-active extensions, so select-all picks exactly the entries offered here.
      context.put("filter", new PropertyEqualsConstraint("targetActive", true));
      Binding binding = bindingFactory.createBinding(JList.class, "extension",
          context);
      builder.addInScrollPane(binding, "wrap", "grow");
      return builder.getForm();
    }
  }
}
