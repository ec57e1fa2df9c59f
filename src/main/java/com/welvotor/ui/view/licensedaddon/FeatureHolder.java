/*
 * Gathers one add-on's Feature objects from several boxes and reduces them to single values for
 * form binding. Each getter folds the list to its greatest value: string order for data, extra
 * data and status, and enum order for scope and state. So the box with the highest state or the
 * string that sorts last wins. On an empty list they return the empty string or the NULL starting
 * constant.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Feature;
import com.welvotor.model.FeatureScope;
import com.welvotor.model.FeatureState;

import java.util.ArrayList;
import java.util.List;

public class FeatureHolder {
	private final List<Feature> featureList;

	public FeatureHolder() {
		featureList = new ArrayList<Feature>();
	}
	
	public void addFeature(Feature feature) {
		featureList.add(feature);
	}
	
	public List<Feature> getFeatureList() {
		return featureList;
	}
	
	public String getData() {
		String maxdata = "";
		for (Feature feature : featureList) {
			String data = feature.getData();
			// The comparison is lexicographic, so "9" beats "10" because '9' sorts after '1'.
			if (maxdata.compareTo(data) < 0)
				maxdata = data;
		}
		return maxdata;
	}

	public String getExtraData() {
		String maxdata = "";
		for (Feature feature : featureList) {
			String data = feature.getExtraData();
			if (maxdata.compareTo(data) < 0)
				maxdata = data;
		}
		return maxdata;
	}

	public String getResourceKey() {
		if (featureList.size() > 0)
			return featureList.get(0).getResourceKey();
		return "";
	}

	public FeatureScope getScope() {
		FeatureScope maxScope = FeatureScope.NULL_SCOPE;
		for (Feature feature : featureList) {
			FeatureScope scope = feature.getScope();
			if (maxScope.compareTo(scope) < 0)
				maxScope = scope;
		}
		return maxScope;
	}

	public FeatureState getState() {
		FeatureState maxState = FeatureState.FEATURE_STATUS_NULL;
		for (Feature feature : featureList) {
			FeatureState state = feature.getState();
			if (maxState.compareTo(state) < 0)
				maxState = state;
		}
		return maxState;
	}

	public String getStatus() {
		String maxStatus = "";
		for (Feature feature : featureList) {
			String status = feature.getStatus();
			if (maxStatus.compareTo(status) < 0)
				maxStatus = status;
		}
		return maxStatus;
	}
	
	/**
	 * True as soon as any feature is in a state other than FEATURE_FULL_NOT_AVAILABLE; an empty
	 * list gives false.
	 */
	public boolean isAvailable() {
		for (Feature feature : featureList) {
			FeatureState state=feature.getState();
			if (state != FeatureState.FEATURE_FULL_NOT_AVAILABLE)
				return true;
		}
		return false;
	}

	public boolean isUninstallable() {
		return isAvailable();
	}
}
