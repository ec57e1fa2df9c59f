/*
 * Shows a table of SIP registrations loaded through the "registrationLoader" bean, with a combo
 * box under it that filters rows by service provider. The dialog and its inner form share one
 * RegisteredEntriesHolder. The loader fills its sipRegistrations list, which getModelObject hands
 * out. postLoad fills its serviceProviders list. The form binds the table to sipRegistrations and
 * copies serviceProviders into the combo when its control is built. A row filter reads the combo's
 * current selection, and selecting an item re-runs the filter. Refresh calls the inherited reload.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.common.ui.PropertiesTableCellRenderer;
import com.welvotor.phoenix.common.ui.binding.TableBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class RegisteredEntriesDialog extends LoadableApplicationDialog<List<SIPRegistration>>
{


   /**
    * Sentinel item placed first in the filter combo. When it is the selected item, the row filter
    * accepts every row. It is compared with equals, so it can never match a ServiceProviderEnum.
    */
   private static final String SP_ALL = "SP_ALL";

   /**
    * Form object and model source at once. Both lists are final and filled in place, so the table
    * binding, the row filter and the loader all keep working on the same list objects.
    */
   private RegisteredEntriesHolder registeredEntriesHolder = new RegisteredEntriesHolder();

   /**
    * Assigned only in getLoader, so postLoad needs getLoader to have run before it.
    */
   private RegistrationLoader registrationLoader;


   private final ActionCommand refreshCommand = new ActionCommand("Button_Refresh")
   {

      @Override
      protected void doExecuteCommand()
      {
         reload();

      }
   };


   @Override
   protected void postLoad() throws Exception
   {

      // Fills the holder's provider list in place. The loader clears it first, so repeated loads
      // do not duplicate providers.
      registrationLoader.fetchActiveServiceProviders(registeredEntriesHolder
            .getServiceProviders());
   }


   public RegisteredEntriesDialog()
   {
      super(415,300);
      setTitle(getMessage("REGISTRATION_STATUS"));
   }


   @Override
   protected JComponent createForm()
   {
      return new FormBackedDialogPage(new RegisteredEntriesForm(registeredEntriesHolder))
            .getControl();
   }


   @Override
   protected Object[] getCommandGroupMembers()
   {
      return new Object[] {refreshCommand, getCancelCommand()};
   }


   @Override
   protected String getCancelCommandId()
   {
      return "Button_Close";
   }


   @Override
   protected AbstractModelLoader<List<SIPRegistration>> getLoader()
   {
      // The bean is looked up by name on every call. The cast fails with ClassCastException if the
      // bean is not a RegistrationLoader.
      registrationLoader = (RegistrationLoader) getApplicationContext()
            .getBean("registrationLoader");
      return registrationLoader;
   }


   @Override
   protected ChangeSetProvider getChangeSetProvider()
   {
      return null;
   }


   @Override
   protected List<SIPRegistration> getModelObject()
   {
      return registeredEntriesHolder.getSipRegistrations();
   }

   /**
    * Exposes its lists through getters so the form's "sipRegistrations" property path can reach
    * them.
    */
   private class RegisteredEntriesHolder
   {
      private final List<ServiceProviderEnum> serviceProviders = new ArrayList<ServiceProviderEnum>();
      private final List<SIPRegistration> sipRegistrations = new ArrayList<SIPRegistration>();


      public List<ServiceProviderEnum> getServiceProviders()
      {
         return serviceProviders;
      }


      public List<SIPRegistration> getSipRegistrations()
      {
         return sipRegistrations;
      }

   }

   private class RegisteredEntriesForm extends AbstractPhoenixForm
   {
      public RegisteredEntriesForm(Object formObject)
      {
         super(formObject);
      }


      @Override
      protected JComponent createFormControl()
      {
         MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill");

         // Trims the value, then strips one or two leading minus signs. For example "--123"
         // becomes "123", " -45 " becomes "45", and "---7" becomes "-7". A null value stays null.
         TableCellRenderer digitsRenderer = new DefaultTableCellRenderer()
         {

            @Override
            protected void setValue(Object value)
            {
               String textValue = (null == value) ? null : value.toString().trim();

               if (null != textValue)
               {
                  //
                  // get rid of leading minus signs in digits
                  //
                  if (textValue.startsWith("--"))
                  {
                     textValue = textValue.substring(2);
                  }
                  else
                     if (textValue.startsWith("-"))
                     {
                        textValue = textValue.substring(1);
                     }

               }
               super.setValue(textValue);
            }
         };


         // Each column reads one property path of a SIPRegistration. The renderer at the same
         // array index draws that column, and the Boolean array holds one flag per column.
         TableBinding binding = new TableBinding(getFormModel(), "sipRegistrations",
               new String[] {"client.digits", "status", "expires"},
               new TableCellRenderer[]
               {
                  //
                  // client
                  digitsRenderer,
                  //
                  // status
                  new PropertiesTableCellRenderer(),
                  //expires
                  new DefaultTableCellRenderer()
               },
               new Boolean[] {Boolean.FALSE, Boolean.FALSE, Boolean.FALSE});

         // Index 1 is the status column.
         binding.setMaximizedColumns(new Integer[] {1});

         // The cast relies on the TableBinding control being a JTable.
         final JTable table = (JTable) binding.getControl();

         // The sorter is created over the binding's table model. The row filter is attached to it
         // further down.
         final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
         table.setRowSorter(sorter);

         JScrollPane scroll = getComponentFactory().createScrollPane(table);

         scroll
               .setBorder(new CompoundBorder(FormHelper.createTitledBorderWithSpacing(
                     getMessage("REGISTRATION_STATUS")), scroll.getBorder()));
         builder.add(scroll, "growx, growy");
         builder.row();


         // Combo items are SP_ALL followed by the active providers in list order. For example,
         // providers [A, B] give [SP_ALL, A, B]. toArray copies them, so later changes to the
         // holder's list do not reach the combo.
         ArrayList<Object> filters = new ArrayList<Object>();
         filters.add(SP_ALL);
         filters.addAll(registeredEntriesHolder.getServiceProviders());


         final JComboBox filterCombo = new JComboBox(filters.toArray());
         filterCombo.setRenderer(new DisplayValueProviderListRenderer());
         builder.add(filterCombo, "center");



         RowFilter<TableModel, Object> filter = new RowFilter<TableModel, Object>()
         {

            @Override
            public boolean include(javax.swing.RowFilter.Entry<? extends TableModel, ? extends Object> entry)
            {
               // For a TableRowSorter, the entry identifier is the model row index as an Integer.
               // The lookup therefore assumes model rows line up one to one with the holder's
               // list.
               SIPRegistration regEntry = registeredEntriesHolder.getSipRegistrations().get(
                     (Integer) entry.getIdentifier());

               // The selection is read on every filter pass, so the filter keeps no state of its
               // own.
               if (SP_ALL.equals(filterCombo.getSelectedItem()))
               {
                  return true;
               }
               else
               {

                  // getServiceProvider reads through the client. The loader adds only entries that
                  // have a client, so loaded rows always have one.
                  return regEntry.getServiceProvider().equals(filterCombo.getSelectedItem());
               }

            }
         };

         sorter.setRowFilter(filter);

         filterCombo.addItemListener(new ItemListener()
         {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
               // A selection change fires DESELECTED for the old item and SELECTED for the new
               // one. Acting only on SELECTED re-filters once per change, and allRowsChanged makes
               // the sorter apply the filter again.
               if (ItemEvent.SELECTED == e.getStateChange())
               {
                  table.getRowSorter().allRowsChanged();
               }

            }
         });
         return builder.getForm();
      }

   }
}
