/*
 * Detail editor for the ring group selected in the master list, built as a child form on the
 * parent model's "RingGroups" property. It stacks two parts. The first is a details block with
 * label, dial number and pattern, plus an extension list with an Edit button. The second is a
 * call-handling form from CallCascadeModeForm on the same form model. The extension list uses
 * FilteredDynamicListModel, which listens to the "extension" value model and rebuilds itself on
 * every change, dropping entries with an empty display name. The field filters and validations are
 * the same as on the add wizard's pages.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.LocalExt;
import com.welvotor.ui.commands.EditTargetableListCommand;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeModeForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.DynamicListModel;

public class RingGroupDetailForm extends PhoenixDetailForm {

  @SuppressWarnings("unchecked")
  public RingGroupDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder,
      ObservableList masterList) {
    super(parentFormModel, "RingGroups", childFormObjectHolder, masterList);
    
    addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
    addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
    addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.RG));
    addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.RG));
    
    // Unlike the add wizard, where the two pages split these rules, this single form checks the
    // number fields and the non-empty extension list together.
    addValidation(new NotEmptyConstraint("extension"));
  }

  @Override
  protected JComponent createFormControl() {
    // The row constraints "[grow][]" give extra height to the details block; the call-handling row
    // keeps its preferred height and grows only horizontally.
    MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill", "", "[grow][]");
    builder.add(createDetailsComponent(), "grow");
    builder.row();
    builder.add(createCallHandlingControl(), "growx");
    return builder.getPanel();
  }

  private JComponent createDetailsComponent() {
    ComponentFactory componentFactory = getComponentFactory();
    BindingFactory binder = getBindingFactory();
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(binder,
        "filly, gapy 10, ins 10", "", "[][][grow][]");
    builder.add("label", "sgx 1");
    builder.row();
    builder.add("displayName", "sgx 1");
    builder.add("pattern", "gapleft 10", "");
    builder.row();

    final JList list = componentFactory.createList();
    
    FilteredDynamicListModel model = new FilteredDynamicListModel(getValueModel("extension"));
    model.setComparator(new TranslatedValueComparator());
    list.setModel(model);

    list.setCellRenderer(new TranslatedListRenderer());
    list.setOpaque(true);
    // NoListSelectionModel is installed as the list's selection model; the extensions are changed
    // through the Edit button below.
    NoListSelectionModel selectionModel = new NoListSelectionModel();
    list.setSelectionModel(selectionModel);
    // This ties the list to the form model's metadata for "extension", as a bound field would be.
    FormHelper.bindComponentsToFieldMetaData(getFormModel(), "extension", list);
    builder.add(builder.createLabelFor("extension"), "top, right");
    builder.addInScrollPane(list, "growy, w 200::256, sgx 1");

    FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
    // "allLocalExts" on the root model is the full pool offered by the edit dialog, while
    // "extension" holds the group's current choices; the command gets both.
    ValueModel allExtensionsVM = parentFormModel.getValueModel("allLocalExts");
   
    AbstractCommand editCmd = new EditTargetableListCommand("Button_Edit", "Extension.dialog.title", getValueModel("extension"), allExtensionsVM);
    // The command is configured before createButton, so the button is built from the configured
    // command.
    getCommandConfigurer().configure(editCmd);
    builder.add(editCmd.createButton(), "wmin button, spanx, bottom, left");
    builder.addHelpBorder("Help_RGroup_ActivateGrp", "RingGroups.title", "displayName");
    return builder.getForm();
  }

  private JComponent createCallHandlingControl() {
    // The call-handling form is built on this form's model, so its edits apply to the same ring
    // group.
    Form form = CallCascadeModeForm.createRingGroupForm(getFormModel());
    FormHelper.addHelpBorder(form.getControl(), "CALL_HANDLING_BORDER", "Help_RGroup_CallCascade");
    return form.getControl();
  }
  
  /**
   * List model that only shows extensions with a non-empty display name.
   */
  private class FilteredDynamicListModel extends DynamicListModel {

    /**
     * Remembers which value model this list listens to, so it can detach from it when the model is
     * swapped.
     */
    private ValueModel listItemsValueModel;

    public FilteredDynamicListModel(ValueModel listItemsValueModel) {
      super(listItemsValueModel);
      setListItemsValueModel(listItemsValueModel);
    }

    public void setListItemsValueModel(ValueModel valueModel) {
      // A repeated call with the same model does nothing, so no second listener is added and no
      // extra refill happens.
      if (listItemsValueModel == valueModel) {
        return;
      }
      if (listItemsValueModel != null) {
        // The old model's listener is removed first, so changes there no longer rebuild this list.
        listItemsValueModel.removeValueChangeListener(this);
      }
      listItemsValueModel = valueModel;
      if (listItemsValueModel != null) {
        // The list is filled at once, and the listener added next handles later changes.
        DoInsert( (Collection) valueModel.getValue());
        listItemsValueModel.addValueChangeListener(this);
      }
    }

    // ValueChangeListener Implementation
    @SuppressWarnings("unchecked")
    public void propertyChange(PropertyChangeEvent evt) {
      if (RingGroupDetailForm.this.logger.isDebugEnabled()) {
        RingGroupDetailForm.this.logger.debug("Backing collection of items changed; refreshing list model.");
      }
      // Each change rebuilds the whole list from the model's current value, not from the event's
      // new value.
      DoInsert((Collection) listItemsValueModel.getValue());
    }
    
    @SuppressWarnings("unchecked")
    private void DoInsert(Collection c) {
      
      // Clearing first makes entries removed from the backing collection disappear; a null
      // collection leaves the list empty.
      clear();
      if (c != null) {
        List<Object> newList = new ArrayList<>();
        
        for (Object entry : c) {
          // Each element must be a LocalExt, or the cast throws ClassCastException. For example,
          // display names "101", "" and "102" leave two rows, "101" and "102".
          if (false == ((LocalExt) entry).getDisplayName().isEmpty()) {
            newList.add(entry);
          }
        }

        addAll(newList);
      }
      
      // The list is sorted again after every rebuild with the model's comparator; the first fill,
      // from the constructor, runs before createDetailsComponent calls setComparator.
      sort();
    }
  }
}
