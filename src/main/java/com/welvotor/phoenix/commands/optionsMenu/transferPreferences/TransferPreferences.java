/*
 * Plain bean for the transfer settings that TransferPreferencesForm edits and
 * TransferPreferecesLoader persists; the loader's entries name these properties. Every field has a
 * plain getter and setter with no validation. Enum and String fields stay null, and booleans stay
 * false, until loaded or defaulted. The two booleans use is-prefixed getters.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

public class TransferPreferences {

	/**
	 * Fields are package-private, so classes in this package can reach them without the accessors.
	 */
	String homePhonePrefix;

	/**
	 * local, remote and ringGroup each get a BusyAction and NoAnswerAction pair.
	 */
	BusyAction localBusyAct;

	NoAnswerAction localNoAnswerAct;

	BusyAction remoteBusyAct;

	NoAnswerAction remoteNoAnswerAct;

	/**
	 * Only the remote group has a blind-transfer choice and a PSTN-clearing flag.
	 */
	BlindTransferAction remoteBlindTransfer;

	boolean remoteClearPSTNAfterTransfer;

	BusyAction ringGroupBusyAct;

	NoAnswerAction ringGroupNoAnswerAct;

	/**
	 * NOT_USED or a digit count from one to seven; null until loaded.
	 */
	ExtLength pbxExtensionLength;

	/**
	 * Persisted under the auto-attendant path, not the transfer paths.
	 */
	boolean disableTransferPrompts;

	public String getHomePhonePrefix() {
		return homePhonePrefix;
	}

	public void setHomePhonePrefix(String homePhonePrefix) {
		this.homePhonePrefix = homePhonePrefix;
	}

	public BusyAction getLocalBusyAct() {
		return localBusyAct;
	}

	public void setLocalBusyAct(BusyAction localBusyAct) {
		this.localBusyAct = localBusyAct;
	}

	public NoAnswerAction getLocalNoAnswerAct() {
		return localNoAnswerAct;
	}

	public void setLocalNoAnswerAct(NoAnswerAction localNoAnswerAct) {
		this.localNoAnswerAct = localNoAnswerAct;
	}

	public BusyAction getRemoteBusyAct() {
		return remoteBusyAct;
	}

	public void setRemoteBusyAct(BusyAction remoteBusyAct) {
		this.remoteBusyAct = remoteBusyAct;
	}

	public NoAnswerAction getRemoteNoAnswerAct() {
		return remoteNoAnswerAct;
	}

	public void setRemoteNoAnswerAct(NoAnswerAction remoteNoAnswerAct) {
		this.remoteNoAnswerAct = remoteNoAnswerAct;
	}


	public BlindTransferAction getRemoteBlindTransfer() {
		return remoteBlindTransfer;
	}

	public void setRemoteBlindTransfer(BlindTransferAction remoteBlindTransfer) {
		this.remoteBlindTransfer = remoteBlindTransfer;
	}

	public boolean isRemoteClearPSTNAfterTransfer() {
		return remoteClearPSTNAfterTransfer;
	}

	public void setRemoteClearPSTNAfterTransfer(boolean remoteClearPSTNAfterTransfer) {
		this.remoteClearPSTNAfterTransfer = remoteClearPSTNAfterTransfer;
	}

	public BusyAction getRingGroupBusyAct() {
		return ringGroupBusyAct;
	}

	public void setRingGroupBusyAct(BusyAction ringGroupBusyAct) {
		this.ringGroupBusyAct = ringGroupBusyAct;
	}

	public NoAnswerAction getRingGroupNoAnswerAct() {
		return ringGroupNoAnswerAct;
	}

	public void setRingGroupNoAnswerAct(NoAnswerAction ringGroupNoAnswerAct) {
		this.ringGroupNoAnswerAct = ringGroupNoAnswerAct;
	}

	public ExtLength getPbxExtensionLength() {
		return pbxExtensionLength;
	}

	public void setPbxExtensionLength(ExtLength pbxExtensionLength) {
		this.pbxExtensionLength = pbxExtensionLength;
	}

	public boolean isDisableTransferPrompts() {
		return disableTransferPrompts;
	}

	public void setDisableTransferPrompts(boolean disableTransferPrompts) {
		this.disableTransferPrompts = disableTransferPrompts;
	}
}
