/*
 * Builds the administration settings screen as five stacked panels: system name and password, dial
 * plan, region, prompt languages and dial-zero routing. All of them edit one form model over the
 * Administration object. The language widgets share one list model and one cell renderer, and
 * `update` rebuilds them after the edit dialog closes. Picking a language in the combo writes it
 * straight back to `adminLanguages.defaultLanguage`. The constructor derives the `tonePlanZero`
 * value from the selected country and keeps it in step with later changes.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.ListCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.ComboBoxListModel;

public class AdministrationForm extends AbstractPhoenixForm {
  /**
   * Holds "0" or "9", added to the form model as `tonePlanZero` and recomputed whenever
   * `countryInfo` changes.
   */
  private ValueModel tonePlanZeroVM = new ValueHolder();
  private JComboBox languageSelector;
  /**
   * Gates the language edit button and default-language combo; set in `initCallCascadeAssistant`.
   */
  private boolean enableLanguages = false;
  private CallCascadeAssistant callCascadeAssistant;
  /**
   * Shared by `createLanguagesPanel` and `update`, which may move it into the panel later.
   */
  private JList langList;
  /**
   * Only created when the panel is built with no languages outside file mode; `update` swaps it
   * out for `langList`.
   */
  private JLabel noPromptsLabel;
  
  public AdministrationForm(Administration administration) {
    super(administration);
    
    getFormModel().setId("Administration");
    setId("Administration");
    
    //- init call cascade assistant
    initCallCascadeAssistant();
    
    FormHelper.addValueModelToFormModel(getFormModel(), tonePlanZeroVM, "tonePlanZero");
    PropertyChangeListener regionListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        TSCountryInformation countryInfo = (TSCountryInformation)getValue("countryInfo");
        // A country whose hunt group 9 value is 9 gets "0" for dial-zero routing; any other value,
        // for example 0, gives "9".
        tonePlanZeroVM.setValue(countryInfo.getCountryHuntGroup9() == 9 ? "0" : "9");
      }
    };
    this.getValueModel("countryInfo").addValueChangeListener(regionListener);
    // Called once by hand with a null event (the event is not read) so `tonePlanZero` is set
    // before any change happens; it relies on `countryInfo` already being loaded.
    regionListener.propertyChange(null);
  }
  
  @Override
  protected JComponent createFormControl() {
    
    JPanel contentPane = getComponentFactory().createPanel(new MigLayout("ins 10, fillx, wrap 1, gapy 10"));

    contentPane.add(createAdministrationPanel(), "growx");
    contentPane.add(createDialPlanSelectorPanel(), "growx");
    // "hidemode 3" makes the region panel take no space when `createRegionSelectionPanel` hides
    // it.
    contentPane.add(createRegionSelectionPanel(), "growx, hidemode 3");
    contentPane.add(createLanguagesPanel(), "growx");
    contentPane.add(createRoutingPanel(), "growx");
    
    contentPane.add(Box.createVerticalStrut(200));
    
    return contentPane;
  }

  private JPanel createRegionSelectionPanel() {
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");
    
    builder.add(new JLabel(getMessage("REGION_SELECTION_LABEL")));
    
    ValueModel countries = getFormModel().getValueModel("allowedCountries");
    
    Binding binding = ((SwingBindingFactory)getBindingFactory()).createBoundComboBox("countryInfo", countries);
    builder.addSingle(binding);
    
    builder.addHelpBorder("REGION_SELECTION", "Help_Admin_Region");
    
    JPanel regionSelectionPanel = builder.getForm();
    
    TSCountryInformation[] countriesValue = (TSCountryInformation[])countries.getValue();
    
    // The list of allowed countries is read only once, at build time; with one country the
    // selector is hidden because there is nothing to choose.
    regionSelectionPanel.setVisible(countriesValue.length > 1);
    
    return regionSelectionPanel;
  }
  
  

  private JPanel createAdministrationPanel()  {
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");

    builder.add("name", "right", "w 150lp");
    builder.row();

    JPasswordField passwordField = new JPasswordField(8);
    Binding binding = getBindingFactory().bindControl(passwordField, "password");
    builder.add(binding, "right", "w 150lp");
    builder.row();
    
    JPasswordField confirmField = new JPasswordField(8);
    binding = getBindingFactory().bindControl(confirmField, "confirmPassword");
    builder.add(binding, "right", "w 150lp");

    builder.addHelpBorder("Administration.title", "Help_Admin_Admin");
    
    return builder.getForm();
  }

  private JComponent createDialPlanSelectorPanel() {
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10");
    
    // The dial plan mode is shown read-only here; changing it is left to the
    // `changeDialPlanCommand` button.
    getFormModel().getFieldMetadata("dialPlanMode").setEnabled(false);
    
    builder.add(new PropertiesLabelBinding(getFormModel(), "dialPlanMode"));
    
    ActionCommand cmd = (ActionCommand)getActiveWindow().getCommandManager().getCommand("changeDialPlanCommand");
    
    builder.add(cmd.createButton(), "wmin button, gapleft 10");
    
    builder.addHelpBorder("Administration.dialPlanMode.title", "Help_Admin_NumberingPlan");
    
    return builder.getForm();
  }
  
  /**
   * Rebuilds the combo and list from the current language slots and selects `defaultLanguage` if
   * present, otherwise the first entry. Selecting fires the combo's item listener, so the chosen
   * entry is written back as the default language. For example, slots {"EN", "PROMPT_EMPTY", "FR"}
   * with default "DE" give the list [EN, FR], and EN becomes the stored default.
   */
  private void update(String defaultLanguage) {
    ValueModel adminLanguages = getFormModel().getValueModel("adminLanguages");
    AdminLanguages languages = (AdminLanguages) adminLanguages.getValue();
    
    String[] allLanguagesArray = languages.getLanguageSlots();
    
    List<String> allLanguages = new ArrayList(Arrays.asList(allLanguagesArray));
    // `removeAll` drops every empty-slot marker, not just the first one.
    allLanguages.removeAll(Arrays.asList(LanguageSlotDataAccessType.EMPTY_SLOT));
    // One model backs both widgets, so the combo and the read-only list always show the same
    // entries.
    ComboBoxListModel listModel = new ComboBoxListModel(allLanguages);
    languageSelector.setModel(listModel);
    
    // select position in combobox, default language or first position
    if ( allLanguages.contains(defaultLanguage) ) {
      languageSelector.setSelectedItem(defaultLanguage);
    }
    else if ( !allLanguages.isEmpty() ) {
      languageSelector.setSelectedIndex(0);
    }
    langList.setModel(listModel);
    // The list was not placed in the panel at build time; put it where the NO PROMPTS label is.
    if ( !allLanguages.isEmpty() && noPromptsLabel != null && noPromptsLabel.getParent() != null ) {
      Container parent = noPromptsLabel.getParent();
      // The index is kept so the list takes the label's exact place in the layout order.
      int index = Arrays.asList(parent.getComponents()).indexOf(noPromptsLabel);
      parent.remove(index);
      parent.add(langList, "pad 1 0 1 0 ", index);
    }
    
    languageSelector.repaint();
    langList.revalidate();
    langList.repaint();
  }
  
  private JPanel createLanguagesPanel() {
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp, gapx 5lp");
    
    ValueModel defaultLanguageModel = getFormModel().getValueModel("adminLanguages.defaultLanguage");
    String defaultLanguage = (String) defaultLanguageModel.getValue();
    
    // languages held in the language slots, empty slots left out
    ValueModel allLanguagesModel = getFormModel().getValueModel("adminLanguages.languageSlots");
    String[] allLanguagesArray = (String[])allLanguagesModel.getValue();
    // Same filtering as in `update`; the two must stay in step so the initial and refreshed lists
    // match.
    List<String> allLanguages = new ArrayList(Arrays.asList(allLanguagesArray));
    allLanguages.removeAll(Arrays.asList(LanguageSlotDataAccessType.EMPTY_SLOT));
    ComboBoxListModel listModel = new ComboBoxListModel(allLanguages);

    // Display languages loaded in system, languages chooser and edit button
    String labelText = getMessage("Languages_Loaded_Text");
    builder.add(new JLabel(labelText), "split 2");
    
    langList = new JList(listModel);
    langList.setEnabled(false);
    
    // One renderer serves both the list and the combo; it reuses a single label and shows each
    // slot value through `getMessage`, with null drawn as empty text.
    ListCellRenderer cellRenderer = new ListCellRenderer() {
      private JLabel control = new JLabel();

      public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        control.setOpaque(false);
        if (null == value) {
          control.setText("");
        } else {
          control.setText(getMessage(value.toString()));
        }
        return control;
      }
    };
    langList.setCellRenderer(cellRenderer);
    langList.setOpaque(false);
    // In file mode neither the list nor the NO PROMPTS label is added; only the edit button and
    // default selector remain.
    if ( !Administration.isFileMode() ) {
      
      if ( allLanguages.size() > 0 ) {
        builder.add(langList, "pad 1 0 1 0 "); 
      }
      else {
        labelText = "NO PROMPTS";
        noPromptsLabel = new JLabel(labelText);
        builder.add(noPromptsLabel);
      }
    }
    
    labelText = getMessage("Button_Edit");
    JButton editButton = new JButton(labelText);
    editButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        editLoadedLanguages(evt);
      }
    });
    editButton.setEnabled(enableLanguages);
    editButton.setOpaque(false);
    builder.add(editButton, "wmin button" );

    builder.row();
    
    // The combo shares `listModel` with `langList`, and `update` later gives both a new shared
    // model.
    languageSelector = new JComboBox(listModel);
    languageSelector.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        // only react to the newly selected item
        if (evt.getStateChange() == ItemEvent.SELECTED) {
          selectDefaultLanguage(evt.getItem());
        }
      }
    });
    
    languageSelector.setRenderer(cellRenderer);
    // Select default language
    languageSelector.setSelectedItem(defaultLanguage);
    languageSelector.setEnabled(enableLanguages);
    
    labelText = getMessage("Default_Language_Text");
    builder.add(new JLabel(labelText), "split 2, spanx");
    
    builder.add(languageSelector, "w 150lp!");

    builder.addHelpBorder("language.title", "Help_Admin_Lang");
    return builder.getForm();
  }
  

  private JPanel createRoutingPanel() {
    MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "insets 10, gapy 10lp");
    
    builder.add(builder.createLabelFor("administration.dialZeroRouting", "tonePlanZero"), "span 5");
    builder.row();
    
    Map<String,Object> context = new HashMap<String,Object>();
    
    // Limits the routing combo to the dial-zero call actions.
    context.put("options", CallActionOptions.administrationDialZero);
    
    Binding binding = getBindingFactory().createBinding(CallCascadeCombo.class, "dialZeroAction", context);
    
    builder.add(getComponentFactory().createLabel("DialRoutingPanel_ConnectToMode1_label"), "right");
    builder.add(binding.getControl(), "growx");
    
    // Passing `tonePlanZero` ties the border to the same value that the region listener keeps at
    // "0" or "9".
    builder.addHelpBorder("Help_Admin_Dial09", "administration.dialZeroRouting.border", "tonePlanZero");
    
    return builder.getForm();
  }

  private final void editLoadedLanguages(ActionEvent evt) {
    ValueModel adminLanguages = getFormModel().getValueModel("adminLanguages");
    // The dialog works on the shared `adminLanguages` value model, so its edits are read back
    // below once `showDialog` returns.
    AdminLanguageSelectionDialog dialog = new AdminLanguageSelectionDialog(adminLanguages);
    dialog.showDialog();
    
    String defaultLanguage = ((AdminLanguages)adminLanguages.getValue()).getDefaultLanguage();
    update(defaultLanguage);
  }
  
  private void initCallCascadeAssistant() {
    callCascadeAssistant = CallCascadeAssistant.getInstance(getBindingFactory());
    // Language editing is enabled only when the call cascade assistant reports `isSystem()`.
    enableLanguages = callCascadeAssistant.isSystem();
  }

  /**
   * Stores the language selected in the combo as the default language.
   */
  private final void selectDefaultLanguage(Object value) {
    ValueModel defaultLanguageModel = getFormModel().getValueModel("adminLanguages.defaultLanguage");
    defaultLanguageModel.setValue(value);
  }
}
