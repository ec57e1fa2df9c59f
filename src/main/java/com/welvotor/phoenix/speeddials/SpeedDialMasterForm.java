/*
 * Master/detail editor for the speed dial list, with a global caller ID panel beneath it. The
 * table shows only active entries, sorted by display name, and each detail form is a
 * SpeedDialDetailForm whose editing index is watched by the remove command. The global fields are
 * bound to the parent settings form model. Before commit, addChange records the dirty ones as a
 * ChangeModel among the detail changes, so the loader saves them along with edited entries; commit
 * then commits the parent model before the list. The info and empty-list messages show the dial
 * plan's speed dial number range.
 */
package com.welvotor.phoenix.speeddials;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesMapListRenderer;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractAddRemoveMasterDetailForm;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.HashMap;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class SpeedDialMasterForm extends AbstractAddRemoveMasterDetailForm {

  private HierarchicalFormModel parentFormModel;
  /**
   * Both commands are made once per form; their window is set again on each getter call, so they
   * follow the window that is active when they are requested.
   */
  private PhoenixCommand addCommand = new AddSpeedDialCommand(this);
  private RemoveSpeedDialCommand removeCommand = new RemoveSpeedDialCommand(this);

  public SpeedDialMasterForm(ValidatingFormModel parentFormModel,
                             String loadProperty, String numberPage, Class<?> detailClass) {
    super(parentFormModel, loadProperty, numberPage, detailClass);

    setSortProperty("displayName");

    this.parentFormModel = parentFormModel;


  }

  @Override
  protected boolean isDetailDisplayable(Object detailObject) {
    // Inactive entries are hidden from the master list, even though the loader creates one entry
    // for every id.
    return ((SpeedDial) detailObject).isActive();
  }

  @Override
  protected String[] getColumnPropertyNames() {
    return new String[]{"displayName", "firstName", "lastName"};
  }

  @Override
  protected AbstractDetailForm createDetailForm(HierarchicalFormModel formModel,
                                                ValueModel selectedItemHolder, ObservableList children) {

    AbstractDetailForm detailForm = new SpeedDialDetailForm(this, formModel, "SpeedDial", selectedItemHolder, children);

    // The remove command is notified each time the edited row changes.
    detailForm.getEditingIndexHolder().addValueChangeListener(removeCommand);

    return detailForm;
  }

  @Override
  public AbstractCommand getAddCommand() {
    addCommand.setApplicationWindow(getActiveWindow());
    return addCommand;
  }

  @Override
  public AbstractCommand getRemoveCommand() {
    removeCommand.setApplicationWindow(getActiveWindow());
    return removeCommand;
  }

  @Override
  public String getInfoMessageKey() {
    return "SpeedDial.info.label";
  }

  @Override
  protected JComponent createEmptyListComponent() {
    // The command is looked up by id and cast, so this window's command manager has to hold a
    // SpeedDialImportCommand under that id.
    CommandManager cm = getActiveWindow().getCommandManager();
    MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, gapy 10");
    builder.add(super.createEmptyListComponent(), "bottom, center");
    builder.row();
    SpeedDialImportCommand importCommand = (SpeedDialImportCommand) cm.getCommand("speedDialImportCommand");
    AbstractButton btn = importCommand.createButton();
    btn.setText(getMessage("SpeedDialMaster.speedDialImportCommand.label"));
    builder.add(btn, "wmin button, top, center");
    return builder.getPanel();
  }

  @Override
  public Object[] getInfoMessageArgs() {
    // Reads the current mode from the parent settings model and returns the speed dial lower and
    // upper bounds as strings for the info message; getEmptyListMessageArgs builds the same pair.
    DialPlanMode dialPlanMode = (DialPlanMode) getFormModel().getParent()
            .getValueModel("dialPlanMode").getValue();
    return new Object[]{
            String.valueOf(dialPlanMode.getLowerBound(
                    DisplayNameType.SPEED_DIAL)),
            String.valueOf(dialPlanMode.getUpperBound(
                    DisplayNameType.SPEED_DIAL))
    };
  }

  @Override
  protected String getEmptyListMessageKey() {
    return "SpeedDial.emptyList.label";
  }

  @Override
  public Object[] getEmptyListMessageArgs() {
    DialPlanMode dialPlanMode = (DialPlanMode) getFormModel().getParent()
            .getValueModel("dialPlanMode").getValue();
    return new Object[]{
            String.valueOf(dialPlanMode.getLowerBound(
                    DisplayNameType.SPEED_DIAL)),
            String.valueOf(dialPlanMode.getUpperBound(
                    DisplayNameType.SPEED_DIAL))
    };
  }

  @Override
  protected JComponent createFormControl() {
    // Row constraints "[grow][]" let the list row take the spare height while the global panel
    // keeps its preferred height.
    MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill", "", "[grow][]");
    JComponent masterComp = super.createFormControl();
    // The master component's border moves to the outer panel so one border frames both the list
    // and the global panel.
    builder.setBorder(masterComp.getBorder());
    masterComp.setBorder(null);
    builder.add(masterComp, "grow");


    builder.row();
    builder.add(createGlobalControl(), "growx");

    // The global caller ID settings are only editable while the list has entries.
    final ListDataListener listListener = new ListDataListener() {
      @Override
      public void contentsChanged(ListDataEvent evt) {
        boolean enabled = getMasterEventList().isEmpty() == false;
        parentFormModel.getFieldMetadata("includedInCIDTagging").setEnabled(enabled);
        parentFormModel.getFieldMetadata("inCIDFirstThenLast").setEnabled(enabled);
      }

      @Override
      public void intervalRemoved(ListDataEvent evt) {
        contentsChanged(evt);
      }

      @Override
      public void intervalAdded(ListDataEvent evt) {
        contentsChanged(evt);
      }
    };
    // Run once by hand to set the starting enabled state before the listener is registered;
    // passing null works because contentsChanged never reads the event.
    listListener.contentsChanged(null);
    getMasterEventList().addListDataListener(listListener);

    return builder.getPanel();
  }

  protected JComponent createGlobalControl() {
    SwingBindingFactory bf = new SwingBindingFactory(parentFormModel);
    MiGLayoutFormBuilder form = new MiGLayoutFormBuilder(bf, "gapy 10");
    form.add("includedInCIDTagging");
    form.row();
    // The first-then-last flag is edited as a two-value combo box rather than a checkbox.
    Binding binding = bf.createBoundComboBox("inCIDFirstThenLast",
            new Boolean[]
                    {Boolean.TRUE, Boolean.FALSE});

    // Render the boolean choices with their message keys.
    HashMap<Object, Object> translateMap = new HashMap<Object, Object>();
    translateMap.put(Boolean.TRUE, "SysSpeedDial_SysCID_Panel_IsFirstThenLast_label");
    translateMap.put(Boolean.FALSE, "SysSpeedDial_SysCID_Panel_IsLastThenFirst_label");
    ((JComboBox)binding.getControl()).setRenderer(new PropertiesMapListRenderer(new ValueHolder(translateMap)));
    form.add(binding);

    // Wraps the global controls in a titled border tied to a help topic.
    form.addHelpBorder("SpeedDial.GlobalPanel.label", "Help_SDD_CallerIDRouting");
    return form.getForm();
  }

  @Override
  public void preCommit(FormModel formModel) {
    // Dirty global fields are collected before the superclass's pre-commit work runs.
    addChange();
    super.preCommit(formModel);
  }

  @Override
  public void commit() {
    // The parent model commits first, so the settings object holds the new global values before
    // the list commit.
    parentFormModel.commit();
    super.commit();
  }

  protected void addChange() {
    // The model is the settings object rather than a speed dial, so the loader's save sends this
    // change to the settings descriptors by its type.
    ChangeModel changeModel = new ChangeModel(-1);
    changeModel.setModel(parentFormModel.getFormObject());
    HierarchicalFormModel formModel = parentFormModel;
    Set<String> propertyNameSet = formModel.getFieldNames();
    boolean added = false;
    for (String propertyName : propertyNameSet) {
      FieldMetadata metaData = formModel.getFieldMetadata(propertyName);
      if (metaData.isDirty()) {
        changeModel.addField(propertyName);
        added = true;
      }
    }
    // A change is queued only if at least one global field is dirty, so untouched settings add
    // nothing to the change set.
    if (added == true) {
      getDetailChanges().add(changeModel);
    }
  }
}
