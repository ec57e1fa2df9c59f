package com.welvotor.phoenix.common.callcascade;

/**
 * Listens for activation events from {@link CallCascadeManager}.
 *
 */
public interface ActivationListener {
	
	/**
	 * Notifies the listener to activate or deactivate a particular cascade item
	 * 
	 * @param hashKey the key of the cascade item
	 * @param flag true to activate, false to deactivate
	 */
	public abstract void activate(String hashKey, boolean flag);

}
