/*
 * Represents the PRI-lines choice as a single fixed target whose key is always "PRI_LINES". The
 * target is active only while the configuration database reports E1/T1 lines. The database is
 * reached through a CommunicationManager, which may be injected or, if missing, is looked up
 * lazily from the rich-client application context. Its display text comes from the shared message
 * source service.
 */
package com.welvotor.model;

import com.welvotor.data.CommunicationManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class DigitalLinesHuntGroupType extends WeakChangeSupport 
	implements MessageSourceResolvable, Targetable, PropertyChangePublisher {
	
	final static String PRI_LINES = "PRI_LINES";	
	private static final Log logger = LogFactory.getLog(DigitalLinesHuntGroupType.class);
	
	/** Bean name for CommunicationManager object */
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	
	private CommunicationManager communicationManager;

	public String getTargetKey() {
		return PRI_LINES;
	}

	public boolean isTargetActive() {
		return getDb().hasE1T1s();
	}

	public Object[] getArguments() {
		return null;
	}

	public String[] getCodes() {
		return null;
	}

	public String getDefaultMessage() {
		// Looks up the shared MessageSourceAccessor service and resolves the "HG_TYPE_PRILINE"
		// key.
		MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService( MessageSourceAccessor.class );
		return messageSource.getMessage("HG_TYPE_PRILINE");
	}

	/**
	 * When nothing was injected, logs a warning, fetches the "communicationManager" bean once and
	 * caches it for later calls.
	 */
	public CommunicationManager getCommunicationManager() {
		if( communicationManager == null ){
			logger.warn( "Communication manager not set attempting to retrieve from app context" );
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = ( CommunicationManager )ctx.getBean( DigitalLinesHuntGroupType.COMMUNICATION_MANAGER_NAME );
		}
		return communicationManager;
	}
	
	public void setCommunicationManager(CommunicationManager communicationManager){
		this.communicationManager = communicationManager;
	}
	
	/**
	 * Goes through getCommunicationManager on every call, so it triggers the bean lookup if
	 * nothing was injected.
	 */
	public ConfigurationDb getDb() {
		return getCommunicationManager().getDataManager().getDb();
	}
}
