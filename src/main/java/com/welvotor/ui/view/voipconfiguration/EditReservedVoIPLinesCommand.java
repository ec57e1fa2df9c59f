/*
 * Opens a dialog for reserving VoIP trunks for each service provider and for external lines. The
 * command first totals the trunks of active boxes and counts the providers, then passes both to
 * the form. The form adds three properties of its own: a fixed total, a reserved sum, and an
 * available value equal to total minus reserved. Each of these is a ValueHolder that recomputes
 * when its inputs change. Each reservation combo offers 0 up to available plus its own current
 * value, and red labels and warnings appear when no shared lines are left.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

public class EditReservedVoIPLinesCommand extends PhoenixCommand {

  public EditReservedVoIPLinesCommand() {
    super("Button_ReserveVoIPLines");
  }

  @Override
  protected void doExecuteCommand() {
    final ConfigurationDb db = getDb();
   
    // get the max number of VoIP trunks that we have to work with
    int count = 0;
    // Only active boxes count; e.g. active boxes with 4 and 8 trunks plus an inactive one with 6
    // give 12.
    for(Box box : db.getBox()) {
      if (box.isActive()) { count += box.getVoIPTrunks(); }
    }
    // Copied into final locals so the anonymous dialog below can use them.
    final int totalVoIPTrunks = count;
    final int serviceProviderCount = db.getVoIPSys().getSp().size();
    
    new LoadingDialog("reservedLinesDialog.title", 550, 380) {
      @Override
      protected ValidatingFormModel createFormModel() {
        // Form model over the whole configuration database, with id "reservedLinesDialog".
        return FormModelHelper.createFormModel(db, "reservedLinesDialog");
      }

      @Override
      protected Form createForm() {
        return new EditReservedVoIPLinesForm(getFormModel(), serviceProviderCount, totalVoIPTrunks);
      }
 
      
    }.showDialog();
    
  }
  
  
  private static class EditReservedVoIPLinesForm extends PhoenixForm {

    
    /**
     * Property names that exist only in this form's model; they have no fields on the database
     * object.
     */
    private static final String TOTAL_PROP = "TOTAL_PROP";
    private static final String AVAIL_PROP = "AVAIL_PROP";
    private static final String RSVD_PROP = "RSVD_PROP";
    
    private final int serviceProviderCount;
    
    public EditReservedVoIPLinesForm(ConfigurableFormModel formModel, int serviceProviderCount, int totalVoIPTrunks) {
      super(formModel);
      this.serviceProviderCount = serviceProviderCount;
            
      // The total is fixed for the dialog's lifetime; it is not recomputed from the boxes.
      ValueModel totalVM = new ValueHolder(totalVoIPTrunks);
      FormHelper.addValueModelToFormModel(formModel, TOTAL_PROP, totalVM, Integer.class);
      
      // Registration order matters: AvailableValueModel reads TOTAL_PROP and RSVD_PROP in its
      // constructor, so both must already be in the model.
      ValueModel reservedVM = new ReservedValueModel(formModel, serviceProviderCount);
      FormHelper.addValueModelToFormModel(formModel, RSVD_PROP, reservedVM, Integer.class);
      
      ValueModel availableVM = new AvailableValueModel(formModel);
      FormHelper.addValueModelToFormModel(formModel, AVAIL_PROP, availableVM, Integer.class);
      
      // disable the lines combo boxes when a sip is disabled 
      for(int i = 0; i < serviceProviderCount; i++) {
        String prefix = "voIPSys.sp[" + i + "].";
        // Each provider's reservation field gets a disable rule tied to the provider's active
        // value being FALSE.
        addDisableRule(prefix + "reservedLines", prefix + "active", Boolean.FALSE);
      }
    }
    
    @Override
    protected JComponent createFormControl() {
      ComponentFactory componentFactory = getComponentFactory();
      BindingFactory bindingFactory = getBindingFactory();
      
      // Three columns, with the middle one growing to take the extra width.
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gapy 10", "", "[][grow][]");
      
      
      builder.add(componentFactory.createLabel("reservedLinesDialog.label"), "spanx");
      builder.row();
      
      // this contains inner controls
      builder.add(createReservationControl(), "grow, spanx");

      // now add total lines
      builder.row();
      
      builder.add(builder.createLabelFor("availableVoIPTrunks"), "align right");
      Binding binding = bindingFactory.createBinding(JLabel.class, TOTAL_PROP);
      builder.addSingle(binding);
      
      
      builder.row();

      // The shared-lines label and its value turn red while the available count is zero.
      SetRedListener redListener = new SetRedListener(getFormModel(), AVAIL_PROP);
      
      JComponent comp = builder.createLabelFor("sharedLines");
      redListener.addComponent(comp);
      builder.add(comp, "align right");

      binding = bindingFactory.createBinding(JLabel.class, AVAIL_PROP);
      comp = binding.getControl();
      redListener.addComponent(comp);
      builder.add(comp);
      
      builder.row();
      
      builder.add(builder.createLabelFor("reservedLines"), "align right");
      binding = bindingFactory.createBinding(JLabel.class, RSVD_PROP);
      builder.addSingle(binding);
      
      builder.row();
      
      return builder.getForm();
      
    }
    
    private JComponent createReservationControl() {
      ComponentFactory componentFactory = getComponentFactory();
      BindingFactory bindingFactory = getBindingFactory();
      
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "filly, gapy 10" );
      
      // deal with external lines
      JLabel label = builder.createLabelFor("reservedExternalLines");
      builder.add(label, builder.getDefaultLabelContraints());

      // External lines come first, using the same combo-plus-warning pattern as each provider row
      // below.
      String property = "voIPSys.tsReservedExternalLines";
      
      Map<String, Object> context = new HashMap<>();
      ValueModel availableListVM = new AvailableListValueModel(getFormModel(), property);
      context.put("selectableItems", availableListVM);
      context.put("renderer", new ReservedListRenderer());
      Binding binding = bindingFactory.createBinding(JComboBox.class, property, context);
      builder.addSingle(binding, "wmin 85, sg LINES");
      
      JLabel warningLabel = new WarningLabel(getFormModel(), property);
      builder.add(warningLabel, "gapbefore 10");
      
      builder.row();

      
      // now for each SIP line
      for(int i = 0; i < serviceProviderCount; i++) {
        // The first provider gets a fixed label; later ones are labelled with their resolved
        // message name.
        if (i == 0) {
          label = componentFactory.createLabel("reservedLines[0].label"); //$NON-NLS-1$
          builder.add(label, builder.getDefaultLabelContraints());
        }
        else {
          property = ("voIPSys.sp[" + i + "]");
          // Each provider object is expected to implement MessageSourceResolvable, since it is
          // cast to that type and resolved through the messages.
          MessageSourceResolvable sp = (MessageSourceResolvable)getValue(property);
          String name = getMessages().getMessage(sp);
          label = componentFactory.createLabel("reservedLines.calls.label", new Object[] { name }); //$NON-NLS-1$
          builder.add(label, builder.getDefaultLabelContraints());
        }
        property = "voIPSys.sp[" + i + "].reservedLines";
        
        context = new HashMap<>();
        availableListVM = new AvailableListValueModel(getFormModel(), property);
        context.put("selectableItems", availableListVM);
        context.put("renderer", new ReservedListRenderer());
        binding = bindingFactory.createBinding(JComboBox.class, property, context);
        builder.addSingle(binding, "wmin 85, sg LINES");

        warningLabel = new WarningLabel(getFormModel(), property);
        builder.add(warningLabel, "gapbefore 10");
        
        builder.row();
      }
      
      builder.addHelpBorder("reservedLinesDialog.title", "Help_VOIPCfg_RsrvLines");
      
      return builder.getForm();
    }
    
    
    private static class ReservedValueModel extends ValueHolder implements PropertyChangeListener {

      private final ValueModel[] spReservedVMs;
      public ReservedValueModel(FormModel formModel, int spCount) {
        
        // One slot per provider plus one for external lines; after the loop, index equals spCount,
        // which is that last slot.
        spReservedVMs = new ValueModel[spCount + 1];
        
        int index;
        for(index = 0; index < spCount; index++) {
          String property = "voIPSys.sp[" + index + "].reservedLines";
          spReservedVMs[index] = formModel.getValueModel(property);
          spReservedVMs[index].addValueChangeListener(this);
        }

        // add external lines
        spReservedVMs[index] = formModel.getValueModel("voIPSys.tsReservedExternalLines");
        spReservedVMs[index].addValueChangeListener(this);
        
        // Computes the initial sum; each reservation value must be a non-null Integer, since it is
        // unboxed into the sum.
        propertyChange(null);
      }
      
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Example: providers reserving 2 and 3, plus 1 external line, give 6.
        int reservedCount = 0;
        for(ValueModel reservedVM : spReservedVMs) {
          Integer reserved = (Integer)reservedVM.getValue();
          reservedCount += reserved;
        }
        setValue(reservedCount);        
      }
    }
    
    private static class AvailableValueModel extends ValueHolder implements PropertyChangeListener {
      
      private final ValueModel totalVM; 
      private final ValueModel reservedVM;
      
      public AvailableValueModel(FormModel formModel) {
        this.totalVM = formModel.getValueModel(TOTAL_PROP);
        totalVM.addValueChangeListener(this);
        
        this.reservedVM = formModel.getValueModel(RSVD_PROP);
        reservedVM.addValueChangeListener(this);
        
        propertyChange(null);
      }
      
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        Integer total = (Integer)totalVM.getValue();
        Integer reservedCount = (Integer)reservedVM.getValue();
        // Example: total 12 and reserved 6 give 6; the result goes negative when reservations
        // exceed the total.
        setValue(total - reservedCount);
      }
    }
    
    private static class AvailableListValueModel extends ValueHolder implements PropertyChangeListener {
      
      private final ValueModel availableVM;
      private final ValueModel spReservedVM;
      
      public AvailableListValueModel(FormModel formModel, String spReservedProp) {
        this.availableVM = formModel.getValueModel(AVAIL_PROP);
        availableVM.addValueChangeListener(this);

        this.spReservedVM = formModel.getValueModel(spReservedProp);
        spReservedVM.addValueChangeListener(this);
        
        propertyChange(null);
      }
      
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        Integer available = (Integer)availableVM.getValue();
        Integer reserved = (Integer)spReservedVM.getValue();
        
        // A negative or missing available count is treated as 0, and a missing reservation as 0.
        if (available == null || available < 0) { available = 0; }
        if (reserved == null) { reserved = 0; }

        // The field's own current reservation is added back, because available already excludes
        // it. Example: available 2 and this field at 3 give options 0 to 5, so choosing 5 uses
        // exactly the 2 remaining trunks.
        int count = available + reserved;
        
        // count + 1 entries, because 0 is also a choice.
        Integer[] list = new Integer[count + 1];
        for(int i = 0; i < list.length; i++) {
          list[i] = i;
        }
        
        setValue(list);
      }
    }

    private class ReservedListRenderer extends TextValueListRenderer {

      @Override
      protected String getTextValue(Object value) {
        Integer intVal = (Integer)value;
        String text;
        // Zero is shown with the shared-lines message instead of the digit.
        if (0 == intVal) {  text = getMessage("reservedLines.shared.label"); }
        else { text = intVal.toString(); }
        return text;
      }
      
    }
    
    /**
     * Colors its components red only while every watched value equals zero; otherwise it sets a
     * null foreground, so in Swing the component takes its parent's color.
     */
    private static class SetRedListener implements PropertyChangeListener {
      
      private final static Integer ZERO = 0;
      private final ValueModel[] valueModels;
      private final List<Component> comps = new ArrayList<>();

      public SetRedListener(FormModel formModel, String... properties) {
        this.valueModels = new ValueModel[properties.length];
        for(int i = 0; i < properties.length; i++) {
          valueModels[i] = formModel.getValueModel(properties[i]);
          valueModels[i].addValueChangeListener(this);
        }
        
        propertyChange(null);
      }
      
      public void addComponent(Component component) {
        this.comps.add(component);
        // Recomputes right away, so a newly added component gets the current color.
        propertyChange(null);
      }
      
      public void propertyChange(PropertyChangeEvent evt) {
        Color fgColor = Color.RED;
        for(ValueModel vm : valueModels) {
          // A null value does not equal ZERO, so it clears the red color.
          if (ZERO.equals(vm.getValue()) == false) {
            fgColor = null;
            break;
          }
        }
        
        for(Component comp : comps) {
          comp.setForeground(fgColor);
        }
        
      }
    }

    /**
     * A red warning that is visible only while its field is enabled and both the available count
     * and this field's reservation are zero.
     */
    private class WarningLabel extends JLabel implements PropertyChangeListener {
      
      private FieldMetadata metadata;
      private ValueModel reservedVM;
      private ValueModel availableVM;
      
      public WarningLabel(FormModel formModel, String reservedProp) {
        this.metadata = formModel.getFieldMetadata(reservedProp);
        
        this.availableVM = formModel.getValueModel(AVAIL_PROP);
        availableVM.addValueChangeListener(this);
        
        this.reservedVM = formModel.getValueModel(reservedProp);
        reservedVM.addValueChangeListener(this);
        
        // Visibility is set from the current values first; the text and color are fixed and never
        // change afterwards.
        propertyChange(null);
        
        this.setText(getMessage("reservedLinesDialog.noLinesWarning"));
        this.setForeground(Color.RED);
        this.setOpaque(false);
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt) {
       
        // When the field's metadata reports it as disabled, the warning stays hidden whatever the
        // values are.
        if (metadata.isEnabled()) {
          Integer available = (Integer)availableVM.getValue();
          Integer reserved = (Integer)reservedVM.getValue();
          
          if (available.intValue() == 0 && reserved.intValue() == 0) {
            this.setVisible(true);
          }
          else {
            this.setVisible(false);
          }
        }
        else {
          this.setVisible(false);
        }
      }
      
    }
    
    
    
    
  }
  
  
  
  
}
