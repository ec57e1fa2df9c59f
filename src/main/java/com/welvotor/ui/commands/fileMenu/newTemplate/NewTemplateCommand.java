/*
 * Opens a dialog where the user picks hardware for up to four boxes and a target file, then builds
 * a new configuration file from those choices. On finish, a worker thread copies a bundled base
 * file to the target, connects to it and writes per-box platform values, PSTN distribution flags
 * and country defaults. It then commits, reopens the session and switches the window to the About
 * page. While the thread runs, the buttons are hidden and a progress bar is shown. Side effects
 * are switched off for the whole write and switched back on in a finally block. The command is
 * enabled only in the INITIAL state.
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
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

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

public class NewTemplateCommand extends PhoenixCommand
{
	private static Log logger = LogFactory.getLog(NewTemplateCommand.class);

	private static final int UNIT_COUNT = 4;
	/**
	 * Relative path, so it resolves against the working directory of the running application.
	 */
	private static final String NEW_TEMPLATE_FILE = "ApplicationFiles/Data/newDefConfigFile.tsd";

	/**
	 * Arguments are {0} PSTN index, {1} box id and {2} distribution index. The values used here
	 * are single digits, so number formatting adds no separators.
	 */
	private final MessageFormat PSTN_DIST_ACTIVE_TEMPLATE = new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[{2}]/active");

	/**
	 * Injected through the setter and used from the worker thread, so it must be set before the
	 * command runs.
	 */
	private SideEffectManager sideEffectManager;

	@Override
	protected void doExecuteCommand()
	{
		new NoLoadingDialog("NewTemplateDialog.title")
		{
			private JLabel progressLabel;
			private JProgressBar progressBar;
			private JComponent buttonBar;

			@Override
			protected ValidatingFormModel createFormModel()
			{
				// The plain Object has no properties of its own; every field the form binds to is
				// added explicitly as a value model below.
				ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object(), "HardwareSetupForm");

				for (int i = 0; i < UNIT_COUNT; i++) {
					// Every slot starts as NONE, which matches Finish being disabled in
					// onAboutToShow.
					FormHelper.addValueModelToFormModel(formModel, "unit[" + i + "]", UnitType.NONE);
				}

				// Propose the first unused default template name in the working directory
				File directory = new File(System.getProperty("user.dir"));
				File file = new File(directory, "defaultTemplate.tsd");
				int i = 0;

				// The post-increment tries defaultTemplate(1).tsd up to defaultTemplate(1000).tsd.
				// When i reaches 1000 the test fails and the loop stops.
				while (file.exists() && i++ < 1000) {
					file = new File(directory, "defaultTemplate(" + i + ").tsd");
				}

				// If all 1001 names are taken, filePath starts empty and the user has to browse
				// for a file.
				if (!file.exists()) {
					FormHelper.addValueModelToFormModel(formModel, "filePath", file.getPath());
				} else {
					FormHelper.addValueModelToFormModel(formModel, "filePath", "");
				}

				return formModel;
			}

			@Override
			protected void onAboutToShow()
			{
				// One listener instance serves all four slots, and every change re-reads all of
				// them.
				UnitTypePropertyChangeListener unitTypeListener = new UnitTypePropertyChangeListener();
				getFormModel().getValueModel("unit[0]").addValueChangeListener(unitTypeListener);
				getFormModel().getValueModel("unit[1]").addValueChangeListener(unitTypeListener);
				getFormModel().getValueModel("unit[2]").addValueChangeListener(unitTypeListener);
				getFormModel().getValueModel("unit[3]").addValueChangeListener(unitTypeListener);
				getFinishCommand().setEnabled(false);
			}

			class UnitTypePropertyChangeListener implements PropertyChangeListener
			{

				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					UnitType unit1 = (UnitType) getFormModel().getValueModel("unit[0]").getValue();
					UnitType unit2 = (UnitType) getFormModel().getValueModel("unit[1]").getValue();
					UnitType unit3 = (UnitType) getFormModel().getValueModel("unit[2]").getValue();
					UnitType unit4 = (UnitType) getFormModel().getValueModel("unit[3]").getValue();

					List<UnitType> unitsList = new ArrayList<UnitType>();
					unitsList.add(unit1);
					unitsList.add(unit2);
					unitsList.add(unit3);
					unitsList.add(unit4);

					boolean selected = false;

					// Finish requires at least one slot other than NONE.
					if (unit1 != UnitType.NONE || unit2 != UnitType.NONE || unit3 != UnitType.NONE
							|| unit4 != UnitType.NONE) {
						selected = true;
					}

					// Only one 100T unit is allowed per system
					boolean T1BOX_Selected = false;
					// On a second HW_100TFVC the handler disables Finish, shows the warning and
					// returns early, so the value of selected is never applied. The warning
					// repeats on each change while two such units remain.
					for (UnitType box : unitsList) {
						if (!T1BOX_Selected && box == UnitType.HW_100TFVC) {
							T1BOX_Selected = true;
							continue;
						} else if (box == UnitType.HW_100TFVC) {
							getFinishCommand().setEnabled(false);
							GenericWarningDialog dialog = new GenericWarningDialog("One_100T_PerSystem_Warning", 250);
							dialog.showDialog();
							return;
						}
					}

					getFinishCommand().setEnabled(selected);
				}

			}

			@Override
			protected Form createForm()
			{
				return new HardwareSetupForm(getFormModel());
			}

			@Override
			protected JComponent createButtonBar()
			{
				// The flowy layout stacks label, bar and buttons vertically. Hidemode 3 makes
				// hidden components take no space, so either the buttons or the progress pair fill
				// the bar.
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

			// Flips according to the current button-bar visibility, so a second call restores the
			// previous state. It relies on createButtonBar and the form having been created.
			private void toggleButtonVisible()
			{
				boolean showButtons = !buttonBar.isVisible();

				buttonBar.setVisible(showButtons);
				((HardwareSetupForm) getForm()).setEnabled(showButtons);
				progressLabel.setVisible(!showButtons);
				progressBar.setVisible(!showButtons);
			}

			@Override
			protected boolean onFinish()
			{
				// The buttons are hidden and the form is disabled before any work starts.
				// Returning false below keeps the dialog open until the worker thread calls
				// onCancel.
				toggleButtonVisible();
				super.onFinish();

				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						String filePath = (String) getFormModel().getValueModel("filePath").getValue();

						// An empty path shows an error, brings the buttons back and returns
						// without calling onCancel, so the user can enter a path.
						if (filePath == null || filePath.length() == 0) {
							new GenericErrorDialog("NewTemplateDialog.invalidFile").showDialog();
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									toggleButtonVisible();
								}
							});
							return;
						}

						File target = new File(filePath);

						try {
							sideEffectManager.disableSideEffects();

							// The bundled base file is opened in a temporary manager and saved as
							// the target, giving the new template its initial content before it is
							// connected.
							FileDataManagerImpl tempDataManager = new FileDataManagerImpl(
									new File(NEW_TEMPLATE_FILE));

							tempDataManager.openSession();
							tempDataManager.saveToFile(target);

							// A failed connect is only logged; control then reaches onCancel,
							// which closes the dialog.
							if (!getCommunicationManager().connect(target)) {
								NewTemplateCommand.logger.error("Failed to connect to new file " + filePath);
							} else {
								DataManager dataManager = getDataManager();

								dataManager.openSession();

								boolean proxySet = false;
								DataBunch bunch = new DataBunch();

								// All four boxes are written, including NONE slots, which receive
								// the out-of-service defaults from UnitType.
								for (int i = 0; i < UNIT_COUNT; i++) {
									int unitId = i + 1;
									UnitType unit = (UnitType) getFormModel().getValueModel("unit[" + i + "]")
											.getValue();
									// Box ids are one-based: unit[0] maps to box[1].
									String prefix = "/db/platform/box[" + unitId + "]/";
									dataManager.set(prefix + "operState", unit.getOperState());
									dataManager.set(prefix + "configState", unit.getConfigState());
									dataManager.set(prefix + "hardwareVer", unit.getHardware());
									dataManager.set(prefix + "VoIPTrunks", String.valueOf(unit.getVoipTrunks()));
									dataManager.set(prefix + "analogTrunks", String.valueOf(unit.getAnalogTrunks()));
									dataManager.set(prefix + "extensions",
											String.valueOf(unit.getAnalogExtensions()));
									dataManager.set(prefix + "ipExtensions", String.valueOf(unit.getIpExtensions()));
									dataManager.set(prefix + "remoteExtensions",
											String.valueOf(unit.getRemoteExtensions()));
									dataManager.set(prefix + "availableAutoAttendants",
											String.valueOf(unit.getAvailableAutoAttendants()));
									dataManager.set(prefix + "availableVoiceMailDistributions",
											String.valueOf(unit.getAvailableVoiceMailDistributions()));
									dataManager.set(prefix + "networkEnabled", unit.isNetworkEnabled() ? "1" : "0");
									dataManager.set(prefix + "E1T1Trunks", String.valueOf(unit.getE1T1Trunks()));

									if (unit != UnitType.NONE) {
										// The proxy is set to the first non-NONE box. For example,
										// with unit[0] NONE and unit[1] HW_488FVC it becomes
										// UNIT_2.
										if (!proxySet) {
											getDataManager().set("/db/System/ipConfig/proxy", "UNIT_" + unitId);
											proxySet = true;
										}
										// PSTN entries 1 to analogTrunks get 1 and the rest up to
										// 8 get 0, always at distribution 1. For HW_488FVC (4
										// analog trunks), PSTN 1–4 are active and 5–8 are
										// inactive; HW_40SFVC marks all 8 inactive. NONE slots get
										// no entries.
										for (int pstnId = 1; pstnId <= unit.getAnalogTrunks(); pstnId++) {
											DataEntry entry = bunch.createEntry(PSTN_DIST_ACTIVE_TEMPLATE.format(new Object[] {pstnId, unitId, 1}));
											entry.setValue("1");
											bunch.add(entry);
										}
										for (int pstnId = unit.getAnalogTrunks() + 1; pstnId <= 8; pstnId++) {
											DataEntry entry = bunch.createEntry(PSTN_DIST_ACTIVE_TEMPLATE.format(new Object[] {pstnId, unitId, 1}));
											entry.setValue("0");
											bunch.add(entry);
										}
									}
								}

								String region = XMLConfiguration.getInstallSettings().get("installSettings/region");
								String countryCode = TSCountryInformationImpl.getDefaultCountryCodeForRegion(region);
								// Integer.parseInt requires the looked-up country code to be
								// numeric.
								TSCountryInformation countryInfo = new TSCountryInformationImpl(Integer.parseInt(countryCode));

								DataBunch countryBunch = DefaultConfigurationHelper.getAllCountryDefaults(countryInfo);

								try {
									// The per-box PSTN bunch is written before the country
									// defaults. A failure is logged and rethrown to the outer
									// catch, which disconnects and shows an error.
									getCommunicationManager().getDataManager().set(bunch);
									getCommunicationManager().getDataManager().set(countryBunch);
								} catch (TSDataAccessException e) {
									NewTemplateCommand.logger.error("Failed to set default configuration data", e);
									throw e;
								}

								try {
									// Closing with true is treated as the commit, per the log
									// below. A new session is opened right after so the connected
									// file stays usable.
									getCommunicationManager().getDataManager().closeSession(true);
									getCommunicationManager().getDataManager().openSession();
								} catch (TSDataAccessException e) {
									NewTemplateCommand.logger.error("Failed to commit changes to new template", e);
									throw e;
								}

								// The page switch is posted to the Swing event thread because this
								// code runs on the worker thread.
								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run()
									{
										NewTemplateCommand.this.getApplicationWindow().getPage().close();
										NewTemplateCommand.this.getApplicationWindow().showPage("About");
									}
								});
							}
						} catch (TSDataAccessException e) {
							getCommunicationManager().disconnect();
							new GenericErrorDialog("ERROR_ENCOUNTERED", e.getLocalizedMessage()).showDialog();
							NewTemplateCommand.logger.error("Could not open new template file " + filePath, e);
						} finally {
							// Runs on every outcome of the try block, so side effects are
							// re-enabled even when an exception escapes.
							sideEffectManager.enableSideEffects();
						}

						// Reached after success, a failed connect or a caught data-access failure;
						// the empty-path case returned earlier.
						onCancel();
					}
				}).start();

				return false;
			}
		}.showDialog();
	}

	public void setSideEffectManager(SideEffectManager sideEffectManager)
	{
		this.sideEffectManager = sideEffectManager;
	}

	@Override
	public boolean isEnabled(CommandState newState)
	{
		// Only INITIAL enables the command; FILE, SYSTEM and any other state fall through to
		// false.
		switch (newState) {
			case INITIAL:
				return true;
			case FILE:
				return false;
			case SYSTEM:
				return false;
		}

		return false;
	}
}
