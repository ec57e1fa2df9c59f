/*
 * Resets the settings of the page the user is viewing to default values, after the user confirms.
 * The Swing-thread runnable captures the page, switches the window to an empty page and starts a
 * progress task. That task reads defaults for the page's paths from a local defaults file through
 * its own connection. Entries listed in commandEntries are sent as commands; every other entry,
 * plus country and custom page defaults, is written to the live connection in one set. The task
 * reports success through defaultsApplied, and the original page is shown again at the end.
 */
package com.welvotor.ui.commands.toolsMenu;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.comm.api.TSCountryInformationImpl;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.defaults.DefaultConfigurationHelper;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.CommunicationManagerImpl;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.data.sideEffects.LocalVMActivationTypeChange;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericInfoDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class PageDefaultsCommand extends PhoenixCommand {

	/**
	 * Read from the live connection, not the defaults file, to pick the country-specific defaults.
	 */
	private static final String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";
	/**
	 * Keys are data paths whose values must be applied through a command instead of a plain set;
	 * each matching entry's value is copied into the mapped CommandEntry before it runs.
	 */
	private Map<String, CommandEntry> commandEntries = new HashMap<String, CommandEntry>();
	/**
	 * Page id taken when the command runs; it selects the default paths, the LLA flag and the
	 * custom defaults, and names the page shown again afterwards.
	 */
	private String currentView;
	/**
	 * Written inside the progress task and read later by the Swing runnable, hence volatile.
	 */
	private volatile boolean defaultsApplied;

	public PageDefaultsCommand() {
		/*
		 * A mode change is applied through its set command.
		 */
		commandEntries.put("/db/mode/currentMode", new CommandEntry("/db/mode/setCurrentModeCommand"));
	}

	protected void doExecuteCommand() {
		// Taken before invokeLater, so every later step uses the page that was active when the
		// command was invoked.
		currentView = getApplicationWindow().getPage().getActiveComponent().getId();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GenericConfimationDialog continueDialog = new GenericConfimationDialog(getText(), "SET_PAGE_DEF_Warning");
				continueDialog.showDialog();
				if (continueDialog.isConfirmed()) {
					// Validation and commit of the current view are turned off and an empty page
					// is shown before any default is written.
					setValidatingCurrentView(false);
					setCommittingCurrentView(false);
					getApplicationWindow().showPage("EmptyView");
					// Cleared on each confirmed run, so an earlier success cannot show the done
					// message for a failed run.
					defaultsApplied = false;

					new GenericProgressDialog(getApplicationWindow().getControl(), getText(), "SET_PAGE_DEF_Wait",
							new Runnable() {
								public void run() {
									// Skipping LLA applies only to the Local_Extensions page; the
									// flag is reset to false after the file connection is
									// disconnected.
									if (currentView.equals("Local_Extensions")) {
										LocalVMActivationTypeChange.setSkipLLA(true);
									} else {
										LocalVMActivationTypeChange.setSkipLLA(false);
									}
									CommunicationManager fileCommMgr = new CommunicationManagerImpl();
									File file = new File("ApplicationFiles/Data/newDefConfigFile.tsd");

									// If the defaults file cannot be connected, nothing is read or
									// written, defaultsApplied stays false and disconnect is still
									// called.
									if (fileCommMgr.connect(file)) {
										try {
											fileCommMgr.getDataManager().openSession();
											final DataBunch bunch = new DataBunch();
											
											List<String> allPaths = DefaultConfigurationHelper
													.getDefaultsForPage(currentView);
											
											for (String path : allPaths) {
												// Only persistent, writable and defaultable paths
												// are requested; for example, a read-only path in
												// the page's list is left out.
												if (QueryUtil.isPersistentPath(path) && !QueryUtil.isReadOnlyPath(path) && QueryUtil.isDefaultablePath(path)) {
													DataEntry entry = bunch.createEntry(path);
													bunch.add(entry);
												}
											}

											// Fills the collected entries with their values from
											// the defaults file, which the loop below then
											// applies.
											fileCommMgr.getDataManager().get(bunch);

											// Entries in commandEntries are applied one by one as
											// commands; a failure is logged per entry and the loop
											// continues with the rest. All other entries are
											// collected for the plain set.
											final DataBunch setBunch = new DataBunch();
											for (DataEntry entry : bunch.getEntries()) {
												try {
													if (commandEntries.containsKey(entry.getPath())) {
														CommandEntry cmd = commandEntries.get(entry.getPath());
														cmd.setValue(entry.getValue());
														logger.info("Defaulting using command: " + cmd.getPath() + " - " + cmd.getValue());
														getDataManager().execute(cmd);
													} else {
														setBunch.add(entry);
													}
												} catch (TSDataAccessException e) {
													logger.error("Failed For: " + entry.getPath(), e);
												}
											}

											// A value such as "49" gives code 49; a null or
											// non-numeric value makes parseInt throw, which leaves
											// the code at 1.
											String countryStr = getDataManager().get(COUNTRY_INFO_PATH);
											int countryCode = 1;
											try {
												countryCode = Integer.parseInt(countryStr);
											} catch (Exception e) {
												// eat it
											}
											TSCountryInformation countryInfo = new TSCountryInformationImpl(countryCode);

											// Country and custom page defaults go only into
											// setBunch, so they are written by the single set and
											// never through commandEntries.
											DefaultConfigurationHelper.addCountryDefaultsForBunch(countryInfo, setBunch);
											DefaultConfigurationHelper.addCustomPageDefaults(currentView, setBunch);

											try {
												// All non-command entries, including country and custom
												// page defaults, are written in one set to the live
												// connection.
												getCommunicationManager().getDataManager().set(setBunch);
												// Becomes true only when the live set succeeds;
												// failures of individual command entries do not
												// clear it.
												defaultsApplied = true;
											} catch (TSDataAccessException e) {
												logger.error("Failed to set default configuration data", e);
											}
											//done with persisted stuff
											fileCommMgr.getDataManager().closeSession(false);
											
										} catch (TSDataAccessException e) {
											logger.error("Failed to set default configuration data", e);
										}
									}
									fileCommMgr.disconnect();
									LocalVMActivationTypeChange.setSkipLLA(false);
								}

							});

					// Returns to the page captured at the start.
					getApplicationWindow().showPage(currentView);

					if (defaultsApplied) {
						new GenericInfoDialog(getText(), "SET_PAGE_DEF_Done").showDialog();
					}
				}
			}
		});
	}

	/**
	 * Enabled only in the FILE and SYSTEM states; INITIAL and every other state disable the
	 * command.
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
