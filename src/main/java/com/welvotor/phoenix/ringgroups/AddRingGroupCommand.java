/*
 * Adds a ring group by reusing the first entry in the master form's collection whose enabled flag
 * is false. It fills that entry with defaults through the "ringGroupLoader" bean, opens the add
 * dialog on it, then refreshes the matcher and selects the entry's row. When every entry is
 * already enabled, an error dialog is shown with the master list size.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.util.Collection;

import org.springframework.richclient.application.Application;

@SuppressWarnings("nls")
public class AddRingGroupCommand extends PhoenixCommand {
	private RingGroupMasterForm masterForm;
	
	public AddRingGroupCommand(RingGroupMasterForm masterForm) {
		super("Button_Add");
		this.masterForm =  masterForm;
	}
	
	@Override
	protected void doExecuteCommand() {
		if(canCloseCurrentForm()) {
			RingGroup selectedRG = null;
			Collection<RingGroup> rexts = (Collection<RingGroup>)this.masterForm.getCollectionValueModel().getValue();
			for(RingGroup rext : rexts) {
				if(rext.isEnabled() == false) {
					selectedRG = rext;
					break;
				}
			}
			if(selectedRG != null) {
				try {
					// A failure to fill in defaults is only logged, so the dialog still opens on
					// the entry as it was.
					this.getLoader().defaultDetail(selectedRG);
				} catch (TSDataAccessException e) {
					logger.error("Failed to default extension", e);
				}
				new AddRingGroupDialog(masterForm, selectedRG).showDialog();
				masterForm.getMatcher().updatedList();
				// indexOf gives -1 when the entry is not in the master event list, and then the
				// row selection is skipped.
				int index = masterForm.getMasterEventList().indexOf(selectedRG);
				if(index != -1) {
					masterForm.getMasterTable().getSelectionModel().setSelectionInterval(index, index);
				}
			} else {
				new GenericErrorDialog("RingGroups.fullList.error", masterForm.getMasterEventList().size()).showDialog();
			}
		}
	}
	
	protected RingGroupLoader getLoader() {
		return (RingGroupLoader)Application.instance().getApplicationContext().getBean("ringGroupLoader");
	}
}
