package com.welvotor.phoenix.licensedaddon;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-box values are kept in maps keyed like "stateMap[boxId]". The current scope, state and
 * status are the largest value across all boxes.
 */
public abstract class TSFeature {
	private String resourceKey;
	private Map<String, TSFeatureScope> scopeMap = new LargestValueMap<String, TSFeatureScope>();
	private Map<String, Integer> statusMap = new LargestValueMap<String, Integer>();
	private Map<String, TSFeatureStatus> stateMap = new LargestValueMap<String, TSFeatureStatus>();
	private Map<String, String> dataMap = new LargestValueMap<String, String>();

	/**
	 * Return the feature's name.
	 */
	public abstract String getName();

	/**
	 * Return the feature's path elements to get the relevant db data from for
	 * this feature.
	 */
	public abstract String[] getPathElements();

	/**
	 * Return true if the try command should be enabled for this feature.
	 */
	public abstract boolean isTryEnabled();

	/**
	 * Return true if the buy command should be enabled for this feature.
	 */
	public abstract boolean isBuyEnabled();

	/**
	 * Return true if the activate command should be enabled for this feature.
	 */
	public abstract boolean isActivateEnabled();

	/**
	 * Return true if this feature can be uninstalled from the database
	 * state.
	 */
	public abstract boolean isUninstallable();

	/**
	 * Returns the status string for the feature's current state.
	 */
	public abstract String getStatusString();

	/**
	 * Return whether this feature requires a system be connected to the network
	 * or can be connected to by a client as well.
	 */
	public boolean isNetworkRequired() {
		return false;
	}

	/**
	 * Return whether or not this feature is available on this system.
	 */
	public boolean isFeatureAvailable() {
		// is feature not available set for all boxes
		boolean allSet = true;

		// Also returns false when stateMap is empty, because the loop never clears allSet.
		for (TSFeatureStatus x : stateMap.values())
			if (x != TSFeatureStatus.FEATURE_FULL_NOT_AVAILABLE)
				allSet = false;

		// if all boxes not available, we fail.
		if (allSet)
			return false;
		else
			return true;

	}

	public String getResourceKey() {
		return resourceKey;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public Map<String, TSFeatureScope> getScopeMap() {
		return scopeMap;
	}

	public void setScopeMap(Map<String, TSFeatureScope> scopeMap) {
		this.scopeMap = scopeMap;
	}

	public Map<String, Integer> getStatusMap() {
		return statusMap;
	}

	public void setStatusMap(Map<String, Integer> statusMap) {
		this.statusMap = statusMap;
	}

	public Map<String, TSFeatureStatus> getStateMap() {
		return stateMap;
	}

	public void setStateMap(Map<String, TSFeatureStatus> stateMap) {
		this.stateMap = stateMap;
	}

	public Map<String, String> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	/**
	 * Return the highest scope found in the scopeMap. Subclasses can override
	 * how this value will be determined.
	 */
	public TSFeatureScope getCurrentScope() {
		if (getScopeMap().isEmpty()) {
			return getDefaultScope();
		}
		else {
			// Compares by enum ordinal, so BOX_WIDE beats SYSTEM_WIDE, which beats NULL_SCOPE.
			return Collections.max(getScopeMap().values());
		}
	}

	/**
	 * Return the highest state found in the stateMap. Subclasses can override
	 * how this value will be determined.
	 */
	public TSFeatureStatus getCurrentState() {
		if (getStateMap().isEmpty()) {
			return getDefaultState();
		}
		else {
			// Enum ordinal order, so e.g. one box at FEATURE_DEMO_ACTIVE and another at
			// FEATURE_FULL_ACTIVE gives FEATURE_FULL_ACTIVE.
			return Collections.max(getStateMap().values());
		}
	}

	/**
	 * Return the highest status found in the statusMap. Subclasses can override
	 * how this value will be determined.
	 */
	public Integer getCurrentStatus() {
		if (getStatusMap().isEmpty()) {
			return getDefaultStatus();
		}
		else {
			// Throws NullPointerException if a stored status is null, since max compares the
			// values.
			return Collections.max(getStatusMap().values());
		}
	}

	/**
	 * Return the default scope to use when the scopeMap is empty. Defaults to
	 * TSFeatureScope.NULL_SCOPE, but can be overridden by subclasses.
	 */
	protected TSFeatureScope getDefaultScope() {
		return TSFeatureScope.NULL_SCOPE;
	}

	/**
	 * Return the default state to use when the stateMap is empty. Defaults to
	 * TSFeatureStatus.FEATURE_STATUS_FILE, but can be overridden by subclasses.
	 */
	protected TSFeatureStatus getDefaultState() {
		return TSFeatureStatus.FEATURE_STATUS_FILE;
	}

	/**
	 * Return the default status to use when the statusMap is empty. Defaults to
	 * 0, but can be overridden by subclasses.
	 */
	protected Integer getDefaultStatus() {
		return 0;
	}

	@Override
	public String toString() {
		return getResourceKey();
	}

	// Keeps the largest value put for each key.
	private static class LargestValueMap<K, V extends Comparable<V>> extends LinkedHashMap<K, V> {
		@Override
		public V put(K key, V value) {
			if (containsKey(key)) {
				// Reloading a key keeps the larger of old and new values, so a value can rise but
				// never fall within one instance. Equal or smaller values are ignored and put
				// returns null. A null existing value throws NullPointerException.
				if (get(key).compareTo(value) < 0) {
					return super.put(key, value);
				}
				return null;
			}
			return super.put(key, value);
		}
	}

}
