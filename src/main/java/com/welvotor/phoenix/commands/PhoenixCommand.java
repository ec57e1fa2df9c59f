/*
 * Base for the application's window commands, with helpers that act on the window's active page
 * component and a lazily found CommunicationManager from which getDataManager is derived. Each
 * constructor registers a listener on the system root preferences node, and that listener
 * reconfigures the command through the window's command manager whenever the "language" key
 * changes. The listener holds the command only weakly and removes itself the first time it fires
 * after the command has been collected. Every command state makes the command visible and enabled
 * here; subclasses narrow this.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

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

/**
 * An abstract Phoenix command providing commonly used functionality for creating commands
 * in the Phoenix framework. Provides basic access to toggle states of forms, and 
 * convenience methods for getting the form of the current page of the window.
 * 
 */
public abstract class PhoenixCommand extends
        ApplicationWindowAwareCommand implements StateChangeCommand {

	private final static String COMMUNICATION_MANAGER_NAME = "communicationManager";
	protected static Log logger = LogFactory.getLog(PhoenixCommand.class);
	private CommunicationManager communicationManager;

    public PhoenixCommand(String commandId) {
    	super(commandId);
    	initialize();
    }
    
	public PhoenixCommand() {
		initialize();
	}
	
	private void initialize(){
		new ChangeLanguageListener(this);
	}

	/**
	 * Saves the form of the active page component, if it is a loadable view.
	 */
	protected void saveCurrentForm() {
		// Does nothing when the active component is not a loadable view, which includes the case
		// where there is no active component, since instanceof is false for null.
		PageComponent pc = getApplicationWindow().getPage()
		.getActiveComponent();
		if (pc instanceof AbstractLoadableView) {
			AbstractLoadableView lv = (AbstractLoadableView) pc;
			lv.saveForm();
		}
	}

	protected boolean canCloseCurrentForm() {
		PageComponent pc = getApplicationWindow().getPage().getActiveComponent();
		// A null or non-validated active component counts as closable, so callers go ahead.
		if (pc instanceof AbstractValidatedView) {
			AbstractValidatedView form = (AbstractValidatedView) pc;
			return form.canClose();
		} else {
			return true;
		}
	}
	
	protected void setCurrentFormValidating(boolean validating) {
		PageComponent pc = getApplicationWindow().getPage().getActiveComponent();
		if (pc instanceof AbstractValidatedView) {
			AbstractValidatedView form = (AbstractValidatedView) pc;
			form.setValidating(validating);
		}
	}

	@Override
	public boolean isVisible(CommandState newState) {
		return true;
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}	

	public CommunicationManager getCommunicationManager() {
		// Falls back to the "communicationManager" bean in the application context and caches it,
		// so the warning and lookup happen only on the first call made without the setter.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx
					.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
	
	private void reconfigure(){
		ApplicationWindow window = getApplicationWindow();
		// Skipped when the command has no window; the next change of the language key tries again.
		if(window != null)
			window.getCommandManager().configure(this);
	}

	private final static class ChangeLanguageListener implements
			PreferenceChangeListener {
		
		/**
		 * Weak, so the preferences node, which keeps a strong hold on this listener, does not keep
		 * the command alive.
		 */
		private WeakReference<PhoenixCommand> commandRef;
		
		private ChangeLanguageListener(PhoenixCommand command){
			commandRef = new WeakReference<PhoenixCommand>(command);
			Preferences userPrefs = Preferences.systemRoot();
			userPrefs.addPreferenceChangeListener(this);
		}

		@Override
		public void preferenceChange(PreferenceChangeEvent evt) {
			PhoenixCommand command = commandRef.get();
			// The command has been collected, so the listener detaches from the node and returns
			// without acting.
			if(command == null){
				Preferences userPrefs = Preferences.systemRoot();
				userPrefs.removePreferenceChangeListener(this);
				return;
			}
			// Only the "language" key causes a reconfigure; other changes on the node are ignored.
			if(evt.getKey().equals("language")){
				command.reconfigure();
			}
		}
		
	}

}
