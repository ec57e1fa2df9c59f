/*
 * Holds the remote-transfer settings under /db/System/transfer/remote: a blind-transfer action,
 * busy and no-answer actions, and a flag for clearing PSTN after a transfer. Each sits in a holder
 * built from the Context, three typed by their enum class and one boolean, and every accessor only
 * delegates to its holder.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.ValueHolder;

public class SystemTransferRemote {
	/**
	 * Only remote transfers carry this setting; the busy and no-answer holders below share their
	 * enums with the local and ring-group classes.
	 */
	private final ValueHolder<SystemTransferBlindTransferAction> blindTransfer;
	private final ValueHolder<SystemTransferBusyAction> busyAct;
	private final ValueHolder<Boolean> clearPSTNAfterTransfer;
	private final ValueHolder<SystemTransferNoAnswerAction> noAnswerAct;

	public SystemTransferRemote(Context context) {
		this.blindTransfer = new LoadableEnum<SystemTransferBlindTransferAction>(context, "/db/System/transfer/remote/blindTransfer", SystemTransferBlindTransferAction.class);
		this.busyAct = new LoadableEnum<SystemTransferBusyAction>(context, "/db/System/transfer/remote/busyAct", SystemTransferBusyAction.class);
		this.clearPSTNAfterTransfer = new LoadableBoolean(context, "/db/System/transfer/remote/clearPSTNAfterTransfer");
		this.noAnswerAct = new LoadableEnum<SystemTransferNoAnswerAction>(context, "/db/System/transfer/remote/noAnswerAct", SystemTransferNoAnswerAction.class);
	}

	public SystemTransferBlindTransferAction getBlindTransfer() {
		return blindTransfer.getValue();
	}

	public void setBlindTransfer(SystemTransferBlindTransferAction blindTransfer) {
		this.blindTransfer.setValue(blindTransfer);
	}

	public SystemTransferBusyAction getBusyAct() {
		return busyAct.getValue();
	}

	public void setBusyAct(SystemTransferBusyAction busyAct) {
		this.busyAct.setValue(busyAct);
	}

	public Boolean getClearPSTNAfterTransfer() {
		return clearPSTNAfterTransfer.getValue();
	}

	/**
	 * Takes a Boolean object, so a null argument is passed through to the holder unchanged.
	 */
	public void setClearPSTNAfterTransfer(Boolean clearPSTNAfterTransfer) {
		this.clearPSTNAfterTransfer.setValue(clearPSTNAfterTransfer);
	}

	public SystemTransferNoAnswerAction getNoAnswerAct() {
		return noAnswerAct.getValue();
	}

	public void setNoAnswerAct(SystemTransferNoAnswerAction noAnswerAct) {
		this.noAnswerAct.setValue(noAnswerAct);
	}
}
