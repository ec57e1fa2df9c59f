/*
 * Decides, from what the connected system offers, whether a show-view command is enabled and
 * visible. The four requirement setters pick which check applies. determineCapabilities reads the
 * network and trunk settings of boxes 1 to 4 through the CommunicationManager's DataManager and
 * answers both isEnabled and isVisible. The constructor re-configures the command when the
 * "language" system preference changes, and subscribes to the window manager. Each update from the
 * window manager hooks a page listener that, like the focus listener, clicks the command's buttons
 * when a page or component carrying this command's id appears.
 */
package com.welvotor.ui.commands;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentListener;
import org.springframework.richclient.application.PageListener;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.support.ShowViewCommand;

public class ShowSystemAwareViewCommand extends ShowViewCommand implements StateChangeCommand, Observer {
	private static final Log LOG = LogFactory.getLog(ShowSystemAwareViewCommand.class);
	
	private static final MessageFormat NETWORK_ENABLED = new MessageFormat("/db/platform/box[{0}]/networkEnabled");
	private static final MessageFormat VOIP_TRUNKS = new MessageFormat("/db/platform/box[{0}]/VoIPTrunks");
	private static final MessageFormat PSTN_TRUNKS = new MessageFormat("/db/platform/box[{0}]/analogTrunks");
	private static final MessageFormat PRI_TRUNKS = new MessageFormat("/db/platform/box[{0}]/E1T1Trunks");
	
	/**
	 * Holds the outer instance so the anonymous preference listener can hand this command to the
	 * command manager.
	 */
	private final AbstractCommand command = this;
	
	private CommunicationManager communicationManager;
	private boolean requiresIP = false;
	private boolean requiresVoIP = false;
	private boolean notAvailableOn40S = false;
	private boolean requiresPRI = false;
	
	/**
	 * Creates an unconfigured ShowSystemAwareViewCommand.
	 */
	public ShowSystemAwareViewCommand() {
		super();
		
		// Listens on the system root node; a change of the "language" key re-runs the command
		// manager's configure on this command.
		Preferences userPrefs = Preferences.systemRoot();
		
		userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				if (evt.getKey().equals("language")) {
					getApplicationWindow().getCommandManager().configure(command);
				}
			}});
		
		// Registering with the window manager makes update run on its notifications; update does
		// nothing until an application window exists.
		Application.instance().getWindowManager().addObserver(this);
	}
	
	/**
	 * Returns false in the INITIAL state without querying the system; any other state defers to
	 * determineCapabilities, which may contact the data manager.
	 */
	public boolean isEnabled(CommandState newState) {
		if (CommandState.INITIAL == newState) {
			return false;
		}
		
		return determineCapabilities();
	}
	
	public boolean isVisible(CommandState newState) {
		if (CommandState.INITIAL == newState) {
			return false;
		}
		
		return determineCapabilities();
	}

	protected void doExecuteCommand() {
		// Re-checks the enabled flag so a direct execute call does not open the view while the
		// command is disabled.
		if (isEnabled()) {
			super.doExecuteCommand();
		}
	}
	
	/**
	 * @param communicationManager the communicationManager to set
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	/**
	 * @return the communicationManager
	 */
	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}
	
	public void setRequiresIP(boolean requiresIP) {
		this.requiresIP = requiresIP;
	}
	
	public void setRequiresVoIP(boolean requiresVoIP) {
		this.requiresVoIP = requiresVoIP;
	}
	
	public void setNotAvailableOn40S(boolean notAvailableOn40S) {
		this.notAvailableOn40S = notAvailableOn40S;
	}
	
	public void setRequiresPRI(boolean requiresPRI) {
		this.requiresPRI = requiresPRI;
	}
	
	/**
	 * With no requirement set the answer is true without any remote access; otherwise a
	 * disconnected manager gives false, as does a TSDataAccessException, which is logged.
	 */
	protected boolean determineCapabilities() {
		if (!requiresIP && !requiresVoIP && !requiresPRI && !notAvailableOn40S) {
			return true;
		}
		
		if (!communicationManager.isConnected()) {
			return false;
		}
		
		DataManager dataManager = communicationManager.getDataManager();
		
		try {
			boolean hasVoIP = false;
			boolean hasNetwork = false;
			boolean hasAnalog = false;
			boolean hasPRI = false;
			
			Integer[] args = new Integer[1];
			
			// Collect the capabilities of boxes 1 to 4
			for (int i = 1; i < 5; i++){
				// Example: i = 2 formats NETWORK_ENABLED to /db/platform/box[2]/networkEnabled.
				// Each box is fetched in its own DataBunch request, and a capability seen on any
				// one box counts for the whole system.
				args[0] = i;
				
				DataEntry networkEnabled = new DataEntry(NETWORK_ENABLED.format(args));
				DataEntry voipTrunks = new DataEntry(VOIP_TRUNKS.format(args));
				DataEntry analogTrunks = new DataEntry(PSTN_TRUNKS.format(args));
				DataEntry priTrunks = new DataEntry(PRI_TRUNKS.format(args));
				
				DataBunch dataBunch = new DataBunch();
				dataBunch.add(networkEnabled);
				dataBunch.add(voipTrunks);
				dataBunch.add(analogTrunks);
				dataBunch.add(priTrunks);
				
				dataManager.get(dataBunch);
				
				// networkEnabled counts only when it is exactly "1"; each trunk entry counts
				// whenever its value is anything other than "0".
				if ("1".equals(networkEnabled.getValue())) {
					hasNetwork = true;
				}
				
				if (!"0".equals(voipTrunks.getValue())) {
					hasVoIP = true;
				}
				
				if (!"0".equals(analogTrunks.getValue())) {
					hasAnalog = true;
				}
				
				if (!"0".equals(priTrunks.getValue())) {
					hasPRI = true;
				}
			}
			
			// Only the first set flag in the order VoIP, PRI, 40S is evaluated; later flags are
			// ignored when an earlier one is set. With VoIP required, a network is needed only when
			// requiresIP is set.
			if (requiresVoIP) return (!requiresIP || hasNetwork) && hasVoIP;
			// Here requiresPRI is true, so the comparison returns hasPRI; likewise the next line
			// returns hasAnalog, so an analog trunk on any box keeps a 40S-restricted view
			// available.
			if (requiresPRI) return (hasPRI == requiresPRI);
			if (notAvailableOn40S) return (hasAnalog == notAvailableOn40S);
			// Reached only with requiresIP set, since every other flag is false here and the
			// all-false case returned earlier; the result is therefore hasNetwork.
			return (hasNetwork == requiresIP);
			
		} catch (TSDataAccessException exception) {
			LOG.error("determineCapabilities()", exception);
		}
		
		return false;
	}
	
	/**
	 * Shared by every page that update hooks; when a component whose id equals this command's id
	 * gains focus, it clicks every button bound to this command.
	 */
	private PageComponentListener displayedViewListener = new PageComponentListener(){

		public void componentClosed(PageComponent component) {}
		
		public void componentFocusGained(PageComponent component) {
			if (component.getId().equals(getId())) {
				Iterator<AbstractButton> bs = buttonIterator();
				
				while (bs.hasNext()) {
					bs.next().doClick();
				}
			}
		}

		public void componentFocusLost(PageComponent component) {}

		public void componentOpened(PageComponent component) {}};
	
	public void update(Observable o, Object arg) {
		if (getApplicationWindow() != null) {
			// Attaches the focus listener to each page as it opens and detaches it on close; a
			// page whose id matches this command's id also gets the buttons clicked on opening.
			getApplicationWindow().addPageListener(new PageListener() {
				public void pageClosed(ApplicationPage page) {
					page.removePageComponentListener(displayedViewListener);
				}

				public void pageOpened(ApplicationPage page) {
					page.addPageComponentListener(displayedViewListener);
					
					if (page.getId().equals(getId())) {
						Iterator<AbstractButton> bs = buttonIterator();
						
						while (bs.hasNext()) {
							bs.next().doClick();
						}
					}
				}});
		}
	}
}
