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

/**
 * Show-view command whose visibility and enablement depend on the network and VoIP features of the
 * connected system.
 */
public class ShowSystemAwareViewCommand extends ShowViewCommand implements StateChangeCommand, Observer
{

	private static final Log LOG = LogFactory.getLog(ShowSystemAwareViewCommand.class); 
	
	private static final MessageFormat NETWORK_ENABLED = new MessageFormat("/db/platform/box[{0}]/networkEnabled");  //$NON-NLS-1$
	private static final MessageFormat VOIP_TRUNKS = new MessageFormat("/db/platform/box[{0}]/VoIPTrunks");              //$NON-NLS-1$
	
	private final AbstractCommand command;
	
	private CommunicationManager communicationManager;  
	
	private boolean requiresIP = false;
	private boolean requiresVoIP = false;
	
	
	/**
	 * Instantiates the ShowSystemAwareViewCommand.
	 */
	public ShowSystemAwareViewCommand()
	{
		super();
		command = this;
		
        // This anonymous listener holds the command strongly and is never removed, so the command
        // stays registered for as long as the preference node lives.
        Preferences userPrefs = Preferences.systemRoot();
        
        userPrefs.addPreferenceChangeListener(new PreferenceChangeListener() {
			
			@Override
			public void preferenceChange(PreferenceChangeEvent evt) {
				if( evt.getKey().equals("language") )
				{
					getApplicationWindow().getCommandManager().configure(command);
				}
			}
		});
        
        // listen to the WindowManager so page listeners can be installed
        Application.instance().getWindowManager().addObserver(this);
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		// Before any state change the command is hidden and disabled, whatever its capabilities.
		if (CommandState.INITIAL == newState) 
			return false;
			
		return determineCapabilities();
	}
	
	@Override
	public boolean isVisible(CommandState newState) {
		if (CommandState.INITIAL == newState) 
			return false;
		
		return determineCapabilities();
	}
	
	@Override
	protected void doExecuteCommand() {

		// Checked again here so a stale button cannot open the view once the capabilities are
		// gone.
		if (isEnabled())
			super.doExecuteCommand();
		
	}

	/**
	 * Set a reference to the CommunicationManager which determines whether or not a System is connected.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	public CommunicationManager getCommunicationManager()
	{
		return communicationManager;
	}
	
	/**
	 * Sets the network capability expected of the connected System.
	 */
	public void setRequiresIP(boolean requiresIP) {
		this.requiresIP = requiresIP;
	}
	
	public void setRequiresVoIP(boolean requiresVoIP) {
		this.requiresVoIP = requiresVoIP;
	}
	
	/**
	 * Determines the capabilities of a connected System.  Meant for use by 
	 * the {@link #isEnabled()} and {@link #isVisible()} methods.  Override
	 * for more specific capabilities requirements.
	 * 
	 * @return true if capabilities of a connected System match the capabilities set for this command
	 */
	protected boolean determineCapabilities() {

		// no special requirements
		if (requiresIP==false && requiresVoIP==false)
			return true;  
		
		// requirements, but no connected system
		if (!communicationManager.isConnected())
			return false;
		
		// we have a system connection.  check capabilities
		DataManager dataManager = communicationManager.getDataManager();
		
		try {
			
			boolean hasVoIP = false;
			boolean hasNetwork = false;

			final Integer[] args = new Integer[1];
			
			// Boxes 1 to 4 are queried one at a time; a feature counts as present if any of them
			// has it.
			for (int ix=1; ix < 5; ix++) {  
				
				args[0] = ix;
					
				DataEntry networkEnabled = new DataEntry(NETWORK_ENABLED.format(args));
				DataEntry voipTrunks = new DataEntry(VOIP_TRUNKS.format(args));
				
				DataBunch dataBunch = new DataBunch();
				dataBunch.add(networkEnabled);
				dataBunch.add(voipTrunks);	
				
				dataManager.get(dataBunch);
				
				// Network counts only for the exact value "1".
				if ("1".equals(networkEnabled.getValue()))
					hasNetwork=true;
				
				// Any value other than "0", including null, counts as having VoIP trunks.
				if (!"0".equals(voipTrunks.getValue()))
					hasVoIP=true;
			}			
			
			// if the IP requirements are met AND
			// if there is no VoIP requirement OR if there is a VoIP requirement and it is met
			// return true
			if (requiresVoIP) {
				// a network is needed only when requiresIP is set.
				return ((!requiresIP || hasNetwork) && hasVoIP);
			} else {
				return hasNetwork==requiresIP;
			}
		}
		catch (TSDataAccessException exception) {
            LOG.error("determineCapabilities()",exception);
            // On a read failure the command is hidden and disabled instead of showing the error.
            return false;
		}
	}
	
	private PageComponentListener displayedViewListener = new PageComponentListener() {

		public void componentClosed(PageComponent component) { }
		

		public void componentFocusGained(PageComponent component) {
			
			// When this command's view gains focus its buttons are clicked so their selected state
			// follows the view.
			if (component.getId().equals(getId())){

				final Iterator<AbstractButton> bs = buttonIterator();
				
				while (bs.hasNext()) {
					
					AbstractButton b = bs.next();
					
					b.doClick();
				
				}
			}
		}
		

		public void componentFocusLost(PageComponent component) { }
		

		public void componentOpened(PageComponent component) { }
		
	};
		
	@Override
	public void update(Observable o, Object arg)
	{
		// Each window-manager notification adds another page listener; nothing here prevents
		// duplicates.
		if( getApplicationWindow() != null )
		{
			getApplicationWindow().addPageListener(new PageListener() {
				
				@Override
				public void pageOpened(ApplicationPage page) {
					page.addPageComponentListener(displayedViewListener);
					
			        // Same syncing as on focus, for a page opened with this command's ID.
			        if (page.getId().equals(getId())) {

			        	Iterator<AbstractButton> bs = buttonIterator();
					        
					    while (bs.hasNext()) {
						        
						    bs.next().doClick();        
					        
					    }
			        }
				}
				
				@Override
				public void pageClosed(ApplicationPage page) {
					page.removePageComponentListener(displayedViewListener);
				}
			});
		}
	}
}
