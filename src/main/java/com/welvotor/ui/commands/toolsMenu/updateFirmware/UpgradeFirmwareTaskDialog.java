/*
 * A task-progress dialog for a firmware upgrade. It shows a loading card while a background thread
 * loads the current and target version components, then switches to the main card, which holds
 * both components, an auto-reboot checkbox and the inherited progress panel. The start command is
 * a StartUpgradeCommand built from the communication manager, this dialog and the current-version
 * component. preStart locks the inputs and may show a one-time warning when the upgrade crosses
 * 720000 or 730000. postDone reports the outcome, and on failure it restores the controls by
 * re-running the target-version check.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.WelvoTorVersionControl;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.util.GuiStandardUtils;
import org.springframework.richclient.util.WindowUtils;

public class UpgradeFirmwareTaskDialog extends TaskProgressDialog {

	private static Log logger = LogFactory.getLog(UpgradeFirmwareTaskDialog.class);
	/**
	 * Holds "true" or "false". Both pre-upgrade warnings in preStart read and write this one key,
	 * so ticking "don't show" in either warning suppresses both.
	 */
	private static final String SUPPRESS_KEY = "userSettings/suppressUpgradeTo70Warning";

	/**
	 * Card names for cardLayout. The error card is added only after a load fails.
	 */
	private static final String MAIN_PANEL = "MAIN_PANEL";
	private static final String LOADING_PANEL = "LOADING_PANEL";
	private static final String ERROR_PANEL = "ERROR_PANEL";

	private CardLayout cardLayout;
	private JPanel cardPanel;

	/**
	 * Supplies the version thresholds used by isBackupRequired.
	 */
	private WelvoTorVersionControl versionControl = new WelvoTorVersionControl();

	private final CommunicationManager communicationManager;

	private JCheckBox autoRebootCheckBox;

	private final CurrentVersionComponent currentVerComp;
	private final TargetVersionComponent targetVerComp;

	private final ActionCommand startCommand;

	/**
	 * Only the component objects are made here; their Swing parts are built in
	 * createDialogContentPane. startCommand shares currentVerComp with the dialog, and
	 * targetVerComp receives a reference to this dialog.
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
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setOpaque(false);
		// CardLayout shows the first component added, so the loading card stays visible until
		// onAboutToShow switches to MAIN_PANEL.
		cardPanel.add(FormHelper.createLoadingPanel(), LOADING_PANEL);

		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill", "", "[][][grow]");

		currentVerComp.initializeComponents();
		builder.add(currentVerComp, "gapafter 10, sgy 1");

		targetVerComp.initializeComponents();
		builder.add(targetVerComp, "sgy 1, growx, aligny top");

		builder.unrelatedGapRow();
		autoRebootCheckBox = getComponentFactory().createCheckBox(getMessage("UpgradeFirmwareTaskDialog.autoReboot.label"));
		builder.add(autoRebootCheckBox, "span, alignx right");
		builder.row();

		// The inherited content pane loses its border and spans every column. growprioy 101 lets
		// it take extra height ahead of the other rows.
		JComponent comp = super.createDialogContentPane();
		comp.setBorder(null);
		builder.add(comp, "gapbottom 10, w 600, growx, growy, growprioy 101, span");

		cardPanel.add(builder.getPanel(), MAIN_PANEL);

		return cardPanel;
	}

	public ActionCommand getStartCommand() {
		return this.startCommand;
	}

	/**
	 * The two loads run on a new thread so the dialog can appear with its loading card. Card
	 * switches are posted with invokeLater so Swing is only touched on the event thread. Any
	 * exception, including one from the target load, ends on the error card.
	 */
	@Override
	protected void onAboutToShow() {
		// version information is loaded off the calling thread; the loading card is shown meanwhile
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
							cardPanel.add(FormHelper.createErrorPanel(), ERROR_PANEL);
							cardLayout.show(cardPanel, ERROR_PANEL);
						}
					});
				}
			}
		}).start();

		// The progress panel stays hidden until preStart makes it visible.
		setTaskProgressPanelVisible(false);
	}

	@Override
	public void showDialog() {
		// The dialog is created once. Later calls reuse it and skip the reload while it is already
		// showing.
		if (!isControlCreated()) {
			createDialog();
		}

		if (!isShowing()) {
			onAboutToShow();
			WindowUtils.centerOnParent(getDialog(), getLocationRelativeTo());

			// After centering, the dialog moves 100 pixels up, clamped at the screen top. For
			// example, y=60 gives -40, which becomes 0.
			Point p=getDialog().getLocation();
			int y = p.y - 100;
			getDialog().setLocation(p.x, y > 0 ? y : 0);
			getDialog().setVisible(true);
		}
	}

	/**
	 * A backup is needed only when the current version is one versionControl flags and the target
	 * meets its minimum communication version. Both values come from the loaded components.
	 */
	public boolean isBackupRequired() {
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

	public boolean isAutoReboot() {
		return autoRebootCheckBox.isSelected();
	}

	/**
	 * For example, target 731000 with current 711000 shows the info dialog and disposes. The
	 * runnable below is posted either way.
	 */
	protected void onTargetFileChanged() {
		final int targetVersion = targetVerComp.getTargetVersion();
		final int currentVersion = currentVerComp.getCurrentVersion();
		if (targetVersion >= 731000 && currentVersion < 720000) {
			GenericInfoDialog dialog = new GenericInfoDialog("UpgradingFrom7_11to7_31_title", "UpgradingFrom7_11to7_31_info");
			AWTEventThreadHelper.showDialog(dialog);
			dispose();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A target that canUpgradeTo rejects always disables start. The warning appears
				// only for a non-zero target with an open session, so an unset target of 0
				// disables start silently.
				if (!FirmwareUpgradeHelper.canUpgradeTo(targetVersion)) {
					if (targetVersion != 0 && UpgradeFirmwareTaskDialog.this.communicationManager.isSessionOpened()) {
						GenericWarningDialog dialog = new GenericWarningDialog("UpgradeFirmwareTaskDialog.invalidVersion", 250, FirmwareUpgradeHelper.getMinimumDonwgradeVersionString(targetVersion));
						dialog.showDialog();
					}
					startCommand.setEnabled(false);
				} else {
					startCommand.setEnabled(true);
				}
				// When a backup is required, auto-reboot is forced on and locked. Otherwise the
				// user's current choice is kept but made editable.
				if (isBackupRequired()) {
					autoRebootCheckBox.setEnabled(false);
					autoRebootCheckBox.setSelected(true);
				} else {
					autoRebootCheckBox.setEnabled(true);
				}
			}
		});
	}

	@Override
	public ActionCommand getCancelCommand() {
		return super.getCancelCommand();
	}

	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		// Buttons appear in this order: cancel, start, details toggle.
		return new AbstractCommand[] {
				getCancelCommand(),
				startCommand,
				getToggleDetailsCommand()
		};
	}

	@Override
	protected void preStart() {
		// Start is disabled at once to block a second launch. The widget changes below are posted
		// to the event thread.
		setCommandEnabled(startCommand, false);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				autoRebootCheckBox.setEnabled(false);
				targetVerComp.setEnabled(false);
				setTaskProgressPanelVisible(true);
			}
		});

		final int currentVersion = currentVerComp.getCurrentVersion();
		final int targetVersion = targetVerComp.getTargetVersion();
		// The 720000 test comes first. So current 711000 with target 731000 shows only the 7.20
		// warning; the 7.30 warning needs a current version from 720000 up to 729999.
		if (targetVersion >= 720000 && currentVersion < 720000) {
			final XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
			// parseBoolean yields false for a missing or non-"true" value, so the warning shows
			// unless the key is set to "true".
			Boolean showDialog = ! Boolean.parseBoolean(userSettings.get(SUPPRESS_KEY));
			if (showDialog) {
				// A finish-only dialog whose button bar adds a "don't show" checkbox to the left
				// of the buttons.
				ApplicationDialog dialog = new NoLoadingDialog("UpgradingFrom7_11to7_20_title") {
					private JCheckBox dontShowCheckbox;
					@Override
					protected ValidatingFormModel createFormModel() {
						// A plain Object backs the form model; nothing is bound, and it serves
						// only the label form.
						return FormModelHelper.createFormModel(new Object(), "UpgradeTo720");
					}

					@Override
					protected Form createForm() {
						return new UpgradingWarningForm(getFormModel(), 720);
					}

					@Override
					protected Object[] getCommandGroupMembers() {
						return new Object[] {getFinishCommand()};
					}

					@Override
					public boolean isCommitViewOnShow() {
						return false;
					}

					@Override
					public boolean onFinish() {
						// dontShowCheckbox is created in createButtonBar, so that must run before
						// finish. The setting then stores whatever state the box has when the
						// dialog closes.
						userSettings.set(SUPPRESS_KEY, String.valueOf(dontShowCheckbox.isSelected()));
						return super.onFinish();
					}

					@Override
					protected JComponent createButtonBar() {
						JPanel panel = new JPanel(new BorderLayout());
						panel.setOpaque(false);
						dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));
						dontShowCheckbox.setOpaque(false);
						GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
						panel.add(dontShowCheckbox, BorderLayout.WEST);
						panel.add(super.createButtonBar(), BorderLayout.EAST);
						return panel;
					}
				};
				AWTEventThreadHelper.showDialog(dialog);
			}
		} else if (targetVersion >= 730000 && currentVersion < 730000) {
			final XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
			Boolean showDialog = ! Boolean.parseBoolean(userSettings.get(SUPPRESS_KEY));
			if (showDialog) {
				// Same dialog as the 720000 branch except for the title, form-model id and form
				// version.
				ApplicationDialog dialog = new NoLoadingDialog("UpgradingFrom7_20to7_30_title") {
					private JCheckBox dontShowCheckbox;
					@Override
					protected ValidatingFormModel createFormModel() {
						return FormModelHelper.createFormModel(new Object(), "UpgradeTo730");
					}

					@Override
					protected Form createForm() {
						return new UpgradingWarningForm(getFormModel(), 730);
					}

					@Override
					protected Object[] getCommandGroupMembers() {
						return new Object[] {getFinishCommand()};
					}

					@Override
					public boolean isCommitViewOnShow() {
						return false;
					}

					@Override
					public boolean onFinish() {
						userSettings.set(SUPPRESS_KEY, String.valueOf(dontShowCheckbox.isSelected()));
						return super.onFinish();
					}

					@Override
					protected JComponent createButtonBar() {
						JPanel panel = new JPanel(new BorderLayout());
						panel.setOpaque(false);
						dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));
						dontShowCheckbox.setOpaque(false);
						GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
						panel.add(dontShowCheckbox, BorderLayout.WEST);
						panel.add(super.createButtonBar(), BorderLayout.EAST);
						return panel;
					}
				};
				AWTEventThreadHelper.showDialog(dialog);
			}
		}
	}

	/**
	 * Shows one warning label chosen by version. Any value other than 720 or 730 yields an empty
	 * form.
	 */
	private class UpgradingWarningForm extends PhoenixForm {

		private int version;

		public UpgradingWarningForm(FormModel formModel, int version) {
			super(formModel);
			this.version = version;
		}

		@Override
		protected JComponent createFormControl() {
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
			if (version == 720) {
				builder.add(getComponentFactory().createLabel("UpgradingFrom7_11to7_20Warning"));
			} else if (version == 730) {
				builder.add(getComponentFactory().createLabel("UpgradingFrom7_20to7_30Warning"));
			}

			return builder.getForm();
		}

	}

	@Override
	protected void postDone() {
		// Success and cancellation both dispose the dialog; only an uncanceled success shows the
		// target version string.
		if (!isTaskFailed()) {
			if (!isTaskCanceled()) {
				AWTEventThreadHelper.showDialog(
						new GenericInfoDialog(getTitle(), "UpgradeFirmwareTaskDialog.upgradeSuccessful",
								targetVerComp.getTargetVersionString()));
			}
			dispose();
		} else {
			// On failure the last errors are shown and start is re-enabled. onTargetFileChanged
			// then recomputes start and auto-reboot from the target version, and may disable start
			// again, before the target component is unlocked.
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("UpgradeFirmwareTaskDialog.upgradeFailed", getTaskProgressPanel().getLastErrors()));
			setCommandEnabled(startCommand, true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					onTargetFileChanged();
					targetVerComp.setEnabled(true);
				}
			});
		}
	}
}
