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
 * This command is the means through which we will return pieces of the configuration (display pages) to default values.
 * Here is an overview of what we are doing when this command executes.
 * 1. Use getDefaultsForPage to get a List of Strings of all the paths associated with the current view (page).
 * 2. Add the persistent, writable and defaultable paths to a DataBunch.
 * 3. Call get on the default configuration file's DataManager in order to populate the DataBunch with the default values.
 * 4. For each element in the bunch, set the entry (or execute its mapped command) on the live configuration.
 * 5. Get the countryInfo for the country that we are in and call addCountryDefaultsForBunch to add its defaults to the bunch.
 * 6. Call addCustomPageDefaults which will add to the default page bunch with any custom defaults we specify for that respective page.
 * 7. Call set method using the communication manager and pass in the DataBunch in order to return the view to default values.
 */
public class PageDefaultsCommand extends PhoenixCommand {
	/**
	 * Path of the live country code, read after the page defaults are written to choose which
	 * country defaults to add.
	 */
	private static final String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";
	private String currentView;
	private volatile boolean defaultsApplied;
	
	/**
	 * Paths whose default is applied on a unit by executing the mapped command with the file value,
	 * instead of by a plain set.
	 */
	private Map<String,CommandEntry> commandEntries = new HashMap<String,CommandEntry>();
	
	public PageDefaultsCommand() {
		commandEntries.put("/db/mode/currentMode",new CommandEntry("/db/mode/setCurrentModeCommand"));
	}
	
	@Override
	protected void doExecuteCommand() {
		// The id of the active view picks both the page whose defaults are restored and the page
		// reopened at the end.
		currentView = getApplicationWindow().getPage().getActiveComponent().getId();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				GenericConfimationDialog continueDialog = new GenericConfimationDialog(getText(),"SET_PAGE_DEF_Warning");
				continueDialog.showDialog();
				if(continueDialog.isConfirmed()) {
					PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
					// Saving and validation are switched off so that leaving the view does not
					// write or reject its pending edits.
					if (activeComponent instanceof AbstractLoadableView) {
						((AbstractLoadableView) activeComponent).setSaving(false);
					}
					if (activeComponent instanceof AbstractValidatedView) {
						((AbstractValidatedView) activeComponent).setValidating(false);
					}
					// The empty page is shown so the view is not open while its data is rewritten.
					getApplicationWindow().showPage("EmptyView");
					defaultsApplied = false;
					new GenericProgressDialog(getApplicationWindow().getControl(),getText(),"SET_PAGE_DEF_Wait",new Runnable(){
						@Override
						public void run() {
							CommunicationManager fileCommMgr = new CommunicationManagerImpl();
							File file = new File("ApplicationFiles/Data/newDefConfigFile.tsd");				
							if(fileCommMgr.connect(file)) {
								try {
									fileCommMgr.getDataManager().openSession();
									DataBunch bunch = new DataBunch();
									// Only the paths that belong to the captured view are
									// gathered, unlike the all-pages reset.
									List<String> allPaths = DefaultConfigurationHelper.getDefaultsForPage(currentView);
									for(String path : allPaths) {
										if(QueryUtil.isPersistentPath(path) && !QueryUtil.isReadOnlyPath(path) && QueryUtil.isDefaultablePath(path)) {
											DataEntry entry = bunch.createEntry(path);
											bunch.add(entry);
										}
									}
									// One read against the defaults file fills every queued entry
									// with its default value.
									fileCommMgr.getDataManager().get(bunch);
									for(DataEntry entry : bunch.getEntries()) {
										// A failure on one entry is logged and the remaining
										// entries are still defaulted.
										try {
											if(commandEntries.containsKey(entry.getPath()) && !getCommunicationManager().isFile()) {
												CommandEntry cmd = commandEntries.get(entry.getPath());
												cmd.setValue(entry.getValue());
												logger.info("Defaulting using command: "+cmd.getPath()+" - "+cmd.getValue());
												getDataManager().execute(cmd);
											} else {
												logger.info("Defaulting: "+entry.getPath()+" - "+entry.getValue());
												getDataManager().set(entry);
											}
										} catch (TSDataAccessException e) {
											logger.error("Failed For: "+entry.getPath(),e);
										}
									}
									// Entries applied by command on a unit are left out of the plain set below.
									if(!getCommunicationManager().isFile()) {
										bunch.getEntries().removeIf(entry -> commandEntries.containsKey(entry.getPath()));
									}
									// Get the country that we are in currently
									String countryStr = getDataManager().get(COUNTRY_INFO_PATH);
									TSCountryInformation countryInfo =
										CountryInfoDataAccessType.instance().translateValueForModel(COUNTRY_INFO_PATH, countryStr); 								
									// Country defaults are merged into the same bunch, so they are
									// written along with the page's own defaults in the set below.
									DefaultConfigurationHelper.addCountryDefaultsForBunch(countryInfo,bunch);	
									
									// Add any custom defaults that need to be applied to the configuration that only apply for a given page
									DefaultConfigurationHelper.addCustomPageDefaults(currentView, bunch);
									try {
										// The whole bunch is written again, now with the country
										// and custom page defaults included.
										getCommunicationManager().getDataManager().set(bunch);
										defaultsApplied = true;
									} catch (TSDataAccessException e) {
										logger.error("Failed to set default configuration data",e);
									}
									// The session on the defaults file is closed with false, since
									// only reads were made on it.
									fileCommMgr.getDataManager().closeSession(false);
								} catch (TSDataAccessException e) {
									logger.error("Failed to set default configuration data",e);
								}	
							}
							// Runs whether or not the connection to the defaults file succeeded.
							fileCommMgr.disconnect();
						}			
					});
					// The view is reopened once the progress dialog closes; the done message is
					// shown only when the defaults were written.
					getApplicationWindow().showPage(currentView);
					if(defaultsApplied) {
						new GenericInfoDialog(getText(),"SET_PAGE_DEF_Done").showDialog();
					}
				}
			}
		});
	}


	@Override
	public boolean isEnabled(CommandState newState) {
		switch(newState){
		case INITIAL: return false;
		case FILE: return true;
		case SYSTEM: return true;
		default: return false;
		}
	}
}
