/*
 * Lets the user choose which extensions get printed line-appearance labels. Only active extensions
 * whose phone model has line appearance, and whose properties are printable, are offered. The
 * filtered list is written into a fresh form model's "allLocalExts" value, and the dialog then
 * prints the chosen extensions.
 */
package com.welvotor.ui.commands.printMenu;

import com.welvotor.model.ExtLocation;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.FormModelHelper;

public class PrintLabelsCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		// Commits pending view edits first, so the database read below reflects them.
		commitCurrentView();
		ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb());

		ValueModel allExtensionsVM = formModel.getValueModel("allLocalExts");

		List<LocalExt> extsWithLA = new ArrayList<LocalExt>();
		for (LocalExt ext : getDb().getAllLocalExts()) {
			// Both conditions must hold before the printability check builds line-appearance
			// properties for the extension.
			if (ext.isTargetActive() && ext.getPhoneModel().isHasLineApperance()) {
				PhoneModel phoneModel = ext.getPhoneModel();
				ExtLocation location = ext.getLocation();
				LineAppearanceProperties laProperties = new LineAppearanceProperties(phoneModel, location);
				if(laProperties.isPrintable()){
					extsWithLA.add(ext);
				}
			}
		}

		// The same value model is passed as both the selected and the available list, so every
		// offered extension starts out selected.
		allExtensionsVM.setValue(extsWithLA);
		PrintLabelsDialog dialog = new PrintLabelsDialog("PrintLabelsDialog.title", allExtensionsVM, allExtensionsVM);

		// Set the expected size of the dialog
		Dimension dimension = new Dimension(300, 300);
		// 300 by 300 pixels is a preferred size, not a fixed one.
		dialog.setPreferredSize(dimension);
		// Show the dialog
		AWTEventThreadHelper.showDialog(dialog);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only when connected to a system.
		switch (newState) {
			case INITIAL:
				return false;
			case FILE:
				return false;
			case SYSTEM:
				return true;
			default:
				return false;
		}
	}
}
