/*
 * Builds the firmware upgrade dialog as a card panel: a loading card shows while a background
 * thread loads the current and target version components, and then the event thread switches to
 * the main card or to an error card. The main card stacks the two version components, an
 * auto-reboot check box and the inherited task progress pane. StartUpgradeCommand starts the
 * upgrade. preStart locks the inputs; postDone either reports success and disposes the dialog, or
 * shows the last errors and unlocks the inputs again. onTargetFileChanged re-checks the target
 * version to enable Start and to force auto-reboot when a backup is required.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FirmwareUpgradeHelper;
import com.welvotor.phoenix.util.WelvoTorVersionControl;

import java.awt.CardLayout;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.util.WindowUtils;

public class UpgradeFirmwareTaskDialog extends TaskProgressDialog {
    private static Log logger = LogFactory.getLog(UpgradeFirmwareTaskDialog.class);

    /**
     * Card names passed to cardLayout.show; each must match the constraint used when that card was
     * added to cardPanel.
     */
    private static final String MAIN_PANEL = "MAIN_PANEL";
    private static final String LOADING_PANEL = "LOADING_PANEL";
    private static final String ERROR_PANEL = "ERROR_PANEL";

    // Components
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Consulted by isBackupRequired with the current and target version numbers.
     */
    private WelvoTorVersionControl versionControl = new WelvoTorVersionControl();


    // Fields
    private final CommunicationManager communicationManager;
    private JCheckBox autoRebootCheckBox;

    // Child components
    private final CurrentVersionComponent currentVerComp;
    private final TargetVersionComponent targetVerComp;

    // Commands
    private final ActionCommand startCommand;

    public UpgradeFirmwareTaskDialog(CommunicationManager communicationManager) throws TSDataAccessException {
        super("UpgradeFirmwareTaskDialog.title");
        this.communicationManager = communicationManager;

        this.currentVerComp = new CurrentVersionComponent();
        this.targetVerComp = new TargetVersionComponent(this);

        // Create commands
        this.startCommand = new StartUpgradeCommand(communicationManager, this, currentVerComp);

        this.setPerTaskProgress(true);
    }

    @Override
    protected JComponent createDialogContentPane() {
        // The loading card is added first, and CardLayout initially shows the first component
        // added, so it stays visible until the loader thread in onAboutToShow switches cards.
        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(cardLayout);
        this.cardPanel.setOpaque(false);

        // Add loading panel
        cardPanel.add(FormHelper.createLoadingPanel(), LOADING_PANEL);


        // The layout fills its panel, and the third row constraint is the only one marked to grow
        // vertically.
        MiGLayoutBuilder builder = new MiGLayoutBuilder("fill", "", "[][][grow]");

        // ----------------------------------
        // 1. Current System Version Component
        // ----------------------------------
        // Create and layout components
        this.currentVerComp.initializeComponents();
        // Both version components share size group "sgy 1", so they get the same height; only the
        // target component also grows horizontally.
        builder.add(this.currentVerComp, "gapafter 10, sgy 1");
        // ----------------------------------

        // ----------------------------------
        // 2. Target System Version Component
        // ----------------------------------
        // Create components
        this.targetVerComp.initializeComponents();
        builder.add(this.targetVerComp, "sgy 1, growx, aligny top");
        // ----------------------------------

        builder.unrelatedGapRow();

        this.autoRebootCheckBox = getComponentFactory().createCheckBox(getMessage("UpgradeFirmwareTaskDialog.autoReboot.label"));
        builder.add(this.autoRebootCheckBox, "span, alignx right");
        builder.row();

        // Customizing progress dialog borders
        JComponent comp = super.createDialogContentPane();
        comp.setBorder(null);
        builder.add(comp, "gapbottom 10, w 600, growx, growy, growprioy 101, span");

        cardPanel.add(builder.getPanel(), MAIN_PANEL);

        // The card panel, not the inherited pane, becomes the dialog's content; the progress pane
        // lives inside the main card.
        return this.cardPanel;
    }

    public ActionCommand getStartCommand() {
        return this.startCommand;
    }

    @Override
    public ActionCommand getCancelCommand() {
        return super.getCancelCommand();
    }

    @Override
    protected void onAboutToShow() {
        // Loading runs on a new thread so the event thread is not blocked; any exception from
        // either load sends the dialog to the error card instead of the main card.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    currentVerComp.load(communicationManager);
                    targetVerComp.load();
                    // This and the error branch switch cards on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            cardLayout.show(cardPanel, MAIN_PANEL);
                        }
                    });
                } catch (Exception e) {
                    logger.error("Failed to load firmware upgrade information", e);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The error card is created only when loading fails.
                            cardPanel.add(FormHelper.createErrorPanel(), ERROR_PANEL);
                            cardLayout.show(cardPanel, ERROR_PANEL);
                        }
                    });
                }
            }
        });

        t.start();

        // The progress area stays hidden until preStart shows it when the upgrade begins.
        setTaskProgressPanelVisible(false);
    }

    @Override
    protected AbstractCommand[] getCommandGroupMembers() {
        // Array order sets the order of the dialog's buttons: Cancel, Start, then the details
        // toggle.
        return new AbstractCommand[] {
                getCancelCommand(),
                this.startCommand,
                getToggleDetailsCommand()
        };
    }

    @Override
    public void showDialog() {
        // The dialog is built lazily on first show, and onAboutToShow runs only when it is not
        // already showing, so each opening starts one loader thread.
        if (!isControlCreated()) {
            createDialog();
        }

        if (!isShowing()) {
            onAboutToShow();
            WindowUtils.centerOnParent(getDialog(), getLocationRelativeTo());
            // Move up a bit
            Point p = getDialog().getLocation();
            // Shifts the centered dialog up by 100 pixels, clamped at 0 so the top stays on
            // screen; for example, a centered y of 80 gives -20 and is set to 0.
            int y = (p.y - 100);
            getDialog().setLocation(p.x, y > 0 ? y : 0);
            getDialog().setVisible(true);
        }
    }

    @Override
    protected void preStart() {
        // Start is disabled at once; the other widget changes are queued onto the event thread.
        setCommandEnabled(this.startCommand, false);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                autoRebootCheckBox.setEnabled(false);
                targetVerComp.setEnabled(false);
                setTaskProgressPanelVisible(true);
            }
        });
    }

    @Override
    protected void postDone() {
        // If the task completed successfully, notify the user and dispose this
        // dialog
        if (!isTaskFailed()) {
            // A canceled task that did not fail closes the dialog without the success message; the
            // message shows only when the task neither failed nor was canceled.
            if (!isTaskCanceled()) {
                AWTEventThreadHelper.showDialog(new GenericInfoDialog(getTitle(), "UpgradeFirmwareTaskDialog.upgradeSuccessful", this.targetVerComp.getTargetVersionString()));
            }

            dispose();
        } else { // The task failed
            // On failure the dialog stays open: Start is re-enabled, and onTargetFileChanged then
            // re-applies the target checks, which can disable Start again if the target version is
            // not allowed.
            AWTEventThreadHelper.showDialog(new GenericErrorDialog("UpgradeFirmwareTaskDialog.upgradeFailed", getTaskProgressPanel().getLastErrors()));
            setCommandEnabled(this.startCommand, true);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    onTargetFileChanged(); // Run the target file changed method
                    targetVerComp.setEnabled(true);
                }
            });
        }

    }

    /**
     * True only when the current version needs a backup and the target meets the minimum
     * communication version; both numbers come from the version components.
     */
    public boolean isBackupRequired() {
        int currentVersion = this.currentVerComp.getCurrentVersion();
        int targetVersion = this.targetVerComp.getTargetVersion();

        return this.versionControl.isBackupRequired(currentVersion) &&
        this.versionControl.isMinimumCommVersion(targetVersion);
    }

    public String getTargetFile() {
        return this.targetVerComp.getTargetFile();
    }

    public void reloadCurrentVersionComp() throws TSDataAccessException {
        this.currentVerComp.load(this.communicationManager);
    }

    public int getCurrentVersion() {
        return this.currentVerComp.getCurrentVersion();
    }

    /**
     * Read when the upgrade runs; onTargetFileChanged forces this selected and locked whenever a
     * backup is required.
     */
    public boolean isAutoReboot() {
        return this.autoRebootCheckBox.isSelected();
    }

    /**
     * Checks to see if the given target file is valid and displays a warning
     * if the target file is not valid.
     */
    protected void onTargetFileChanged() {
        // The target version is read on the calling thread and captured as final for the queued
        // runnable.
        final int targetVersion = this.targetVerComp.getTargetVersion();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!FirmwareUpgradeHelper.canUpgradeTo(targetVersion)) {
                    // A target version of 0 disables Start without showing the warning; any other
                    // rejected version shows the warning first.
                    if (targetVersion != 0) {
                        GenericWarningDialog dialog = new GenericWarningDialog(
                                "UpgradeFirmwareTaskDialog.invalidVersion",
                                250);
                        dialog.showDialog();
                    }

                    startCommand.setEnabled(false);
                } else {
                    startCommand.setEnabled(true);
                }

                // When a backup is required, auto-reboot is locked on; otherwise it is re-enabled
                // but its current selection is left as it is.
                if (isBackupRequired()) {
                    autoRebootCheckBox.setEnabled(false);
                    autoRebootCheckBox.setSelected(true);
                } else {
                    autoRebootCheckBox.setEnabled(true);
                }
            }
        });
    }

}
