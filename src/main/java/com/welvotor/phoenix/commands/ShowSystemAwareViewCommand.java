/*
 * Shows a view only when the connected system meets optional IP and VoIP requirements, and clicks
 * this command's buttons when its view gains focus or its page opens. The state-based isEnabled
 * and isVisible both defer to determineCapabilities, which reads networkEnabled and VoIPTrunks for
 * boxes 1 to 4 through the communication manager's data manager. The constructor registers for
 * language preference changes and window manager notifications. update then hooks a page listener
 * that attaches displayedViewListener to each opened page.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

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

/**
 * Shows a view on the desktop after determining whether or not the connected
 * system has the correct capabilities.
 * 
 */
public class ShowSystemAwareViewCommand extends ShowViewCommand implements
		StateChangeCommand, Observer {
	private static final Log LOG = LogFactory
			.getLog(ShowSystemAwareViewCommand.class);

	private static final MessageFormat NETWORK_ENABLED = new MessageFormat(
			"/db/platform/box[{0}]/networkEnabled");
	private static final MessageFormat VOIP_TRUNKS = new MessageFormat(
			"/db/platform/box[{0}]/VoIPTrunks");
	/**
	 * Captures the command itself, because inside the anonymous preference listener "this" would
	 * refer to the listener rather than the command.
	 */
	private final AbstractCommand command = this;
	private CommunicationManager communicationManager;
	private boolean requiresIP = false;
	private boolean requiresVoIP = false;

	public ShowSystemAwareViewCommand() {
		final Preferences userPrefs = Preferences.systemRoot();
		// Listens on the system root preferences, not the user root, despite the variable name.
		userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent evt) {
				// Only a "language" key change makes the command manager configure this command
				// again; other keys are ignored.
				if (evt.getKey().equals("language")) {
					getApplicationWindow().getCommandManager().configure(
							command);
				}

			}
		});

		// get notified of window manager changes so page listeners can be attached
		Application.instance().getWindowManager().addObserver(this);

	}

	/**
	 * The INITIAL state always disables the command; any other state asks the connected system via
	 * determineCapabilities.
	 */
	public boolean isEnabled(CommandState newState) {
		if (CommandState.INITIAL == newState) {
			return false;
		} else {
			return determineCapabilities();
		}
	}

	public boolean isVisible(CommandState newState) {
		if (CommandState.INITIAL == newState) {
			return false;
		} else {
			return determineCapabilities();
		}
	}

	@Override
	protected void doExecuteCommand() {
		// Uses the command's current enabled flag, so a disabled command never opens the view even
		// if execution is triggered.
		if (isEnabled()) {

			super.doExecuteCommand();
		}
	}

	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}

	public void setRequiresIP(boolean requiresIP) {
		this.requiresIP = requiresIP;
	}

	public void setRequiresVoIP(boolean requiresVoIP) {
		this.requiresVoIP = requiresVoIP;
	}

	/**
	 * Needs communicationManager to be set whenever requiresIP or requiresVoIP is true, since it
	 * is used without a null check.
	 */
	protected boolean determineCapabilities() {
		// trivial case
		if (!requiresIP && !requiresVoIP) {
			return true;
		}
		// A disconnected system fails any requirement without querying data.
		if (!communicationManager.isConnected()) {
			return false;
		}
		DataManager dataManager = communicationManager.getDataManager();
		try {
			boolean hasVoIP = false;
			boolean hasNetwork = false;

			Integer[] args = new Integer[1];
			// Queries boxes 1 through 4 in turn, one get per box that fills both entries, and ORs
			// the results, so one capable box is enough.
			for (int ix = 1; ix < 5; ix++) {
				args[0] = Integer.valueOf(ix);
				DataEntry networkEnabled = new DataEntry(NETWORK_ENABLED
						.format(args));
				DataEntry voipTrunks = new DataEntry(VOIP_TRUNKS.format(args));
				DataBunch dataBunch = new DataBunch();
				dataBunch.add(networkEnabled);
				dataBunch.add(voipTrunks);

				dataManager.get(dataBunch);

				// Only the exact value "1" counts as network enabled.
				if ("1".equals(networkEnabled.getValue())) {
					hasNetwork = true;
				}
				// Any trunk value other than "0" counts as VoIP, for example "2" on box 3 makes
				// hasVoIP true.
				if (!"0".equals(voipTrunks.getValue())) {
					hasVoIP = true;
				}

			}

			if (requiresVoIP) {
				// A network is needed only when requiresIP is set.
				return (!requiresIP || hasNetwork) && hasVoIP;
			} else {
				// Reached only when requiresIP is true, since both flags false returned earlier,
				// so this returns hasNetwork.
				return hasNetwork == requiresIP;
			}

		} catch (TSDataAccessException exception) {
			// A data access failure is logged and treated as missing capability.
			LOG.error("determineCapabilities()", exception);
			return false;
		}
	}

	/**
	 * Shared by every page that update's page listener opens, so the same instance can be added
	 * and removed per page.
	 */
	private PageComponentListener displayedViewListener = new PageComponentListener() {
		public void componentClosed(PageComponent component) {
		}

		public void componentFocusGained(PageComponent component) {
			// Matches the focused component's id against this command's id, which ties the command
			// to the view it shows.
			if (component.getId().equals(getId())) {
				// click this command's buttons when its view gains focus
				Iterator<AbstractButton> bs = buttonIterator();
				while (bs.hasNext()) {
					bs.next().doClick();
				}
			}

		}

		public void componentFocusLost(PageComponent component) {
		}

		public void componentOpened(PageComponent component) {
		}
	};

	/**
	 * Attaches a page listener to the current application window so that the
	 * view listener is registered on each opened page.
	 */
	public void update(Observable o, Object arg) {
		// Each notification with a window present adds another page listener to that window.
		if (getApplicationWindow() != null) {
			getApplicationWindow().addPageListener(new PageListener() {
				public void pageClosed(ApplicationPage page) {
					page.removePageComponentListener(displayedViewListener);
				}

				public void pageOpened(ApplicationPage page) {
					page.addPageComponentListener(displayedViewListener);
					if (page.getId().equals(getId())) {
						// click this command's buttons when its page is opened
						Iterator<AbstractButton> bs = buttonIterator();
						while (bs.hasNext()) {
							bs.next().doClick();
						}
					}
				}

			});
		}

	}
}
