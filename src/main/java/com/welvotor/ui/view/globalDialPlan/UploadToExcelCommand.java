/*
 * Exports the global dial plan's local extensions, remote extensions and ring groups to an .xls
 * workbook. The user picks a file, confirms any overwrite, and a progress dialog runs the build
 * and write: one sheet per list, each with a localized header row and one row per entry.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.model.GlobalDialPlanExtensions;
import com.welvotor.model.GlobalDialPlanRingGroup;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics.ExcelFormBuilder;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class UploadToExcelCommand extends PhoenixCommand {
	private static final Log logger = LogFactory.getLog(UploadToExcelCommand.class);
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	/**
	 * The empty defaults are replaced by the constructor arguments, which are used as given.
	 */
	List<GlobalDialPlanExtensions> localExtList = new ArrayList<GlobalDialPlanExtensions>();
	List<GlobalDialPlanExtensions> remoteExtList = new ArrayList<GlobalDialPlanExtensions>();
	List<GlobalDialPlanRingGroup> ringGroupList = new ArrayList<GlobalDialPlanRingGroup>();

	public UploadToExcelCommand(List<GlobalDialPlanExtensions> localExtList, List<GlobalDialPlanExtensions> remoteExtList, List<GlobalDialPlanRingGroup> ringGroupList) {
		this.localExtList = localExtList;
		this.remoteExtList = remoteExtList;
		this.ringGroupList = ringGroupList;
	}

	@SuppressWarnings("serial")
	@Override
	protected void doExecuteCommand() {

		JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser();
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Directories are accepted so the user can navigate; files match on a
				// case-insensitive ".xls" ending.
				if (file.isDirectory())
					return true;

				return file.getPath().toLowerCase().endsWith(".xls");
			}

			@Override
			public String getDescription() {
				return messageSource.getMessage("Dialog_OpenTSD_title");
			}
		});

		// A null parent means the dialog is not tied to any window.
		int chooserStat = fileChooser.showSaveDialog(null);

		if (chooserStat == JFileChooser.APPROVE_OPTION) {
			// The chosen file is passed through FileHelper with the ".xls" extension before the
			// existence check, so the overwrite prompt checks the same path that is written.
			File saveToFile = FileHelper.addFileExtIfRequired(fileChooser.getSelectedFile(), ".xls");
			if (saveToFile.exists()) {
				GenericConfimationDialog dialog = new GenericConfimationDialog(getText(), "SAVE_TO_FILE_Warning");
				AWTEventThreadHelper.showDialog(dialog);
				// Declining the overwrite abandons the export before any workbook is built.
				if (!dialog.isConfirmed())
					return;
			}
			// build and write the excel workbook behind a progress dialog
			new GenericProgressDialog(null, "exportToExcelCommand.progess.label", "exportToExcelCommand.progess.label", new Runnable() {
				@Override
				public void run() {
					// Sheets are added in a fixed order: local extensions, remote extensions, ring
					// groups.
					ExcelFormBuilder builder = new ExcelFormBuilder();

					addLocalExtInfoSheet(builder);
					addRemoteExtInfoSheet(builder);
					addRingGroupInfoSheet(builder);

					// Sizing runs after all rows are added, so column widths reflect the content.
					builder.autoSizeColumns(true);

					// write file to system
					FileOutputStream fileOut = null;
					try {
						fileOut = new FileOutputStream(saveToFile);
						builder.getWorkbook().write(fileOut);
					}
					catch (Exception e) {
						logger.error("Failed to write excel file", e);
						e.printStackTrace();
						// A write failure is logged and reported in an error dialog through
						// showDialogLater rather than thrown, so the runnable ends normally.
						AWTEventThreadHelper.showDialogLater(new GenericErrorDialog("ERROR_ENCOUNTERED", e.getLocalizedMessage()));
					}
					finally {
						try {
							// fileOut stays null if opening the stream failed, so close is skipped
							// then; a failure while closing is only logged.
							if (fileOut != null)
								fileOut.close();
						}
						catch (Exception e) {
							logger.error("Failed to close excel file", e);
						}
					}
				}
			});
		}
	}

	private void addLocalExtInfoSheet(ExcelFormBuilder builder) {
		// Sheet names are literal strings, while the headers and the type column come from the
		// message source.
		builder.addSheet("Local Extensions");
		builder.row();
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.localExtList.number.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.localExtList.firstName.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.localExtList.lastName.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.type.label"));

		// Every row has four cells to match the four headers; the type cell holds the same
		// local-extension label on each row.
		for (GlobalDialPlanExtensions ext : localExtList) {
			builder.row();
			builder.add(ext.getNumber());
			builder.add(ext.getFirstName());
			builder.add(ext.getLastName());
			builder.add(messageSource.getMessage("ViewResourcesForm.localExtension.title"));
		}
	}

	private void addRemoteExtInfoSheet(ExcelFormBuilder builder) {
		builder.addSheet("Remote Extensions");
		builder.row();
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.remoteExtList.number.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.remoteExtList.firstName.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.remoteExtList.lastName.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.type.label"));

		for (GlobalDialPlanExtensions ext : remoteExtList) {
			builder.row();
			builder.add(ext.getNumber());
			builder.add(ext.getFirstName());
			builder.add(ext.getLastName());
			builder.add(messageSource.getMessage("ViewResourcesForm.remoteExtension.title"));
		}
	}

	/**
	 * Three columns, one fewer than the extension sheets, since ring groups have a number, a group
	 * name and a type.
	 */
	private void addRingGroupInfoSheet(ExcelFormBuilder builder) {
		builder.addSheet("Ring Groups");
		builder.row();
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.ringGroupList.number.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.ringGroupList.groupName.label"));
		builder.addHeader(messageSource.getMessage("ViewResourcesForm.type.label"));

		for (GlobalDialPlanRingGroup rg : ringGroupList) {
			builder.row();
			builder.add(rg.getNumber());
			builder.add(rg.getGroupName());
			builder.add(messageSource.getMessage("ViewResourcesForm.ringGroup.title"));
		}
	}
}
