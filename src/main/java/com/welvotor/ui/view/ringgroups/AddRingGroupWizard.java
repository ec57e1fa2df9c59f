/*
 * Owns the ring group being created and the data-manager transaction around its creation. It adds
 * an info page and an extensions page, hands both this wizard and the database, and the pages read
 * the ring group through getSelectedRingGroup. On show, any pending transaction is reverted and a
 * new one started. Cancel clears the ring group and reverts. Finish commits, or keeps the wizard
 * open on failure. The select-all and deselect-all commands are exposed for AddRingGroupCommand's
 * dialog and edit the ring group's extension list directly.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.RingGroup;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;

import java.util.ArrayList;
import java.util.List;

import org.springframework.richclient.command.ActionCommand;

public class AddRingGroupWizard extends PhoenixWizard {
  private final CommunicationManager communicationManager;
  /**
   * Created once per wizard; AddRingGroupCommand's dialog puts these same instances into its
   * button group and toggles their visibility.
   */
  private final ActionCommand selectAllCommand = new SelectAllCommand();
  private final ActionCommand deselectAllCommand = new DeselectAllCommand();
  private RingGroup selectedRingGroup;
  
  public AddRingGroupWizard(CommunicationManager communicationManager, RingGroup ringGroup) {
    super("AddRingGroupWizard");
    
    this.communicationManager = communicationManager;
    this.selectedRingGroup = ringGroup;
    
    // Page order matters: the dialog shows Next on the info page and Finish on the extension page.
    addPage(new AddRingGroupInfoWizardPage(this, getDb()));
    addPage(new AddRingGroupExtsWizardPage(this, getDb()));
  }
  
  public ActionCommand getSelectAllCommand() {
    return selectAllCommand;
  }
  
  public ActionCommand getDeselectAllCommand() {
    return deselectAllCommand;
  }

  /**
   * The database is looked up through the data manager on every call rather than cached.
   */
  private ConfigurationDb getDb() {
    return getDataManager().getDb();
  }
  
  private DataManager getDataManager() {
    return communicationManager.getDataManager();
  }
  
  @Override
  public void onAboutToShow() {
    // A failed revert is only logged; startTransaction still runs, so the wizard opens even if
    // discarding earlier changes failed.
    try {
      getDataManager().revertTransaction();
    } catch (TSDataAccessException e) {
      logger.error("Failed to revert transaction", e);
    }
    getDataManager().startTransaction();
  }
  
  @Override
  protected boolean onCancel() {
    // A null ring group tells AddRingGroupCommand that the wizard was cancelled, so it selects
    // nothing.
    selectedRingGroup = null;
    try {
      getDataManager().revertTransaction();
    } catch (TSDataAccessException e) {
      logger.error("Failed to revert transaction", e);
    }
    return super.onCancel();
  }
  
  @Override
  protected boolean onFinish() {
    try {
      // A failed commit is logged and shown, and the wizard stays open, so the caller selects
      // nothing.
      getDataManager().commitTransaction();
    } catch (TSDataAccessException e) {
      logger.error("Failed to commit transaction", e);
      new GenericErrorDialog("Connect_Error").showDialog();
      return false;
    }
    // On success the wizard may close, and selectedRingGroup still holds the new group for the
    // caller to select.
    return true;
  }
  
  public RingGroup getSelectedRingGroup() {
    return selectedRingGroup;
  }
  
  public void setSelectedRingGroup(RingGroup selectedExtension) {
    this.selectedRingGroup = selectedExtension;
  }
  
  private final class SelectAllCommand extends ActionCommand {
    public SelectAllCommand() {
      super("Button_SelectAll");
    }
    @Override
    protected void doExecuteCommand() {
      // Builds a new list of only the target-active extensions and sets it as the ring group's
      // extensions. For example, with three local extensions of which two are target-active, the
      // group ends up with those two.
      List<LocalExt> newList = new ArrayList<>();
      for (LocalExt ext : getDb().getAllLocalExts()) {
        if (ext.isTargetActive()) {
          newList.add(ext);
        }
      }
      selectedRingGroup.setExtension(newList);
    }
  }
  
  private final class DeselectAllCommand extends ActionCommand {
    public DeselectAllCommand() {
      super("Button_DeselectAll");
    }
    @Override
    protected void doExecuteCommand() {  
      // Sets a new empty list, which the extension page's NotEmptyConstraint on "extension" then
      // checks.
      selectedRingGroup.setExtension(new ArrayList<LocalExt>());
    }
  }
}
