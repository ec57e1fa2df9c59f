/*
 * Drives the firmware-upgrade dialog. A card panel first shows a loading view while a background
 * thread loads the current and target version components, then switches to the main view, or to an
 * error view if loading fails. Selecting a target file calls onTargetFileChanged, which enables or
 * disables the start command and the auto-reboot checkbox. The preStart and postDone overrides
 * lock the inputs while the task runs, then either report success and close, or report errors and
 * unlock them again.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.WelvoTorVersionControl;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;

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

	private static final String MAIN_PANEL = "MAIN_PANEL";
	private static final String LOADING_PANEL = "LOADING_PANEL";
	private static final String ERROR_PANEL = "ERROR_PANEL";

	private CardLayout cardLayout;

	private JPanel cardPanel;

	private WelvoTorVersionControl versionControl = new WelvoTorVersionControl();

	private final CommunicationManager communicationManager;

	private JCheckBox autoRebootCheckBox;

	private final CurrentVersionComponent currentVerComp;

	private final TargetVersionComponent targetVerComp;

	private final ActionCommand startCommand;

	/**
	 * Hardware versions ending in this suffix, compared after upper-casing, choose which
	 * invalid-version warning is shown.
	 */
	private static String ARM_9_HW_SUFFIX = "VSX";

	/**
	 * The start command receives this dialog and the current-version component so it can read the
	 * target file, the backup need and the auto-reboot choice from them.
	 */
	public UpgradeFirmwareTaskDialog(CommunicationManager communicationManager) throws TSDataAccessException {
		super("UpgradeFirmwareTaskDialog.title");
		this.communicationManager = communicationManager;
		currentVerComp = new CurrentVersionComponent();
		targetVerComp = new TargetVersionComponent(this);
		startCommand = new StartUpgradeCommand(communicationManager, this, currentVerComp);
		setPerTaskProgress(true);
	}

	@Override
	protected JComponent createDialogContentPane() {
		// The loading card is added first, so CardLayout shows it until onAboutToShow switches to
		// another card.
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setOpaque(false);

		cardPanel.add(FormHelper.createLoadingPanel(), LOADING_PANEL);

		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill", "", "[][][grow]");
		currentVerComp.initializeComponents();
		builder.add(currentVerComp, "gapafter 10, sgy 1");

		targetVerComp.initializeComponents();
		builder.add(targetVerComp, "sgy 1, growx, aligny top");
		builder.unrelatedGapRow();

		autoRebootCheckBox = getComponentFactory().createCheckBox(getMessage( "UpgradeFirmwareTaskDialog.autoReboot.label"));
		builder.add(autoRebootCheckBox, "span, alignx right");
		builder.row();

		// The inherited task-progress content is nested inside the main card with its border
		// removed and a slightly higher vertical grow priority, so it takes the spare height.
		JComponent comp = super.createDialogContentPane();
		comp.setBorder(null);
		builder.add(comp, "gapbottom 10, w 600, growx, growy, growprioy 101, span");

		cardPanel.add(builder.getPanel(), MAIN_PANEL);

		return cardPanel;
	}

	public ActionCommand getStartCommand() {
		return startCommand;
	}

	@Override
	protected void onAboutToShow() {
		// Loading talks to the device, so it runs off the event thread, and each card switch is
		// posted back with invokeLater.
		new Thread(new Runnable() {

			public void run() {
				try {
					currentVerComp.load(communicationManager);
					targetVerComp.load();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							cardLayout.show(cardPanel, MAIN_PANEL);
						}
					});
				} catch (Exception e) {
					logger.error("Failed to load firmware upgrade information", e);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// The error card is only created when loading fails.
							cardPanel.add(FormHelper.createErrorPanel(), ERROR_PANEL);
							cardLayout.show(cardPanel, ERROR_PANEL);
						}
					});
				}
			}
		}).start();

		// starts disabled
		setTaskProgressPanelVisible(false);

	}

	@Override
	public void showDialog() {
		if (!isControlCreated()) {

			createDialog();
		}
		if (!isShowing()) {
			onAboutToShow();
			WindowUtils.centerOnParent(getDialog(), getLocationRelativeTo());
			Point p = getDialog().getLocation();
			// Moves the centred dialog up 100 pixels, clamped at the screen top: a centred y of
			// 300 becomes 200, while a y of 60 becomes 0 rather than -40.
			int y = p.y - 100;
			getDialog().setLocation(p.x, y > 0 ? y : 0);
			getDialog().setVisible(true);
		}
	}

	/**
	 * A backup is needed only when the current version requires one and the target meets the
	 * minimum communication version.
	 */
	public boolean isBackupRequired(){
		int currentVersion = currentVerComp.getCurrentVersion();
		int targetVersion = targetVerComp.getTargetVersion();
		return versionControl.isBackupRequired(currentVersion) && versionControl.isMinimumCommVersion(targetVersion);
	}

	public String getTargetFile() {
		return targetVerComp.getTargetFile();
	}

	public void reloadCurrentVersionComp() throws TSDataAccessException {
		currentVerComp.load(communicationManager);
	}

	public int getCurrentVersion() {
		return currentVerComp.getCurrentVersion();
	}

	public boolean isAutoReboot(){
		return autoRebootCheckBox.isSelected();
	}

	protected void onTargetFileChanged() {
		// The target version is read here, before the posted runnable runs, and is captured as a
		// final value.
		final int targetVersion = targetVerComp.getTargetVersion();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				if(!FirmwareUpgradeHelper.canUpgradeTo(targetVersion)) {
					// A warning appears only for a nonzero target version with an open session.
					// Otherwise the start command is just disabled silently.
					if (targetVersion != 0 && communicationManager.isSessionOpened()) {
						ConfigurationDb db =  communicationManager.getDataManager().getDb();
						boolean hasVSX = false;
						// Any single active box with the suffix selects the VSX warning; all other
						// boxes lead to the ARM7 warning.
						for (Box box :db.getActiveBoxes() ) {

							if(box.getHardwareVer().toUpperCase().endsWith(ARM_9_HW_SUFFIX)) {
								hasVSX = true;
							}

						}
						if (hasVSX) {
							GenericWarningDialog dialog = new GenericWarningDialog("UpgradeFirmwareTaskDialog.invalidVersion", 250, new Object[] {});
							dialog.showDialog();

						} else {
							GenericWarningDialog dialog = new GenericWarningDialog("UpgradeFirmwareTaskDialog.invalidVersionArm7", 250, new Object[] {});
							dialog.showDialog();
						}
					}
					startCommand.setEnabled(false);
				} else {
					startCommand.setEnabled(true);
				}

				// When a backup is required, auto-reboot is forced on and cannot be changed.
				if(isBackupRequired()){
					autoRebootCheckBox.setEnabled(false);
					autoRebootCheckBox.setSelected(true);
				}else{
					autoRebootCheckBox.setEnabled(true);
				}

			}});
	}

	@Override
	public ActionCommand getCancelCommand() {
		return super.getCancelCommand();
	}

	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		return new AbstractCommand[] {
				getCancelCommand(),
				startCommand,
				getToggleDetailsCommand()};
	};

	@Override
	protected void preStart() {
		// The start command is disabled at once so it cannot be pressed twice, and the Swing
		// widget changes are posted to the event thread.
		setCommandEnabled(startCommand, false);
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				autoRebootCheckBox.setEnabled(false);
				targetVerComp.setEnabled(false);
				setTaskProgressPanelVisible(true);

			}
		});
	}

	@Override
	protected void postDone() {
		// A canceled task that did not fail still closes the dialog, but without the success
		// message.
		if (!isTaskFailed()) {
			if (!isTaskCanceled()) {
				AWTEventThreadHelper.showDialog(new GenericInfoDialog(getTitle(), "UpgradeFirmwareTaskDialog.upgradeSuccessful"
						 , targetVerComp.getTargetVersionString()));

			}
			dispose();
		} else {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("UpgradeFirmwareTaskDialog.upgradeFailed", getTaskProgressPanel().getLastErrors()));
			setCommandEnabled(startCommand, true);
			// After a failure the checks in onTargetFileChanged run again, so the start command
			// and the auto-reboot state match the chosen target.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					onTargetFileChanged();
					targetVerComp.setEnabled(true);

				}
			});
		}
	}

}
