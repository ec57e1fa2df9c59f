package com.welvotor.phoenix.loaders;

/**
 * A callback notified around model loading operations.
 */
public interface ModelLoaderListener {
	/**
	 * 
	 * @return true if the operation should continue
	 */
	public boolean preLoadStart();

	/**
	 * Called after loading succeeds.
	 */
	public void postLoadComplete();

	/**
	 * Called when loading fails.
	 */
	public void postLoadFailed();
}
