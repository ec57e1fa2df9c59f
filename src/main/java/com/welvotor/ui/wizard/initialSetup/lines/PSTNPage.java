/*
 * Wizard page that lists PSTN lines from the configuration database in a table and lets the user
 * enter a number for each. Before the form is built, preCreateForm activates the first dist entry
 * of every PSTN, and the table's number column edits that entry. The inner form binds the
 * database's allPSTNs property to a JTable, the helper adds a digit limit and an overlay border to
 * the number cell, and the refresh command reloads connection state on the PSTN child form models.
 * Next commits the edits, and the page is skipped unless PSTN setup was chosen earlier in the
 * wizard.
 */
package com.welvotor.ui.wizard.initialSetup.lines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.PSTN;
import com.welvotor.ui.binding.TableBindingHelper;
import com.welvotor.ui.component.border.MessageOverlayBorder;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class PSTNPage extends PhoenixWizardPage
{
  private final ConfigurationDb db;
  
  public PSTNPage(ConfigurationDb db)
  {
    super("PSTNPage");
    this.db = db;
  }

  /**
   * Shown only when the wizard context holds Boolean.TRUE under LinesPage.CONFIG_PSTNS; a missing
   * (null) or false value skips the page, and otherwise the base class decides.
   */
  public boolean isSkipPage()
  {
    Boolean configPstns = (Boolean) getWizardContextValue(LinesPage.CONFIG_PSTNS);
    if(configPstns != null && configPstns) return super.isSkipPage();
    else return true;
  }

  protected void preCreateForm()
  {
    List<PSTN> l = this.db.getAllPSTNs();
    for(PSTN pstn : l)
    {
      // Assumes every PSTN has at least one dist entry; get(0) throws IndexOutOfBoundsException on
      // an empty list.
      pstn.getDist().get(0).setActive(true);
    }
  }
  
  protected ValidatingFormModel createFormModel() {
    // The database itself is the form object, so the table binding below reads its allPSTNs
    // property.
    return FormModelHelper.createFormModel(db, getId());
  }

  protected Form createForm()
  {
    return new ListPSTNForm(getFormModel());
  }

  public void onNext()
  {
    commit();
  }
  
  private class ListPSTNForm extends PhoenixForm
  {
    /**
     * Field initializers run after super(formModel), so getFormModel() already returns the page's
     * model here.
     */
    private final ReloadIsConnectedCommand reloadCommand = new ReloadIsConnectedCommand(getFormModel());
    
    public ListPSTNForm(FormModel formModel)
    {
      super(formModel);
    }
    
    protected JComponent createFormControl()
    {
      ComponentFactory componentFactory = getComponentFactory();
      BindingFactory bindingFactory = getBindingFactory();
      
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0, fill");
      builder.add(componentFactory.createLabel(getId()+".info"),"spanx");
      builder.row();
      // The three arrays are index-aligned with the columns: only dist[0].number, at index 3, is
      // editable, and that same index is the maximized column.
      String[] list = new String[] {"boxId","pstnId","isConnected","dist[0].number"};
      Boolean[] edit = new Boolean[] {false,false,false,true};
      Integer[] maxCols = new Integer[] {3};
      
      Map<String, Object> context = new HashMap<String, Object>();
      context.put("COLUMNS_PROP", list);
      // Rows whose supported property is not Boolean.TRUE are left out of the table.
      context.put("FILTER_PROP", new PropertyEqualsConstraint("supported", Boolean.TRUE));
      context.put("EDITABLE_PROP", edit);
      context.put("MAXIMIZED_COLS_PROP", maxCols);
      context.put("TABLE_BINDING_HELPER_PROP", new PSTNTableBindingHelper());
      // No selection property is bound, so selecting a row changes no form value.
      context.put("SELECTED_PROP", null);

      Binding binding = bindingFactory.createBinding(JTable.class, "allPSTNs", context);
      
      builder.addSingleInScrollPane(binding, "spanx, grow");
      builder.row();
      getCommandConfigurer().configure(reloadCommand);
      builder.add(reloadCommand.createButton(),"right, spanx, wmin button");
      
      return builder.getForm();
    }
  }
  
  private static class PSTNTableBindingHelper extends TableBindingHelper
  {
    private final Border NO_NUMBER_BORDER = new MessageOverlayBorder("<Enter Number>");
    
    public PSTNTableBindingHelper()
    {
      
    }
    
    public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory, String fieldName)
    {
      
      Binding binding = super.createColumnBinding(formModel, bindingFactory, fieldName);
      // Only the number column is changed: it accepts at most 24 digits and gets a compound border
      // with the control's own border outside and the placeholder overlay inside.
      if("dist[0].number".equals(fieldName))
      {
        JComponent component = (JComponent) binding.getControl();
        new LimitedDigitTextComponentFilter(24).applyFilter(component);
        Border border = new CompoundBorder(component.getBorder(), NO_NUMBER_BORDER);
        component.setBorder(border);
      }
      return binding;
    }
  }
  
  private static class ReloadIsConnectedCommand extends ActionCommand
  {
    private final HierarchicalFormModel formModel;
    
    private ReloadIsConnectedCommand(HierarchicalFormModel formModel)
    {
      super("Button_Refresh");
      this.formModel = formModel;
    }

    protected void doExecuteCommand()
    {
      // Children whose form object is not a PSTN are skipped.
      for(FormModel childFormModel : this.formModel.getChildren())
      {
        Object obj = childFormModel.getFormObject();
        if(obj instanceof PSTN)
        {
          ((PSTN) obj).reloadIsConnected();
        }
      }
    }
  }
}
