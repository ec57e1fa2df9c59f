/*
 * Writes the current data to a .tsd file the user chooses. If the active view is loadable, it must
 * agree to close and its form is saved before the chooser opens. An existing target file needs
 * confirmation. For a connected system, dirty entries are applied and a backup file is created
 * while an error interceptor is attached. For an opened file, the file data manager writes its
 * contents to the chosen path. If a save fails and the interceptor both found errors and could set
 * them to defaults, the whole save runs again.
 */
package com.welvotor.phoenix.commands.fileMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.PageComponent;

public class SaveToFileCommand extends
        PhoenixCommand {
    /**
     * Resolved once when the class is initialised; used only for the filter description.
     */
    private static MessageSourceAccessor messageSource;

    static {
        messageSource =
                (MessageSourceAccessor) ApplicationServicesLocator
                        .services().getService(
                                MessageSourceAccessor.class);
    }

    /**
     * One interceptor per command instance, reused by every save; it is cleared at the start of
     * each system save attempt.
     */
    private SaveDefaultingErrorInterceptor errorInterceptor =
            new SaveDefaultingErrorInterceptor();

    @Override
    protected void doExecuteCommand() {

        PageComponent activeComponent =
                getApplicationWindow().getPage().getActiveComponent();
        if ((activeComponent instanceof AbstractLoadableView)) {
            // A view that refuses to close cancels the whole save, before any dialog is shown.
            if (!activeComponent.canClose()) {
                return;
            }
            ((AbstractLoadableView) activeComponent).saveForm();
        }

        JFileChooser fileChooser =
                PhoenixComponentFactory
                        .createFileChooser("/userSettings/lastFileOpenPath");
        // setAcceptAllFileFilterUsed is not turned off here, so the chooser keeps its "All files"
        // choice next to the .tsd filter.
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File file) {
                //Only interested in directories and files with tsd extension
                if (file.isDirectory()) {
                    return true;
                }
                String path = file.getPath();
                return (path.toLowerCase().endsWith(".tsd"));
            }

            @Override
            public String getDescription() {
                return messageSource.getMessage("Dialog_OpenTSD_title");
            }

        });
        fileChooser.setMultiSelectionEnabled(false);

        int returnVal =
                fileChooser.showSaveDialog(getApplicationWindow().getControl());
        if (JFileChooser.APPROVE_OPTION == returnVal) {
            // The existence check and the save both use the name returned here, after the ".tsd"
            // extension has been handled.
            final File saveToFile =
                    FileHelper.addFileExtIfRequired(
                            fileChooser.getSelectedFile(), ".tsd");

            if (saveToFile.exists()) {
                GenericConfimationDialog dialog =
                        new GenericConfimationDialog(this.getText(),
                                "SAVE_TO_FILE_Warning");
                AWTEventThreadHelper.showDialog(dialog);
                // Declining the overwrite warning ends the command without saving.
                if (!dialog.isConfirmed()) {
                    return;
                }
            }

            new GenericProgressDialog(getApplicationWindow().getControl(),
                    getText(), "SAVE_TO_FILE_Wait", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // When the connection is neither a system nor a file, nothing is
                                // written, yet the "Done" dialog below is still shown.
                                if (getCommunicationManager().isSystem()) {
                                    SystemDataManagerImpl dataManager =
                                            (SystemDataManagerImpl) getDataManager();
                                    // The finally block removes the interceptor even when applying
                                    // or backing up throws, so it never stays attached to the data
                                    // manager.
                                    try {
                                        errorInterceptor.clearErrors();
                                        dataManager
                                                .addRequestErrorInterceptor(errorInterceptor);
                                        // Pending dirty entries are applied to the system before
                                        // the backup file is created.
                                        dataManager.applyDirtyEntries();
                                        dataManager.createBackupFile(saveToFile,
                                                null);
                                    } finally {
                                        dataManager
                                                .removeRequestErrorInterceptor(errorInterceptor);
                                    }
                                } else if (getCommunicationManager().isFile()) {
                                    FileDataManagerImpl dataManager =
                                            (FileDataManagerImpl) getDataManager();
                                    dataManager.saveToFile(saveToFile);
                                }
                                AWTEventThreadHelper
                                        .showDialog(new GenericInfoDialog(
                                                "SAVE_TO_FILE_DialogTitle",
                                                "SAVE_TO_FILE_Done"));
                            } catch (TSDataAccessException e) {
                                SaveToFileCommand.logger.error(
                                        "Failed to save to file", e);

                                // A retry happens only when errors were intercepted and could be
                                // set to defaults. It calls run() again on the same thread, which
                                // clears the errors and repeats the save. The recursion ends when
                                // a save succeeds, when no errors are intercepted, or when
                                // defaults cannot be applied.
                                if (errorInterceptor.wasErrorFound()
                                        && errorInterceptor
                                                .setErrorsToDefaults(getDataManager())) {
                                    run();
                                } else {
                                    AWTEventThreadHelper
                                            .showDialog(new GenericErrorDialog(
                                                    "SaveToFile_Error"));
                                }
                            }
                        }
                    });
        }

    }

    /* (non-Javadoc)
     * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
     */
    @Override
    public boolean isEnabled(CommandState newState) {
        // Saving is offered in the FILE and SYSTEM states and disabled in INITIAL.
        switch (newState) {
        case INITIAL: {
            return false;
        }
        case FILE:
            return true;
        case SYSTEM:
            return true;
        }
        // Reached only for a state not listed in the switch.
        return false;
    }

}
