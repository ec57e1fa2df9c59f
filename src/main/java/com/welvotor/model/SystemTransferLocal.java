/*
 * Holds the busy and no-answer actions for local transfers, each in an enum-typed holder bound to
 * a path under /db/System/transfer/local; getters and setters pass straight through to those
 * holders.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.ValueHolder;

public class SystemTransferLocal {
	private final ValueHolder<SystemTransferBusyAction> busyAct;
	private final ValueHolder<SystemTransferNoAnswerAction> noAnswerAct;

	public SystemTransferLocal(Context context) {
		// The enum class given with each path fixes which constants the holder carries; the
		// ring-group and remote classes reuse the same two enums.
		this.busyAct = new LoadableEnum<SystemTransferBusyAction>(context, "/db/System/transfer/local/busyAct", SystemTransferBusyAction.class);
		this.noAnswerAct = new LoadableEnum<SystemTransferNoAnswerAction>(context, "/db/System/transfer/local/noAnswerAct", SystemTransferNoAnswerAction.class);
	}

	public SystemTransferBusyAction getBusyAct() {
		return busyAct.getValue();
	}

	public void setBusyAct(SystemTransferBusyAction busyAct) {
		this.busyAct.setValue(busyAct);
	}

	public SystemTransferNoAnswerAction getNoAnswerAct() {
		return noAnswerAct.getValue();
	}

	public void setNoAnswerAct(SystemTransferNoAnswerAction noAnswerAct) {
		this.noAnswerAct.setValue(noAnswerAct);
	}
}
