/*
 * Restores the whole configuration from the default configuration file after the user confirms a
 * warning. The active view's id is stored, saving and validation are switched off on that view,
 * and EmptyView is shown. A progress dialog then runs the work: side effects are disabled, the
 * file is opened in a session, and the filtered default paths are read from it. Each entry is
 * applied to the live configuration, by its mapped command or by a plain set. Country defaults and
 * custom page defaults are then written. Finally the file is disconnected, side effects are
 * re-enabled and the stored view is shown again.
 */
package com.welvotor.phoenix.commands.toolsMenu;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.CommunicationManagerImpl;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.springframework.richclient.application.PageComponent;

/**
 * This command is responsible for restoring the entire configuration to the defaults specified in the default
 * configuration file.
 */
public class AllDefaultsCommand extends PhoenixCommand {

	/**
	 * The country code is read from the live configuration after the per-entry pass, so country
	 * defaults follow the country now configured.
	 */
	private static final String COUNTRY_INFO_PATH =
		"/db/countryInfo/countryCode";
	/**
	 * Set through the setter, and called with no null check by the worker, so it must be injected
	 * before the command runs.
	 */
	private SideEffectManager sideEffectManager;
	/**
	 * Stored before EmptyView replaces the page, so the same view can be reopened at the end.
	 */
	private String currentView;

	/**
	 * Paths whose value cannot simply be set on a unit: the default value read from file is handed
	 * to the mapped command, which is executed instead of a plain set (a file takes a plain set).
	 */
	private Map<String, CommandEntry> commandEntries =
		new HashMap<String, CommandEntry>();

	/**
	 * On a unit, the mode path is applied by executing its set command. The single CommandEntry is
	 * reused on every run, and its value is overwritten each time.
	 */
	public AllDefaultsCommand() {
		commandEntries.put(
			"/db/mode/currentMode",
			new CommandEntry("/db/mode/setCurrentModeCommand"));
	}

	@Override
	protected void doExecuteCommand() {
		currentView =
			getApplicationWindow().getPage().getActiveComponent().getId();
		// The confirmation and everything after it run later on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				GenericConfimationDialog continueDialog =
					new GenericConfimationDialog(getText(), "SET_DEF_Warning");
				continueDialog.showDialog();
				if (continueDialog.isConfirmed()) {
					PageComponent activeComponent =
						getApplicationWindow().getPage().getActiveComponent();
					// Saving and validation are turned off on the active view, where it supports
					// them, before it is swapped out for EmptyView.
					if (activeComponent instanceof AbstractLoadableView) {
						((AbstractLoadableView) activeComponent)
							.setSaving(false);
					}
					if (activeComponent instanceof AbstractValidatedView) {
						((AbstractValidatedView) activeComponent)
							.setValidating(false);
					}
					getApplicationWindow().showPage("EmptyView");
					new GenericProgressDialog(getApplicationWindow()
						.getControl(), getText(), "SET_DEF_Wait",
						new Runnable() {

							@Override
							public void run() {
								sideEffectManager.disableSideEffects();
								CommunicationManager fileCommMgr =
									new CommunicationManagerImpl();
								File file =
									new File(
										"ApplicationFiles/Data/newDefConfigFile.tsd");
								// If the file cannot be connected, nothing is applied and no
								// message is shown, but disconnect and side-effect re-enabling
								// still run.
								if (fileCommMgr.connect(file)) {
									try {
										fileCommMgr.getDataManager()
											.openSession();
										DataBunch bunch = new DataBunch();
										// Null is passed as the page, and the returned list is
										// filtered as the full set of candidate paths.
										List<String> allPaths =
											DefaultConfigurationHelper
												.getDefaultsForPage(null);
										for (String path : allPaths) {
											// A path is kept only if it is persistent, writable
											// and defaultable. For example, a read-only path is
											// skipped even when the file holds a value for it.
											if (QueryUtil
												.isPersistentPath(path)
												&& !QueryUtil
													.isReadOnlyPath(path)
												&& QueryUtil
													.isDefaultablePath(path)) {
												DataEntry entry =
													bunch.createEntry(path);
												bunch.add(entry);
											}
										}
										// One call fills every collected entry with its value from
										// the default file.
										fileCommMgr.getDataManager().get(bunch);
										for (DataEntry entry : bunch
											.getEntries()) {
											// The try is per entry, so a failing path is logged
											// and the remaining entries are still applied.
											try {
												// On a file connection the mode path takes a plain
												// set like any other entry.
												if (commandEntries
													.containsKey(entry
														.getPath())
													&& !getCommunicationManager().isFile()) {
													CommandEntry cmd =
														commandEntries
															.get(entry
																.getPath());
													cmd.setValue(entry
														.getValue());
													logger
														.info("Defaulting using command: "
															+ cmd.getPath()
															+ " - "
															+ cmd.getValue());
													getDataManager()
														.execute(cmd);
												} else {
													logger.info("Defaulting: "
														+ entry.getPath()
														+ " - "
														+ entry.getValue());
													getDataManager()
														.set(entry);
												}
											} catch (TSDataAccessException e) {
												logger.error("Failed For: "
													+ entry.getPath(), e);
											}
										}
										// Get the country that we are in
										// currently
										String countryStr =
											getDataManager().get(
												COUNTRY_INFO_PATH);
										// Turns the stored country code string into the model
										// object used to look up that country's defaults.
										TSCountryInformation countryInfo =
											CountryInfoDataAccessType
												.instance()
												.translateValueForModel(
													COUNTRY_INFO_PATH,
													countryStr);
										// The country defaults are kept in their own bunch and
										// written after the main bunch. A path present in both
										// ends with the country value.
										DataBunch countryBunch =
											DefaultConfigurationHelper
												.getAllCountryDefaults(countryInfo);
										// Add any custom defaults that need to
										// be applied to the configuration that
										// only apply for a given page
										DefaultConfigurationHelper
											.addCustomPageDefaults(null, bunch);
										// The bunch is written to the live configuration a second
										// time here, now holding the custom page defaults added
										// above; on a system, paths applied by command are left out.
										if (!getCommunicationManager().isFile()) {
											bunch.getEntries().removeIf(entry -> commandEntries.containsKey(entry.getPath()));
										}
										// A failure here is only logged, and the done message is
										// still shown.
										try {
											getCommunicationManager()
												.getDataManager().set(bunch);
											getCommunicationManager()
												.getDataManager()
												.set(countryBunch);
										} catch (TSDataAccessException e) {
											logger
												.error(
													"Failed to set default configuration data",
													e);
										}
										fileCommMgr.getDataManager()
											.closeSession(false);

										new GenericInfoDialog(getText(),
											"SET_DEF_Done").showDialog();
									} catch (TSDataAccessException e) {
										// Errors from opening the session, reading the file or
										// reading the country are reported to the user and logged.
										new GenericInfoDialog(getText(),
											"ERROR_ENCOUNTERED", e
												.getLocalizedMessage())
											.showDialog();
										logger.error(
											"Failed to set default configuration data",
											e);
									}
								}
								// Runs whether or not the connection succeeded; side effects are
								// re-enabled only after the file is released.
								fileCommMgr.disconnect();
								sideEffectManager.enableSideEffects();
							}
						});
					getApplicationWindow().showPage(currentView);
				}
			}
		});
	}

	public void setSideEffectManager(SideEffectManager sideEffectManager) {
		this.sideEffectManager = sideEffectManager;
	}

	/**
	 * Disabled in the INITIAL state and in any state other than FILE and SYSTEM.
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return true;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
