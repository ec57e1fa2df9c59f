/*
 * Takes a ring group out of use by setting the detail form's "active" value to false. It then
 * shows a disable-warning dialog bound to that same value model. Validation of the current view is
 * off around these steps. After the dialog commits, a task queued on the event thread refreshes
 * the master list and selects the first row when no row is selected.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.DisableWarningDialog;
import com.welvotor.ui.form.AbstractAddRemoveMasterDetailForm;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.SwingUtilities;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.dialog.ApplicationDialog;

public class RemoveRingGroupCommand extends PhoenixCommand {
  
  private AbstractAddRemoveMasterDetailForm masterForm;

  public RemoveRingGroupCommand(AbstractAddRemoveMasterDetailForm masterForm) {
    super("Button_Remove");
    
    this.masterForm = masterForm;
  }
  
  @Override
  protected void doExecuteCommand() {
    setValidatingCurrentView(false);
    
    ValueModel valueModel = masterForm.getDetailForm().getValueModel("active");
    // The value is set before the dialog opens, so the dialog starts from the inactive state.
    valueModel.setValue(false);
    
    ApplicationDialog dialog = new RemoveWarningDialog("DISABLE_LOCAL_EXTENSION_TITLE",
        "EXT_DISABLE_PANEL_TEXT", "EXT_DISABLE_PANEL_TEXT2", valueModel);
    AWTEventThreadHelper.showDialog(dialog);
    
    setValidatingCurrentView(true);
  }
  
  private class RemoveWarningDialog extends DisableWarningDialog {

    public RemoveWarningDialog(String titleID, String message1, String message2,
        ValueModel vm) {
      super(titleID, message1, message2, vm);
    }

    @Override
    protected void postCommit() {
      // invokeLater runs the refresh after the current event finishes; the finally block turns
      // validation back on even if the refresh throws.
      SwingUtilities.invokeLater(new Runnable(){
        public void run() {
          try {
            setValidatingCurrentView(false);
            
            masterForm.getMatcher().updatedList();
            
            int rows = masterForm.getMasterTable().getRowCount();
            // A selected row of -1 means no row is selected; the rows > 0 check keeps an empty
            // table untouched.
            if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
              masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
              masterForm.getMasterTable().scrollRectToVisible(masterForm.getMasterTable().getCellRect(0, 0, true));
            }
          } finally {
            setValidatingCurrentView(true);
          }
        }
      });
    }
  }
 
}
