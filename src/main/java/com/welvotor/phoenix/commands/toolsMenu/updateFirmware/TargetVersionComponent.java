/*
 * Panel for choosing the firmware file. It shows the default path as the most recent file, the
 * current choice with a Browse button, and a label with the version read from the chosen file.
 * initializeComponents builds the fields and must run before load, setEnabled or any getter. load
 * fills both fields and then calls the browse listener with a null event. That only refreshes the
 * label without opening the chooser. Every refresh tells the dialog through onTargetFileChanged.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.util.FirmwareUpgradeHelper;
import com.welvotor.phoenix.util.tfl.TFLFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.factory.ComponentFactory;

public class TargetVersionComponent extends JPanel {

    /**
     * Both services are fetched once when the class loads, so the application services must exist
     * before this class is first used.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
            MessageSourceAccessor.class);

    private static ComponentFactory componentFactory = (ComponentFactory) ApplicationServicesLocator.services().getService(
            ComponentFactory.class);

    private final UpgradeFirmwareTaskDialog dialog;

    private JTextField recentField;

    private JTextField currentFileField;

    private JButton browseBtn;

    private BrowseActionListener browseAction;

    private JLabel selectedVersion;

    private JFileChooser fileChooser;

    /**
     * Directories always pass so the user can navigate. A file passes when its path ends with the
     * extension text from the messages, ignoring case. For example, with a four-character
     * extension, the last four characters of the absolute path are compared.
     */
    private FileFilter fileChooserFilter = new FileFilter() {
        @Override
        public String getDescription() {
            return messageSource.getMessage("FirmwareFileType.label");
        }

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }

            String ext = messageSource.getMessage("FirmwareFileType.extension");
            String filePath = file.getAbsolutePath();
            int extStart = filePath.length() - ext.length();

            return ext.equalsIgnoreCase(filePath.substring(extStart, filePath.length()));
        }
    };

    public TargetVersionComponent(UpgradeFirmwareTaskDialog dialog) {
        this.dialog = dialog;
    }

    public void initializeComponents() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder(this, "fill");

        fileChooser = PhoenixComponentFactory.createFileChooser("/userSettings/lastOpenFirmwarePath");
        fileChooser.setFileFilter(fileChooserFilter);

        MiGLayoutBuilder subBuilder = new MiGLayoutBuilder("fill");
        recentField = componentFactory.createTextField();
        // Disabled so the path can change only through the chooser or load.
        recentField.setEnabled(false);
        subBuilder.add(recentField, "growx");
        subBuilder.setBorder(FormHelper.createTitledBorder(messageSource
                .getMessage("UpgradeFirmwareTaskDialog.mostRecent.label")));
        builder.add(subBuilder.getPanel(), "growx");

        builder.row();
        subBuilder = new MiGLayoutBuilder("fill");
        currentFileField = componentFactory.createTextField();
        currentFileField.setEnabled(false);
        subBuilder.add(currentFileField, "growx");
        browseBtn = componentFactory.createButton("Button_Browse");
        browseAction = new BrowseActionListener();
        browseBtn.addActionListener(browseAction);
        subBuilder.row();
        subBuilder.add(browseBtn, "alignx right, wmin button");
        subBuilder.setBorder(FormHelper.createTitledBorder(messageSource
                .getMessage("UpgradeFirmwareTaskDialog.panel.border")));
        builder.add(subBuilder.getPanel(), "growx");

        builder.row();
        selectedVersion = new JLabel();
        builder.add(selectedVersion, "pushy, aligny bottom");

        builder.addHelpBorder("UpgradeFirmwareTaskDialog.fileInfo.label", "Help_Tools_UpdateFirmware");
    }

    public void load() {
        String initialFile = FirmwareUpgradeHelper.getDefaultFirmwarePath();
        if (initialFile != null) {
            recentField.setText(initialFile);
            recentField.setCaretPosition(initialFile.length());

            currentFileField.setText(initialFile);
            currentFileField.setCaretPosition(initialFile.length());
        }

        // The null event skips the chooser and only refreshes the version label and notifies the
        // dialog.
        browseAction.actionPerformed(null);
    }

    /**
     * Empty when no default path existed and nothing has been picked yet.
     */
    public String getTargetFile() {
        return currentFileField.getText();
    }

    /**
     * Any failure to read the file, including an empty or missing path, gives null, which the
     * listener shows as the invalid-file text.
     */
    public String getTargetVersionString() {
        try {
            return new TFLFile(getTargetFile()).getFirmwareVersionString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Failure gives 0 rather than null, so callers can compare the result with a version number
     * without a null check.
     */
    public Integer getTargetVersion() {
        try {
            return new TFLFile(getTargetFile()).getFirmwareVersion();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the browse button is toggled; the panel and its text fields keep their own state.
     */
    public void setEnabled(boolean enabled) {
        browseBtn.setEnabled(enabled);
    }

    private class BrowseActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e != null) {
                int returnVal = fileChooser.showOpenDialog(null);

                // If the chooser is dismissed, the current path stays, but the label is still
                // refreshed and the dialog still notified.
                if (JFileChooser.APPROVE_OPTION == returnVal) {
                    currentFileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                }
            }

            String version = getTargetVersionString();
            if (version == null) {
                version = messageSource.getMessage("UpgradeFirmwareTaskDialog.invalidFile");
            }

            selectedVersion.setText(messageSource.getMessage("UpgradeFirmwareTaskDialog.selectedFile.label",
                    new Object[] { version }));

            dialog.onTargetFileChanged();
        }
    }
}
