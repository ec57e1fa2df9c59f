/*
 * Removes the selected ring group by setting the detail form's enabled flag to false instead of
 * deleting it. After the detail form commits, the command refreshes the matcher. If no row is left
 * selected, it then selects the first row. As a property listener, it enables itself only while
 * the master table has rows.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.commands.PhoenixCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.springframework.binding.form.CommitListener;
import org.springframework.binding.form.FormModel;

@SuppressWarnings("nls")
public class RemoveRingGroupCommand extends PhoenixCommand implements CommitListener, PropertyChangeListener {
	private RingGroupMasterForm masterForm;
	
	public RemoveRingGroupCommand(RingGroupMasterForm masterForm) {
		super("Button_Remove");
		this.masterForm = masterForm;
		// The command starts disabled until propertyChange reports that the table has rows.
		this.setEnabled(false);

	}
	
	@Override	
	protected void doExecuteCommand() {
		// Validation is switched off only around the write of enabled and then switched back on.
		this.setCurrentFormValidating(false);
		masterForm.getDetailForm().getValueModel("enabled").setValue(false);
		this.setCurrentFormValidating(true);
	}
	
	@Override
	public void postCommit(FormModel formModel) {
		masterForm.getMatcher().updatedList();
		// The selection check is deferred so it runs after the table has caught up with the
		// refreshed matcher.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int rows = masterForm.getMasterTable().getRowCount();
				if(masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
					masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
	}

	@Override
	public void preCommit(FormModel formModel) { }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		this.setEnabled(masterForm.getMasterTable().getRowCount() > 0);
	}
}
