/*
 * Shows a three-column table of registrar entries (number, contact and expiry) backed by a list
 * the dialog owns. createForm fetches the list through tsRegistrationLoader before building the
 * table. The refresh command fetches into the same list and fires a data-changed event. The loader
 * field is set in getLoader, so that method must run before createForm or refresh. The anonymous
 * table model reads the list on every call, so it holds no copy.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.command.ActionCommand;

public class RegistrarDialog extends LoadableApplicationDialog<List<TSRegistration>>
{
   /**
    * Final and filled in place. The table model, getModelObject and fetchModel all work on this
    * one instance.
    */
   private final List<TSRegistration> registrations = new ArrayList<TSRegistration>();
   private JTable registrationTable;
   private TableModel registrationTableModel;
   private TSRegistrationLoader tsRegistrationLoader;


   public RegistrarDialog()
   {
      super(400, 300);
      setTitle(getMessage("REGISTRAR_ENTIES"));

   }

   

   @Override
   protected JComponent createForm()
   {
      // Loads synchronously while the form is built, using the loader that getLoader stored.
      fetchModel();

      JPanel form = getComponentFactory()
            .createPanel(new MigLayout("insets 0 0 0 0, wrap 1"));
      form.add(createTableScrollPane());
      return form;
   }


   @Override
   protected AbstractModelLoader<List<TSRegistration>> getLoader()
   {
      tsRegistrationLoader = (TSRegistrationLoader) getApplicationContext().getBean("tsRegistrationLoader");
      return tsRegistrationLoader;
   }


   @Override
   protected ActionCommand getCancelCommand()
   {
      ActionCommand cancel = super.getCancelCommand();
      // Relabels the inherited cancel command on each call.
      cancel.setLabel(getMessage("CLOSE"));
      return cancel;
   }



   @Override
   protected ChangeSetProvider getChangeSetProvider()
   {
      return null;
   }



   @Override
   protected Object[] getCommandGroupMembers()
   {
      // Each call builds a new refresh command.
      return new Object[] {getRefreshCommand(), getCancelCommand()};
   }



   @Override
   protected List<TSRegistration> getModelObject()
   {
      return registrations;
   }


   private void createTableModel()
   {
      // Fixed to three columns. Any other column index yields a null name and a null value.
      this.registrationTableModel = new AbstractTableModel()
      {
         @Override
         public int getColumnCount()
         {
            return 3;
         }


         @Override
         public String getColumnName(int column)
         {
            switch (column)
            {
               case 0 :
                  return getMessage("CLIENT");
               case 1 :
                  return getMessage("CONTACT");
               case 2 :
                  return getMessage("EXPIRES");

            }
            return null;
         }


         @Override
         public int getRowCount()
         {
            return registrations.size();
         }


         @Override
         public Object getValueAt(int rowIndex, int columnIndex)
         {
            switch (columnIndex)
            {

               case 0 :
                  // The number column shows the contact up to its first '@', not the client field.
                  return registrations.get(rowIndex).getNumber();

               case 1 :
                  // The contact string itself is passed to getMessage as a message key.
                  return getMessage(registrations.get(rowIndex).getContact());

               case 2 :
                  return registrations.get(rowIndex).getExpires();
            }
            return null;
         }

      };
   }


   private JScrollPane createTableScrollPane()
   {
      createTableModel();
      registrationTable = new JTable(registrationTableModel);


      JScrollPane tableScrollPane = getComponentFactory()
            .createScrollPane(registrationTable);
      tableScrollPane.setBorder(new TitledBorder(getMessage("REGISTRATION_STATUS")));
      return tableScrollPane;
   }


   /**
    * The list is cleared before loading. A TSDataAccessException is caught here, so createForm and
    * refresh carry on with whatever the list holds.
    */
   private void fetchModel()
   {
      registrations.clear();
      try
      {
         tsRegistrationLoader.fetchModel(registrations);
      }
      catch (TSDataAccessException e)
      {
         e.printStackTrace();
      }
   }

   private ActionCommand getRefreshCommand()
   {
      ActionCommand refresh = new ActionCommand()
      {
         @Override
         protected void doExecuteCommand()
         {
            // The model is mutated in place and then the table is repainted. A table-model
            // event is fired, so a change in row count is picked up.
            fetchModel();
            ((AbstractTableModel) registrationTableModel).fireTableDataChanged();
            registrationTable.repaint();
         }

      };
      refresh.setLabel(getMessage("REFRESH"));
      return refresh;
   }

}
