/*
 * Handles the Add button for local extensions. Once the current view can close, it looks up the
 * first free non-analog extension. If the master list has reached the configured limit, or no
 * extension is free, it shows an error dialog instead of the wizard. Otherwise it runs
 * AddLocalExtensionWizard in a dialog whose buttons are shaped per page. If the wizard returns an
 * extension, it sets default credentials and selects and scrolls to that extension's row in the
 * master table.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.model.LocalExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.view.localExts.LocalExtensionMasterForm;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JTable;

import org.springframework.richclient.wizard.WizardPage;

public class AddLocalExtensionCommand extends PhoenixCommand {

	private LocalExtensionMasterForm masterForm;
	/**
	 * Defaults to 64; the constructor replaces it with installSettings/extensionLimit when that
	 * setting is present.
	 */
	private int EXTENSION_LIMIT = 64;

	public AddLocalExtensionCommand(LocalExtensionMasterForm masterForm) {
		super("Button_Add");
		this.masterForm = masterForm;

		// Any exception, such as a non-numeric setting, is swallowed and the current limit is
		// kept; for example, a value of "128" gives a limit of 128.
		try {
			String limitStr = XMLConfiguration.getInstallSettings().get("installSettings/extensionLimit");
			if (limitStr != null) {
				EXTENSION_LIMIT = Integer.parseInt(limitStr);
			}
		} catch (Exception ex) {
		}

	}

	@Override
	protected void doExecuteCommand() {

		if (canCloseCurrentView()) {

			// false means analog is not required, and the two nulls allow any box and slot; the
			// result becomes the wizard's starting extension.
			LocalExt initialExt = ModelHelper.findNextAvailableLocalExt(
					getDb(),
					null,
					null,
					false
			);

			// Counts every row in the master list; with the limit at 64, a 64th row already blocks
			// adding another.
			if (masterForm.getMasterEventList().size() >= EXTENSION_LIMIT) {
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("ExtensionDetails.limitReached.error", EXTENSION_LIMIT));
			} else {

				if (initialExt == null) {
					int activeExts = masterForm.getMasterEventList().size();
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("ExtensionDetails.noMoreExtensions.error", activeExts));
				} else {

					AddLocalExtensionWizard wizard = new AddLocalExtensionWizard(
							getCommunicationManager(),
							initialExt
					);

					// Back is always hidden. The initial page shows only Next and makes it the
					// default, and the info page shows only Finish and makes that the default.
					PhoenixWizardDialog dialog = new PhoenixWizardDialog(wizard) {

						@Override
						protected void updateButtons() {
							super.updateButtons();

							WizardPage page = getCurrentPage();
							getBackCommand().setVisible(false);

							if( page instanceof AddLocalExtInitialWizardPage ) {
								getNextCommand().setVisible(true);
								getFinishCommand().setVisible(false);
								registerDefaultCommand(getNextCommand());
							} else if( page instanceof AddLocalExtInfoWizardPage ) {
								getNextCommand().setVisible(false);
								getFinishCommand().setVisible(true);
								registerDefaultCommand(getFinishCommand());
							}

						}
					};
					dialog.setPreferredSize(new Dimension(350, 270));
					dialog.showDialog();

					// Read right after showDialog returns; the wizard clears it on cancel, so null
					// means nothing was added.
					LocalExt ext = wizard.getSelectedExtension();
					if (ext == null) {
						// Well, they tried to add one, but now they cancelled
						return;
					}

					ext.setDefaultUsername();
					ext.setDefaultPassword();

					// Runs before indexOf so the row lookup works against the refreshed list.
					masterForm.getMatcher().updatedList();
					int index = masterForm.getMasterEventList().indexOf(ext);
					JTable masterTable = masterForm.getMasterTable();
					masterTable.getSelectionModel().setSelectionInterval(
							index,
							index
					);

					// Takes column 0 of the new row, spacing included, so scrolling brings that
					// row into view.
					final Rectangle rowRect = masterTable.getCellRect(
							index,
							0,
							true
					);
					masterTable.scrollRectToVisible(rowRect);
				}
			}

		}
	}
}
