/*
 * Stores the global dial plan settings: enable and master flags, server name, user name, call
 * handling, codecs, reserved external lines, VAD and authentication flags. With a Context, each
 * setting is bound to its /db/globalDialPlan path through a loader suited to its type, the user
 * name through AESEncryptedString. Without a Context, the settings are plain in-memory values.
 * Setting the user name also marks the global dial plan file dirty, and getConfigFileDate queries
 * a live system by executing a command.
 */
package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableReservedLines;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

public class GlobalDialPlan implements Defaultable {
	/**
	 * Command path that the context is applied to before the command is executed.
	 */
	private static final String GDP_CONFIG_FILEDATE_COMMAND = "/db/globalDialPlan/configFileDate";
	
	private final Context context;

	private final ValueHolder<Boolean> enabled;
	
	private final ValueHolder<Boolean> master;
	
	private final ValueHolder<String> serverFQDN;
	
	private final ValueHolder<String> userName;
	
	private final CallHandlingWithMode3 callHandling;
	
	//path: /db/globalDialPlan/codecs
	private final ValueHolder<List<VoIPCodec>> codecs;
	
	//path: /db/globalDialPlan/reservedExternalLines
	private final ValueHolder<Integer> reservedExternalLines;
	
	//path: /db/globalDialPlan/vadEnabled
	private final ValueHolder<Boolean> vadEnabled;
	
	//path: /db/globalDialPlan/authenticationDisabled
	private final ValueHolder<Boolean> authenticationDisabled;
	
	/**
	 * Context-free instance; setUserName and getConfigFileDate dereference context, so they need
	 * the Context constructor.
	 */
	public GlobalDialPlan(){
		context = null;
		enabled = new StaticValue<Boolean>();
		master = new StaticValue<Boolean>();
		serverFQDN = new StaticValue<String>();
		userName = new StaticValue<String>();
		callHandling = new CallHandlingWithMode3("/db/globalDialPlan/callHandling");
		codecs = new StaticValue<List<VoIPCodec>>();
		reservedExternalLines = new StaticValue<Integer>();
		vadEnabled = new StaticValue<Boolean>();
		authenticationDisabled = new StaticValue<Boolean>();
	}
	
	public GlobalDialPlan(Context context) {
		this.context = context;
		this.enabled = new LoadableBoolean(context, "/db/globalDialPlan/enabled");
		this.master = new LoadableBoolean(context, "/db/globalDialPlan/master");
		this.serverFQDN = new LoadableString(context, "/db/globalDialPlan/serverFQDN");
		// The user name goes through AESEncryptedString rather than a plain LoadableString like
		// serverFQDN.
		this.userName = new AESEncryptedString(context, "/db/globalDialPlan/userName");
		this.callHandling = new CallHandlingWithMode3(context, "/db/globalDialPlan/callHandling");
		this.codecs = new LoadableEnumList<VoIPCodec>(context,"/db/globalDialPlan/codecs", VoIPCodec.class);
		this.reservedExternalLines = new LoadableReservedLines(context, "/db/globalDialPlan/reservedExternalLines");
		this.vadEnabled = new LoadableBoolean(context, "/db/globalDialPlan/vadEnabled");
		this.authenticationDisabled = new LoadableBoolean(context, "/db/globalDialPlan/authenticationDisabled");
	}

	public boolean isEnabled() {
		return enabled.getValue();
	}

	public void setEnabled(boolean enabled) {
		this.enabled.setValue(enabled);
	}

	public boolean isMaster() {
		return master.getValue();
	}

	public void setMaster(boolean master) {
		this.master.setValue(master);
	}

	public String getServerFQDN() {
		return serverFQDN.getValue();
	}

	public void setServerFQDN(String serverFQDN) {
		this.serverFQDN.setValue(serverFQDN);
	}

	public String getUserName() {
		return userName.getValue();
	}

	public void setUserName(String userName) {
		this.userName.setValue(userName);
		// Besides storing the name, flags the global dial plan file as changed.
		context.getDb().getGlobalDialPlanFile().setAsDirty();
	}

	public CallHandlingWithMode3 getCallHandling() {
		return callHandling;
	}


	/**
	 * Returns an empty string on a non-live system or when the command throws
	 * TSDataAccessException; otherwise returns the command's response text.
	 */
	public String getConfigFileDate() {
		String date = "";
		if( context.isLiveSystem() ){
			// Applies the current context to the command path before building the entry.
			String path = context.applyContext( GDP_CONFIG_FILEDATE_COMMAND );
			CommandEntry entry = new CommandEntry( path );
			try {
				context.getDataManager().execute( entry );
				date = entry.getResponse();
			} catch(TSDataAccessException e) { /* date stays empty */ }
		}
		return date;
	}

	public List<VoIPCodec> getCodecs() {
		return this.codecs.getValue();
	}

	public void setCodecs(List<VoIPCodec> codecs) {
		this.codecs.setValue(codecs);	
	}

	public Integer getReservedExternalLines() {
		return this.reservedExternalLines.getValue();
	}

	public void setReservedExternalLines(Integer reservedExternalLines) {
		this.reservedExternalLines.setValue(reservedExternalLines);
	}

	/**
	 * Returns the stored Boolean without unboxing, unlike isEnabled, which returns a primitive.
	 */
	public Boolean getVadEnabled() {
		return this.vadEnabled.getValue();
	}
	
	public void setVadEnabled(Boolean vadEnabled) {
		this.vadEnabled.setValue(vadEnabled);
	}

	public Boolean getAuthenticationDisabled() {
		return this.authenticationDisabled.getValue();
	}

	public void setAuthenticationDisabled(Boolean authenticationDisabled) {
		this.authenticationDisabled.setValue(authenticationDisabled);
	}

	/**
	 * Resets the eight value holders; callHandling is left untouched.
	 */
	public void applyDefaults() {
		enabled.defaultValue();
		master.defaultValue();
		serverFQDN.defaultValue();
		userName.defaultValue();
		codecs.defaultValue();
		reservedExternalLines.defaultValue();
		vadEnabled.defaultValue();
		authenticationDisabled.defaultValue();
	}
}
