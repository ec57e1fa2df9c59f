/*
 * Base for the application's commands: it supplies the communication manager, data manager and
 * configuration database. It offers helpers that commit, validate or query the page component
 * active in the command's window when that component is of the matching view type, and do nothing
 * otherwise. The communication manager can be injected, or it is fetched once from the application
 * context on first use. Each instance registers a listener on the system preferences root that
 * reconfigures the command whenever the language preference changes.
 */
package com.welvotor.ui.commands;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.view.common.AbstractValidatedView;
import com.welvotor.ui.view.common.PhoenixView;

import java.lang.ref.WeakReference;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.support.ApplicationWindowAwareCommand;

public abstract class PhoenixCommand extends ApplicationWindowAwareCommand implements StateChangeCommand {

	protected static final Log logger = LogFactory.getLog(PhoenixCommand.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	
	private CommunicationManager communicationManager;

	public PhoenixCommand() {
		super();
		initialize();
	}

	public PhoenixCommand(String commandId) {
		super(commandId);
		initialize();
	}
	
	private void initialize()
	{
		// The listener is not stored here; the preferences node holds it, and it holds the command
		// only weakly.
		new ChangeLanguageListener(this);
	}

	protected void commitCurrentView() {
		// These helpers use the window and its page directly, so a window must be found, either
		// the command's own or the active-window fallback, before they are called.
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();

		if (activeComponent instanceof PhoenixView) {
			((PhoenixView) activeComponent).commit();
		}
	}

	protected void rememberSelectedIndices() {
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();

		if (activeComponent instanceof PhoenixView) {
			((PhoenixView) activeComponent).rememberSelectedIndices();
		}
	}

	protected boolean canCloseCurrentView() {
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();

		if (activeComponent instanceof AbstractValidatedView) {
			return  ((AbstractValidatedView) activeComponent).canClose();
		}

		// A component that is not an AbstractValidatedView, including no active component at all,
		// never blocks closing.
		return true ;
	}

	protected ApplicationWindow getApplicationWindow() {
		ApplicationWindow window = super.getApplicationWindow();

		// fall back to the application's active window
		if (window == null) {
			window = Application.instance().getActiveWindow();
		}
		
		return window;
	}

	protected void setValidatingCurrentView(boolean validating) {
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();

		if (activeComponent instanceof AbstractValidatedView) {
			((AbstractValidatedView) activeComponent).setValidating(validating);
		}
	}

	protected void setCommittingCurrentView(boolean committing) {
		PageComponent activeComponent = getApplicationWindow().getPage()
				.getActiveComponent();

		if (activeComponent instanceof PhoenixView) {
			((PhoenixView) activeComponent).setCommitting(committing);
		}
	}
	
	
	/**
	 * Every command state is accepted here; subclasses override these to restrict visibility or
	 * enablement.
	 */
	@Override
	public boolean isVisible(CommandState newState) {
		return true;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}

	
	public CommunicationManager getCommunicationManager() {
		
		// The looked-up manager is cached in the field, so the warning and the lookup happen only
		// on the first call without an injected manager.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();

			ApplicationContext ctx = app.getApplicationContext();

			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
	
	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}
	
	private void reconfigure()
	{
		 // Skipped when neither the command's window nor an active application window exists.
		 ApplicationWindow window = getApplicationWindow();
			
		 if( window != null )
		 {
			window.getCommandManager().configure(this);
		 }
	}
	
	private final static class ChangeLanguageListener implements PreferenceChangeListener
	{
		/**
		 * A weak reference lets the command be garbage-collected even though the preferences root
		 * keeps this listener alive.
		 */
		private WeakReference<PhoenixCommand> commandRef;

		private ChangeLanguageListener(PhoenixCommand command) {
			this.commandRef = new WeakReference<PhoenixCommand>(command);
			Preferences userPrefs = Preferences.systemRoot();
			userPrefs.addPreferenceChangeListener(this);
		}

		@Override
		public void preferenceChange(PreferenceChangeEvent evt) {
			PhoenixCommand command = commandRef.get();
			
			// Once the command is gone, the next preference event removes this listener instead of
			// acting, so stale listeners are dropped lazily.
			if( command == null )
			{
				Preferences userPrefs = Preferences.systemRoot();
				userPrefs.removePreferenceChangeListener(this);
			}
			else
			{
				if( evt.getKey().equals("language") )
				{
					command.reconfigure();
				}
			}
			
		}
	}
	
	
	
}
