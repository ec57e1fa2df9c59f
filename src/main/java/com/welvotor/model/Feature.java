/*
 * Models one feature: its data, extra data, resource key, scope, state and status, each bound to a
 * subpath of the given path. The resource key serves as both the single message code and the
 * default message. The box is looked up on each call from the box index in the context. Whether
 * the feature can be uninstalled combines a flag fixed at construction with the current state.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class Feature implements MessageSourceResolvable {

	private final Context context;
	private final boolean uninstallable;

	private final ValueHolder<String> data;
	private final ValueHolder<String> extraData;
	private final ValueHolder<String> resourceKey;
	private final ValueHolder<FeatureScope> scope;
	private final ValueHolder<FeatureState> state;
	private final ValueHolder<String> status;

	/**
	 * Features are uninstallable by default unless the three-argument constructor is used.
	 */
	public Feature(Context context, String path) {
		this(context, path, true);
	}

	public Feature(Context context, String path, boolean uninstallable) {
		this.context = context;
		this.uninstallable = uninstallable;
		this.data = new LoadableString(context, path + "/data");
		this.extraData = new LoadableString(context, path + "/extraData");
		this.resourceKey = new LoadableString(context, path + "/resourceKey");
		// Scope is built with NULL_SCOPE passed alongside its enum class, while state gets true in
		// that position.
		this.scope = new LoadableEnum<>(context, path + "/scope",
				FeatureScope.class, FeatureScope.NULL_SCOPE);
		this.state = new LoadableEnum<>(context, path + "/state",
				FeatureState.class, true);
		this.status = new LoadableString(context, path + "/status");
	}

	/**
	 * The box is not cached: each call reads the current box index and queries the database, so
	 * the result follows context changes.
	 */
	public Box getBox() {
		int boxId = context.getContext("/db/feature/box");
		return context.getDb().getBoxWithId(boxId);
	}

	public String getData() {
		return data.getValue();
	}

	public void setData(String data) {
		this.data.setValue(data);
	}

	public String getExtraData() {
		return extraData.getValue();
	}

	public void setExtraData(String extraData) {
		this.extraData.setValue(extraData);
	}

	public String getResourceKey() {
		return resourceKey.getValue();
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey.setValue(resourceKey);
	}

	public FeatureScope getScope() {
		return scope.getValue();
	}

	public void setScope(FeatureScope scope) {
		this.scope.setValue(scope);
	}

	public FeatureState getState() {
		return state.getValue();
	}

	public void setState(FeatureState state) {
		this.state.setValue(state);
	}

	public String getStatus() {
		return status.getValue();
	}

	public void setStatus(String status) {
		this.status.setValue(status);
	}

	public boolean isUninstallable() {
		// E.g. a feature built as uninstallable whose state is FEATURE_FULL_NOT_AVAILABLE gives
		// false; one built with false always gives false.
		return uninstallable&&getState()!=FeatureState.FEATURE_FULL_NOT_AVAILABLE;
	}

	@Override
	public String[] getCodes() {
		// The one code is the resource key, and it is also the default message; there are no
		// arguments.
		return new String[]{getResourceKey()};
	}

	@Override
	public Object[] getArguments() {
		return null;
	}

	@Override
	public String getDefaultMessage() {
		return getResourceKey();
	}

}
