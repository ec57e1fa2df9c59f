/*
 * Holds the busy and no-answer actions applied to ring-group transfers, stored under
 * /db/System/transfer/ringGroup with the same two enums the local and remote classes use; every
 * accessor delegates to its holder.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.ValueHolder;

public class SystemTransferRingGroup {
	private final ValueHolder<SystemTransferBusyAction> busyAct;
	private final ValueHolder<SystemTransferNoAnswerAction> noAnswerAct;

	public SystemTransferRingGroup(Context context) {
		// Only the path prefix differs from SystemTransferLocal's constructor; each holder still
		// takes its enum class.
		this.busyAct = new LoadableEnum<SystemTransferBusyAction>(context, "/db/System/transfer/ringGroup/busyAct", SystemTransferBusyAction.class);
		this.noAnswerAct = new LoadableEnum<SystemTransferNoAnswerAction>(context, "/db/System/transfer/ringGroup/noAnswerAct", SystemTransferNoAnswerAction.class);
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
