/*
 * Groups the call-transfer settings: one string held at /db/System/transfer/homePhonePrefix plus
 * three sub-objects for local, remote and ring-group transfers, each built from the same Context
 * and returned as is by its getter.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemTransfer {

	private final ValueHolder<String> homePhonePrefix;
	private final SystemTransferLocal local;
	private final SystemTransferRemote remote;
	private final SystemTransferRingGroup ringGroup;

	public SystemTransfer(Context context) {
		this.homePhonePrefix = new LoadableString(context, "/db/System/transfer/homePhonePrefix");
		// Each sub-object binds its own paths beneath /db/System/transfer when constructed.
		this.local = new SystemTransferLocal(context);
		this.remote = new SystemTransferRemote(context);
		this.ringGroup = new SystemTransferRingGroup(context);
	}

	public String getHomePhonePrefix() {
		return homePhonePrefix.getValue();
	}

	public void setHomePhonePrefix(String homePhonePrefix) {
		this.homePhonePrefix.setValue(homePhonePrefix);
	}

	public SystemTransferLocal getLocal() {
		return local;
	}

	public SystemTransferRemote getRemote() {
		return remote;
	}

	public SystemTransferRingGroup getRingGroup() {
		return ringGroup;
	}
}
