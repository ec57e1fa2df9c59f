/*
 * Adds a ring group from the master-detail view. It asks the database for the next free ring group
 * and runs a two-page AddRingGroupWizard on it. Afterwards it refreshes the master list and
 * selects the new row. When no free ring group exists, an error dialog gets the current master
 * list size instead. The anonymous dialog subclass sets which buttons show on each page: Next on
 * the info page, and Finish plus the wizard's select-all and deselect-all commands on the
 * extension page. The wizard's ring group is read only after showDialog returns.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.model.RingGroup;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.form.AbstractAddRemoveMasterDetailForm;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;

import java.awt.Dimension;

import javax.swing.JTable;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.wizard.WizardPage;

public class AddRingGroupCommand extends PhoenixCommand {
  
  private AbstractAddRemoveMasterDetailForm masterForm;

  public AddRingGroupCommand(AbstractAddRemoveMasterDetailForm masterForm) {
    super("Button_Add");
    this.masterForm = masterForm;
  }

  @Override
  protected void doExecuteCommand() {
    // When canCloseCurrentView reports false, the command ends here and no wizard opens.
    if (!canCloseCurrentView()) {
      return;
    }
    
    // A null result means there is no free ring group, and the else branch with the wizard is
    // skipped.
    RingGroup ringGroup = ModelHelper.findNextAvailableRingGroup(getDb());
    if (ringGroup == null) {
      new GenericErrorDialog("RingGroups.fullList.error", masterForm.getMasterEventList().size()).showDialog();
    } else {
      AddRingGroupWizard wizard = new AddRingGroupWizard(getCommunicationManager(), ringGroup);

      // Obtain action commands and create dialog
      final ActionCommand selectAllCommand = wizard.getSelectAllCommand();
      final ActionCommand deselectAllCommand = wizard.getDeselectAllCommand();
      PhoenixWizardDialog dialog = new PhoenixWizardDialog(wizard) {
        @Override
        protected void updateButtons() {
          super.updateButtons();
          WizardPage page = getCurrentPage();
          // This runs after super.updateButtons on every page, so Back stays hidden and the user
          // cannot return from the extension page to the info page.
          getBackCommand().setVisible(false);
          if (page instanceof AddRingGroupInfoWizardPage) {
            getNextCommand().setVisible(true);
            getFinishCommand().setVisible(false);
            selectAllCommand.setVisible(false);
            deselectAllCommand.setVisible(false);
            // Making Next the default command on the first page, and Finish on the second, keeps
            // the default button on a command that is visible.
            registerDefaultCommand(getNextCommand());
          } else if (page instanceof AddRingGroupExtsWizardPage) {
            getNextCommand().setVisible(false);
            getFinishCommand().setVisible(true);
            selectAllCommand.setVisible(true);
            deselectAllCommand.setVisible(true);
            registerDefaultCommand(getFinishCommand());
          }
        }

        @Override
        protected Object[] getCommandGroupMembers() {
          // Finish is hidden before the group is built, so the first page opens showing Next only;
          // updateButtons switches it on for the extension page.
          getFinishCommand().setVisible(false);
          return new AbstractCommand[] { selectAllCommand, deselectAllCommand,
              getNextCommand(), getFinishCommand(), getCancelCommand() };
        }
        
      };
      dialog.setPreferredSize(new Dimension(300, 230));
      dialog.showDialog();
      
      // Refresh the list and select the created ring group
      ringGroup = wizard.getSelectedRingGroup();
      if (ringGroup == null) {
        return;
      }
      
      // The matcher is refreshed first, so the new group is in the master event list before
      // indexOf looks for it.
      masterForm.getMatcher().updatedList();
      int index = masterForm.getMasterEventList().indexOf(ringGroup);
      JTable masterTable = masterForm.getMasterTable();
      masterTable.getSelectionModel().setSelectionInterval(index, index);
      masterTable.scrollRectToVisible(masterTable.getCellRect(index, 0, true));
    }
  }
}
