/*
 * Wizard page listing the VoIP numbers that belong to the second VoIP service provider, with
 * buttons to add, edit or disable them. Add and edit both route to the page registered as
 * AddVoIPNumberPage: they pass the number to edit, or null for a new one, through the wizard
 * context under EDIT_VOIP_NUM_KEY, point that page's next and previous links back here, step
 * forward, then clear this page's next link. The selectedVoIPNum value model holds the table
 * selection, and a listener on it enables edit and remove only while a row is selected. The table
 * filter keeps numbers that are target-active and bound to this page's provider.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.wizard.WizardPage;

public class VoIPNumbersPage extends PhoenixWizardPage
{
  public static final String EDIT_VOIP_NUM_KEY = "EDIT_VOIP_NUM_KEY";
  /**
   * Holds a reference to the page, since inside the anonymous commands below this names the
   * command.
   */
  private WizardPage thisPage = this;
  private final ConfigurationDb db;

  
  private final ActionCommand addCommand = new ActionCommand("Button_AddAnotherVoIPNumber")
  {
    protected void doExecuteCommand()
    {
      // Clearing the key means the add page receives no number to edit.
      setWizardContextValue(EDIT_VOIP_NUM_KEY, null);
      PhoenixWizardPage addPage = ((PhoenixWizardPage) getWizard().getPage("AddVoIPNumberPage"));
      setNextPage(addPage);
      // Both links point back here, so leaving the add page in either direction returns to this
      // list.
      addPage.setNextPage(thisPage);
      addPage.setPreviousPage(thisPage);
      ((PhoenixWizard) getWizard()).onNext();
      // Resets the next link after stepping, so a plain Next later does not reopen the add page.
      setNextPage(null);
    }
  };
  
  private final ActionCommand editCommand = new ActionCommand("Button_Edit")
  {
    protected void doExecuteCommand()
    {
      PhoenixWizardPage addPage = ((PhoenixWizardPage) getWizard().getPage("AddVoIPNumberPage"));
      VoIPNumber voIPNum = (VoIPNumber) getFormModel().getValueModel("selectedVoIPNum").getValue();
      if(voIPNum != null)
      {
        setWizardContextValue(EDIT_VOIP_NUM_KEY, voIPNum);
        setNextPage(addPage);
        addPage.setNextPage(thisPage);
        addPage.setPreviousPage(thisPage);
        ((PhoenixWizard) getWizard()).onNext();
        setNextPage(null);
      }
    }
  };
  
  private final ActionCommand removeCommand = new ActionCommand("Button_Remove")
  {
    protected void doExecuteCommand()
    {
      VoIPNumber voIPNum = (VoIPNumber) getFormModel().getValueModel("selectedVoIPNum").getValue();
      // The number is marked disabled rather than removed from the database's list.
      if(voIPNum != null) voIPNum.setEnabled(false);
    }
  };
  
  private final PropertyChangeListener selectionListener = new PropertyChangeListener()
  {
    
    public void propertyChange(PropertyChangeEvent evt)
    {
      // The event is not used; the state is always recomputed from the current value of
      // selectedVoIPNum.
      Object selection = getFormModel().getValueModel("selectedVoIPNum").getValue();
      if(selection == null)
      {
        removeCommand.setEnabled(false);
        editCommand.setEnabled(false);
      }
      else
      {
        removeCommand.setEnabled(true);
        editCommand.setEnabled(true);
      }
    }
  };
  
  public VoIPNumbersPage(ConfigurationDb db)
  {
    super("VoIPNumbersPage");
    this.db = db;
    // Calling the listener with a null event sets the initial enabled state of edit and remove.
    this.selectionListener.propertyChange(null);
  }
  
  public boolean isSkipPage()
  {
    // Skipped unless the wizard context holds Boolean.TRUE under LinesPage.CONFIG_VOIP; null
    // counts as not chosen.
    Boolean configVoIP = (Boolean) getWizardContextValue(LinesPage.CONFIG_VOIP);
    if(configVoIP != null && configVoIP) return super.isSkipPage();
    else return true;
  }
  
  public void setSkipPage(boolean b)
  {
    // A request to show the page (false) always goes through. A request to skip it (true) is
    // dropped while isSkipPage() reports true, that is, while VoIP is not chosen or the page is
    // already skipped.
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
    // Uses the provider at index 1, so the list must hold at least two entries or get throws
    // IndexOutOfBoundsException; VoIPServiceProviderPage uses the same index, so both pages edit
    // one provider.
    VoIPServiceProvider s = list.get(1);
    ValidatingFormModel formModel = FormModelHelper.createFormModel(s, getId());
    // Adds two value models beside the provider's own properties: the database's full number list
    // for the table, and a VoIPNumber-typed holder the table writes its selection into.
    FormHelper.addValueModelToFormModel(formModel, "allVoIPNumbers", db.getAllVoIPNumbers());
    FormHelper.addValueModelToFormModel(formModel, "selectedVoIPNum", VoIPNumber.class);
    formModel.getValueModel("selectedVoIPNum").addValueChangeListener(selectionListener);
    return formModel;
  }

  protected Form createForm()
  {
    return new VoIPServiceProviderForm(getFormModel());
  }

  private class VoIPServiceProviderForm extends PhoenixForm
  {
    public VoIPServiceProviderForm(FormModel formModel)
    {
      super(formModel);
    }

    protected JComponent createFormControl()
    {
      getCommandConfigurer().configure(addCommand);
      getCommandConfigurer().configure(editCommand);
      getCommandConfigurer().configure(removeCommand);
      
      ComponentFactory componentFactory = getComponentFactory();
      BindingFactory bindingFactory = getBindingFactory();

      // Three columns with the middle one growing: the table spans the first two and the stacked
      // buttons take the third.
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gapy 10, ins 0", "[][grow][]", "[][grow]");
      builder.add(componentFactory.createLabel(getId() + ".info"), "spanx");
      builder.row();
      
      {
        String[] list = new String[] {"digits", "username", "password"};
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("COLUMNS_PROP", list);
        context.put("FILTER_PROP", new VoIPNumberFilter(getFormObject()));
        context.put("EDITABLE_PROP", false);
        context.put("SELECTED_PROP", "selectedVoIPNum");
        Binding binding = bindingFactory.createBinding(JTable.class, "allVoIPNumbers", context);
        builder.addSingleInScrollPane(binding,"grow, spanx 2");
      }
      
      AbstractButton button = addCommand.createButton();
      // Each button shows only an icon; its label text moves into the tooltip.
      button.setToolTipText(button.getText());
      button.setText(null);
      button.setIcon(new ImageIcon(getClass().getResource("/images/icons/add.png")));
      // split 3 with flowy stacks the three buttons in one cell at the top, and sg btn gives them
      // one size.
      builder.add(button, "split 3, flowy, top, pushy, sg btn");
      
      button = editCommand.createButton();
      button.setToolTipText(button.getText());
      button.setText(null);
      button.setIcon(new ImageIcon(getClass().getResource("/images/icons/edit.png")));
      builder.add(button, "sg btn");
      button = removeCommand.createButton();
      button.setToolTipText(button.getText());
      button.setText(null);
      button.setIcon(new ImageIcon(getClass().getResource("/images/icons/remove.png")));
      builder.add(button, "sg btn");
      
      return builder.getForm();
    }
  }
  
  private static class VoIPNumberFilter extends ObservablePropertyEqualsConstraint
  {
    private final Object serviceProvider;
    
    public VoIPNumberFilter(Object serviceProvider)
    {
      // The base constraint checks that targetActive equals Boolean.TRUE.
      super("targetActive", Boolean.TRUE);
      this.serviceProvider = serviceProvider;
    }

    protected boolean test(PropertyAccessStrategy propAccess)
    {
      Object domainObj = propAccess.getDomainObject();
      // The listener is removed before being added so that testing the same row again does not
      // register it twice; a change to a number's serviceProvider then reaches this filter.
      if(domainObj instanceof PropertyChangePublisher)
      {
        ((PropertyChangePublisher) domainObj).removePropertyChangeListener("serviceProvider", this);
        ((PropertyChangePublisher) domainObj).addPropertyChangeListener("serviceProvider", this);
      }
      
      if(super.test(propAccess))
      {
        VoIPServiceProvider provider = (VoIPServiceProvider) propAccess.getPropertyValue("serviceProvider");
        // Compared with equals on the page's provider, which must not be null.
        return this.serviceProvider.equals(provider);
      }
      return false;
    }
  }
}
