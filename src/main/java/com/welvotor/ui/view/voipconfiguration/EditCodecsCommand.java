/*
 * Opens a dialog for choosing which VoIP codecs are enabled and which one is preferred. The dialog
 * edits the parent model's form object through a new form model. That model gets an extra
 * preferred-codec property, seeded from the first codec in the list. A filter keeps the
 * preferred-codec combo limited to the codecs currently checked. On commit, the preferred codec is
 * moved to the front of the list, so the list order itself records the preference.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.VoIPCodec;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.FillWidthWrappingListCellRenderer;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EditCodecsCommand extends ActionCommand {

  /**
   * Parent form model; only its form object is read, when the dialog builds its own model.
   */
  private final HierarchicalFormModel formModel;
    
  
  public EditCodecsCommand(HierarchicalFormModel formModel) {
    super("Button_CodecOptions");
    this.formModel = formModel;
  }
  
  @Override
  protected void doExecuteCommand() {
    
    // Showing the dialog is handed to AWTEventThreadHelper rather than done inline here.
    AWTEventThreadHelper.showDialogLater(new NoLoadingDialog("CODEC_OPTIONS") {

      @Override
      protected ValidatingFormModel createFormModel() {
        // A new form model over the parent's form object, so the dialog edits the same object
        // through its own model.
        return FormModelHelper.createFormModel(formModel.getFormObject());
      }

      @Override
      protected Form createForm() {
        return new EditCodecsForm(getFormModel());
      }
    });

    
  }

  
  private static class EditCodecsForm extends PhoenixForm  {

    /**
     * Name of a property with no field on the form object; it exists only in this form's model,
     * added in the constructor.
     */
    private static final String PREFERED_CODEC_PROP = "PREFERRED_CODEC";
    
    public EditCodecsForm(FormModel formModel) {
      super(formModel);
      // The codecs value is expected to be a non-null List, since size() is called on it.
      List<?> codecs = (List<?>)getFormModel().getValueModel("codecs").getValue();
      // The first list entry is treated as the preferred codec, because commit puts the preferred
      // codec there; with an empty list the holder starts out empty.
      ValueModel prefVM = codecs.size() > 0 ? new ValueHolder(codecs.get(0)) : new ValueHolder();
      FormHelper.addValueModelToFormModel(getFormModel(), PREFERED_CODEC_PROP, prefVM);
    }
    
    @Override
    protected JComponent createFormControl() {
      ComponentFactory componentFactory = getComponentFactory();
      BindingFactory bindingFactory = getBindingFactory();
      
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10", "[grow][]");
      
      JLabel label = FormHelper.createHTMLLabel(getMessage("CODEC_OPTIONS_TEXT"), 470);
      
      builder.add(label, "growx, spanx");
      
      // Every VoIPCodec value is offered as a checkable item, and the bound "codecs" value holds
      // the checked subset.
      Map<String, Object> context = new HashMap<>();
      context.put("selectableItems", VoIPCodec.values());
      TranslatedCheckBoxListRender renderer = new TranslatedCheckBoxListRender();
      renderer.setMargin(0, 0, 1, 0);
      context.put("renderer", new FillWidthWrappingListCellRenderer(renderer));
      context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
      context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
      context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", Boolean.TRUE);

      Binding binding = bindingFactory.createBinding(JList.class, "codecs", context);
      JList list = (JList)binding.getControl();
      // Horizontal wrapping with fixed 90-pixel cells and one visible row lays the codec check
      // boxes out side by side.
      list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
      list.setFixedCellWidth(90);
      list.setVisibleRowCount(1);
      builder.addSingle(binding, "growx");
      builder.add("vadEnabled");
      
      builder.row();
      
      context = new HashMap<>();
      context.put("selectableItems", VoIPCodec.values());
      context.put("renderer", new TranslatedListRenderer());
      // The filter limits the combo to codecs present in the current list, so only a checked codec
      // can be chosen as preferred.
      context.put("filter", new PreferedCodecFilter(getFormModel()));
      binding = bindingFactory.createBinding(JComboBox.class, PREFERED_CODEC_PROP, context);
      builder.add(binding, "split 2", "left");
      
      builder.row();
      builder.add(componentFactory.createLabel("Test_Bandwidth"), "spanx, split 2");
      // The bandwidth-test URL message is filled with the region, then the language, for example
      // "US" and "EN".
      String url = getMessage("URL_Bandwidth_Test", new String[] { getRegion(), getLanguage() });
      builder.add(new JHyperlink(getMessage("Bandwidth_Test_HyperLink_Text"), url));

      builder.addHelpBorder("CODEC_OPTIONS","Help_VOIPCfg_SetCodec");

      return builder.getForm();
    }
    
    private String getLanguage() {
      // Default locale language upper-cased, e.g. "en" becomes "EN".
      return Locale.getDefault().getLanguage().toUpperCase();
    }
    
    private String getRegion() {
      String res = XMLConfiguration.getInstallSettings().get("installSettings/region");
      // Falls back to "US" when the install setting is missing or empty.
      if (res == null || res.length() == 0) { res = "US"; }
      return res;
    }
    
    @Override
    public void commit() {
      // Works on a copy, so setting it back below hands the model a new list value rather than
      // changing the current one in place.
      List<Object> codecs = new ArrayList<>((List<?>)getValue("codecs"));
      Object prefCodec = getValue(PREFERED_CODEC_PROP);
      // Example: codecs [A, B, C] with preferred C become [C, A, B]; if the preferred value is not
      // in the list (or is null), remove returns false and the order is left unchanged.
      if (codecs.remove(prefCodec)) {
        codecs.add(0, prefCodec);
      }
      getValueModel("codecs").setValue(codecs);
      // Runs after the reordered list is set, so the commit carries the new order.
      super.commit();
    }

    
    /**
     * Serves as the combo's filter, notifies its observers whenever the codec list changes, and
     * keeps the preferred value inside the list.
     */
    private class PreferedCodecFilter extends Observable implements Constraint, PropertyChangeListener {
      
      private final ValueModel preferedCodecVM;
      private final ValueModel codecListVM;
      
      public PreferedCodecFilter(FormModel formModel) {
        this.preferedCodecVM = formModel.getValueModel(PREFERED_CODEC_PROP);
        this.codecListVM = formModel.getValueModel("codecs");
        codecListVM.addValueChangeListener(this);
      }
      
      @Override
      public boolean test(Object argument) {
        List<?> list = (List<?>)codecListVM.getValue();
        for(Object obj : list) {
          if (obj.equals(argument)) {
            return true;
          }
        }
        return false;
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Observers are told first, then the preferred value is corrected.
        setChanged();
        notifyObservers();
        
        List<?> list = (List<?>)codecListVM.getValue();
        Object obj = preferedCodecVM.getValue();

        // If the preferred codec was unchecked, the first remaining codec takes its place; with an
        // empty list the old value is left as it is.
        if (list.contains(obj) == false && list.size() > 0) {
          preferedCodecVM.setValue(list.get(0));
        }
      }
    }
    
    
  }
  
}
