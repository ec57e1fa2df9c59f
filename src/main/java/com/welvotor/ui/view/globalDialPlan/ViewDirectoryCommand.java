/*
 * Opens a loading dialog that lists directory locations in ViewDirectoryForm and, for the selected
 * row, runs ViewResourcesCommand with that location's name and host:port address. The View button
 * keeps the dialog open, so several locations can be viewed in turn; only Close dismisses it.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.JTable;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

/**
 * Brings up the directory dialog; its view button opens the resources of the selected location.
 */
public class ViewDirectoryCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialogLater(new LoadingDialog("ViewDirectoryForm.title", 615, 300) {
			@Override
			protected boolean onFinish() {
				// The selected row is read from ViewDirectoryForm's static table; with no table or
				// no selection, View does nothing.
				if (ViewDirectoryForm.table != null && ViewDirectoryForm.table.getSelectedRow() != -1) {
					JTable table = ViewDirectoryForm.table;

					String locationName = table.getValueAt(table.getSelectedRow(), 0).toString();
					String address = table.getValueAt(table.getSelectedRow(), 2).toString();
					String httpPort = table.getValueAt(table.getSelectedRow(), 3).toString();
					address = address + ":" + httpPort;
					ViewResourcesCommand viewResourceCommand = new ViewResourcesCommand(locationName, address);

					viewResourceCommand.execute();

				}
				// Always false, so the dialog stays open after View.
				return false;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected ValidatingFormModel createFormModel() {
				return FormModelHelper.createFormModel(getDb().getGlobalDialPlanFile(),
						"ViewDirectoryForm");
			}

			@Override
			protected Form createForm() {
				return new ViewDirectoryForm(getFormModel());
			}

			@Override
			protected Object[] getCommandGroupMembers() {
				return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
			}

			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}

			@Override
			public String getFinishCommandId() {
				return "Button_View";
			}

		});
	}
}
