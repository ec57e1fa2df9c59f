/*
 * Creates a new configuration template file from a dialog where the user picks up to four unit
 * types and a target path. On finish, a background thread copies a bundled default .tsd file to
 * the target, connects to it, and writes per-unit box settings, PSTN distribution flags and
 * country defaults taken from the install region. It then commits the session, reopens it, and
 * switches the application window to the "About" page. Side effects are disabled for the whole
 * write and re-enabled in a finally block. The command is enabled only in the INITIAL state.
 */
package com.welvotor.ui.commands.fileMenu.newTemplate;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.defaults.DefaultConfigurationHelper;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.FileDataManagerImpl;
import com.welvotor.data.sideEffects.SideEffectManager;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class NewTemplateCommand extends PhoenixCommand {
	private static Log logger = LogFactory.getLog(NewTemplateCommand.class);
	/**
	 * Must match the number of "unit[i]" combos that HardwareSetupForm binds, which is four.
	 */
	private static final int UNIT_COUNT = 4;
	private static final String NEW_TEMPLATE_FILE = "ApplicationFiles/Data/newDefConfigFile.tsd";
	/**
	 * Filled with PSTN id, box id and distribution id; for example {3, 2, 1} gives
	 * "/db/PSTN[3]/box[2]/dist[1]/active".
	 */
	private final MessageFormat PSTN_DIST_ACTIVE_TEMPLATE = new MessageFormat(
			"/db/PSTN[{0}]/box[{1}]/dist[{2}]/active");
	private SideEffectManager sideEffectManager;
	@Override
	protected void doExecuteCommand() {
		new NoLoadingDialog("NewTemplateDialog.title") {
			private JLabel progressLabel;
			private JProgressBar progressBar;
			private JComponent buttonBar;

			@Override
			protected ValidatingFormModel createFormModel() {
				// The form model is backed by a plain Object, so every property the form binds has
				// to be added by hand as a value model; each unit starts as UnitType.NONE.
				ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object(), "HardwareSetupForm");
				for (int i = 0; i < UNIT_COUNT; i++) {
					FormHelper.addValueModelToFormModel(formModel, "unit[" + i + "]", UnitType.NONE);
				}

				// Default to not overwriting files.
				File directory = new File(System.getProperty("user.dir"));
				File file = new File(directory, "defaultTemplate.tsd");
				// Tries defaultTemplate.tsd, then defaultTemplate(1).tsd and so on up to
				// defaultTemplate(1000).tsd, stopping at the first name that does not exist. If
				// all of them exist, the path is left empty and the user must choose one.
				for (int i = 0; file.exists() && (i++) < 1000; file = new File(directory, "defaultTemplate(" + i + ").tsd"))
					;
				if (!file.exists()) {
					FormHelper.addValueModelToFormModel(formModel, "filePath", file.getPath());
				} else {
					FormHelper.addValueModelToFormModel(formModel, "filePath", "");
				}

				return formModel;
			}

			@Override
			protected Form createForm() {
				return new HardwareSetupForm(getFormModel());
			}

			@Override
			protected JComponent createButtonBar() {
				JPanel panel = getComponentFactory().createPanel(new MigLayout("fillx, flowy"));
				progressLabel = new JLabel(getMessage("ONE_MOMENT_PLEASE"));
				progressLabel.setVisible(false);
				panel.add(progressLabel, "hidemode 3");
				progressBar = new JProgressBar();
				progressBar.setVisible(false);
				progressBar.setIndeterminate(true);
				panel.add(progressBar, "growx, hidemode 3");
				buttonBar = super.createButtonBar();
				panel.add(buttonBar, "alignx right, hidemode 3");
				return panel;
			}

			// Flips between two states based on the button bar's current visibility: buttons and
			// form enabled, or a progress label and bar. It must therefore be called in matched
			// pairs.
			private void toggleButtonVisible() {
				boolean showButtons = !buttonBar.isVisible();
				buttonBar.setVisible(showButtons);
				((HardwareSetupForm) getForm()).setEnabled(showButtons);
				progressLabel.setVisible(!showButtons);
				progressBar.setVisible(!showButtons);
			}

			@Override
			protected boolean onFinish() {
				toggleButtonVisible();

				super.onFinish();

				// The work runs off the event thread so the indeterminate progress bar keeps
				// animating. onFinish returns false so the dialog stays open until the thread
				// calls onCancel.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String filePath = (String) getFormModel().getValueModel("filePath").getValue();
						// An empty path restores the buttons and returns before onCancel, leaving
						// the dialog open so the user can fix the path.
						if (filePath == null || filePath.length() == 0) {
							new GenericErrorDialog("NewTemplateDialog.invalidFile").showDialog();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									toggleButtonVisible();
								}
							});
							return;
						}
						File target = new File(filePath);
						try {
							// Nothing between here and the finally block may skip
							// enableSideEffects, because every exit path runs through it.
							sideEffectManager.disableSideEffects();
							// Open default file, change by unit, save as.
							FileDataManagerImpl tempDataManager = new FileDataManagerImpl(new File(NEW_TEMPLATE_FILE));
							tempDataManager.openSession();
							tempDataManager.saveToFile(target);
							if (getCommunicationManager().connect(target)) {
								DataManager dataManager = getDataManager();

								dataManager.openSession();

								boolean proxySet = false;
								DataBunch bunch = new DataBunch();

								// Every slot, NONE included, gets its box fields written
								// immediately; only the PSTN flags are collected in the bunch and
								// sent together later.
								for (int i = 0; i < UNIT_COUNT; i++) {
									int unitId = i + 1;
									UnitType unit = (UnitType) getFormModel().getValueModel("unit[" + i + "]").getValue();
									// Set the unit state details
									String prefix = "/db/platform/box[" + unitId + "]/";
									dataManager.set(prefix + "operState", unit.getOperState());
									dataManager.set(prefix + "configState", unit.getConfigState());
									dataManager.set(prefix + "hardwareVer", unit.getHardware());
									dataManager.set(prefix + "VoIPTrunks", String.valueOf(unit.getVoipTrunks()));
									dataManager.set(prefix + "analogTrunks", String.valueOf(unit.getAnalogTrunks()));
									dataManager.set(prefix + "extensions", String.valueOf(unit.getAnalogExtensions()));
									dataManager.set(prefix + "ipExtensions", String.valueOf(unit.getIpExtensions()));
									dataManager.set(prefix + "remoteExtensions", String.valueOf(unit.getRemoteExtensions()));
									dataManager.set(prefix + "availableAutoAttendants", String.valueOf(unit.getAvailableAutoAttendants()));
									dataManager.set(prefix + "availableVoiceMailDistributions", String.valueOf(unit.getAvailableVoiceMailDistributions()));
									dataManager.set(prefix + "networkEnabled", unit.isNetworkEnabled() ? "1" : "0");

									// The first slot holding a real unit becomes the proxy; for
									// example, slots NONE, A, B give "UNIT_2".
									if (unit != UnitType.NONE) {
										if (!proxySet) {
											getDataManager().set("/db/System/ipConfig/proxy", "UNIT_" + unitId);
											proxySet = true;
										}

										// A unit with 4 analog trunks marks PSTN 1 to 4 of its box
										// active ("1") and PSTN 5 to 8 inactive ("0"), always on
										// distribution 1.
										for (int pstnId = 1; pstnId <= unit.getAnalogTrunks(); pstnId++) {
											DataEntry entry = bunch.createEntry(PSTN_DIST_ACTIVE_TEMPLATE.format(new Object[] {
													pstnId, unitId, 1 }));
											entry.setValue("1");
											bunch.add(entry);
										}
										for (int pstnId = unit.getAnalogTrunks() + 1; pstnId <= 8; pstnId++) {
											DataEntry entry = bunch.createEntry(PSTN_DIST_ACTIVE_TEMPLATE.format(new Object[] {
													pstnId, unitId, 1 }));
											entry.setValue("0");
											bunch.add(entry);
										}
									}
								}

								// The install region chooses a default country code, which is
								// parsed as an integer to load that country's default
								// configuration.
								String region = XMLConfiguration.getInstallSettings().get("installSettings/region");
								String countryCode = TSCountryInformationImpl.getDefaultCountryCodeForRegion(region);
								TSCountryInformation countryInfo = new TSCountryInformationImpl(Integer
										.parseInt(countryCode));
								DataBunch countryBunch = DefaultConfigurationHelper.getAllCountryDefaults(countryInfo);
								
								try {
									getCommunicationManager().getDataManager().set(bunch);
									getCommunicationManager().getDataManager().set(countryBunch);
								} catch (TSDataAccessException e) {
									NewTemplateCommand.logger.error("Failed to set default configuration data", e);
								}

								try {
									// Closing with true commits the edits to the new file, and the
									// session is reopened so the application can keep working on
									// it.
									getCommunicationManager().getDataManager().closeSession(true);
									getCommunicationManager().getDataManager().openSession();
								} catch (TSDataAccessException e) {
									NewTemplateCommand.logger.error("Failed to commit changes to new template", e);
								}

								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										NewTemplateCommand.this.getApplicationWindow().getPage().close();
										NewTemplateCommand.this.getApplicationWindow().showPage("About");
									}
								});
							} else {
								NewTemplateCommand.logger.error("Failed to connect to new file " + filePath);
							}
						} catch (TSDataAccessException e) {
							getCommunicationManager().disconnect();
							new GenericErrorDialog("ERROR_ENCOUNTERED", e.getLocalizedMessage()).showDialog();
							NewTemplateCommand.logger.error("Could not open new template file " + filePath, e);
						} finally {
							sideEffectManager.enableSideEffects();
						}
						// Reached after success, a failed connect or a data access error, and
						// closes the dialog in each of those cases.
						onCancel();
					}
				}).start();
				return false;
			}
		}.showDialog();
	}

	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return true;
		case FILE:
			return false;
		case SYSTEM:
			return false;
		default:
			return false;
		}
	}
}
