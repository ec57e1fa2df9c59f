/*
 * Wizard page for the connection settings of the second VoIP service provider, offering a combo
 * box of built-in provider defaults plus a manual entry. createFormModel picks the default
 * matching the provider's current name and adds the list and the selection as extra value models;
 * postCreateForm marks the provider active and then applies any defaults the user picks. Proxy
 * must not be empty, and the page is skipped unless VoIP setup was chosen.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;
import com.welvotor.util.serviceProviders.ServiceProviderInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class VoIPServiceProviderPage extends PhoenixWizardPage
{
  private final ConfigurationDb db;

  public VoIPServiceProviderPage(ConfigurationDb db)
  {
    super("VoIPServiceProviderPage");
    this.db = db;
  }

  public boolean isSkipPage()
  {
    Boolean configVoIP = (Boolean) getWizardContextValue(LinesPage.CONFIG_VOIP);
    if(configVoIP != null && configVoIP) return super.isSkipPage();
    else return true;
  }
  
  /**
   * Skip requests are handled the same way as on VoIPNumbersPage: showing is always allowed, and
   * skipping is dropped while isSkipPage() is true.
   */
  public void setSkipPage(boolean b)
  {
    if(!b || !isSkipPage()) super.setSkipPage(b);
  }

  public void onNext()
  {
    commit();
  }

  @SuppressWarnings("unchecked")
  protected ValidatingFormModel createFormModel()
  {
    List<VoIPServiceProvider> list = this.db.getVoIPSys().getSp();
    // Index 1 is the same provider VoIPNumbersPage edits; the list needs at least two entries.
    VoIPServiceProvider s = list.get(1);
    ValidatingFormModel formModel = FormModelHelper.createFormModel(s, getId());
    
    String name = s.getProviderName();
    
    ServiceProviderInfo selectedDefaults = null;
    List<ServiceProviderInfo> allDefaults = ServiceProviderInfo.getServiceProviderDefaults();
    // Iterates with an explicit Iterator because removing through the list during a for-each loop
    // would throw ConcurrentModificationException; the returned list must therefore allow removal.
    for(Iterator<ServiceProviderInfo> iter = allDefaults.iterator(); iter.hasNext(); )
    {
      ServiceProviderInfo info = iter.next();
      // One provider, matched case-insensitively, is dropped from the choices; the preselected
      // default needs an exact, case-sensitive name match, else it stays null and the manual entry
      // is selected.
      if("Cbeyond".equalsIgnoreCase(info.getName())) iter.remove();
      else if(info.getName().equals(name)) selectedDefaults = info;
    }
    // null entry stands for manual configuration
    allDefaults.add(null);
    
    FormHelper.addValueModelToFormModel(formModel, "selectedDefault", selectedDefaults);
    FormHelper.addValueModelToFormModel(formModel, "allDefaults", allDefaults);
    return formModel;
  }

  protected Form createForm()
  {
    return new VoIPServiceProviderForm(getFormModel());
  }
  
  protected void postCreateForm()
  {
    FormModel formModel = getForm().getFormModel();
    // The provider is marked active as soon as the form exists.
    formModel.getValueModel("active").setValue(true);
    // The listener is attached after the initial preselection, so building the page does not
    // overwrite the provider's current values; choosing the manual (null) entry later keeps
    // whatever values are present.
    formModel.getValueModel("selectedDefault").addValueChangeListener(new PropertyChangeListener()
    {
      
      public void propertyChange(PropertyChangeEvent evt)
      {
        Object defaults = evt.getNewValue();
        if(defaults != null)
        {
          VoIPServiceProvider sp = (VoIPServiceProvider) getFormModel().getFormObject();
          sp.applyValues((ServiceProviderInfo) defaults);
        }
      }
    });
  }

  private class VoIPServiceProviderForm extends PhoenixForm
  {
    public VoIPServiceProviderForm(FormModel formModel)
    {
      super(formModel);
      addValidation(new NotEmptyConstraint("proxy"));
    }

    protected JComponent createFormControl()
    {
      ComponentFactory componentFactory = getComponentFactory();
      BindingFactory bindingFactory = getBindingFactory();

      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, ins 0");
      builder.add(componentFactory.createLabel(getId() + ".info"), "spanx");
      builder.row();
      
      Map<String, Object> context = new HashMap<String, Object>();
      context.put("selectableItems", getValue("allDefaults"));
      context.put("renderer", new DefaultsRenderer());
      Binding binding = bindingFactory.createBinding(JComboBox.class, "selectedDefault", context);
      builder.add(binding);
      builder.row();
      
      // Each property gets a right-aligned label; hidemode 3 lets hidden components take no space,
      // and sgx 1 gives the fields one width.
      builder.add("providerName", "right, hidemode 3","sgx 1, hidemode 3");
      builder.row();
      builder.add("registrar", "right, hidemode 3","sgx 1, hidemode 3");
      builder.row();
      builder.add("proxy", "right, hidemode 3","sgx 1, hidemode 3");
      builder.row();
      builder.add("realm", "right, hidemode 3","sgx 1, hidemode 3");
      
      return builder.getForm();
    }
  }
  
  private static class DefaultsRenderer extends TranslatedListRenderer
  {
    protected String getTextValue(Object value)
    {
      // The null entry is shown with the translated text for the spdefaults.manual key; other
      // entries show their provider name.
      if(value == null) return super.getTextValue("spdefaults.manual");
      else return ((ServiceProviderInfo) value).getName();
    }
  }
}
