/*
 * Reads, writes and defaults a TransferPreferences by tying each of its properties to a fixed data
 * path and a value type. The eleven entries cover the home phone prefix, busy and no-answer
 * actions for local, remote and ring-group transfers, the remote blind-transfer and PSTN-clearing
 * settings, the PBX extension length and a prompts flag kept under the auto attendant path. All
 * three operations hand the same array to the superclass. Adding a property therefore means one
 * entry here plus a matching getter and setter in TransferPreferences.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class TransferPreferecesLoader extends AbstractModelLoader<TransferPreferences> {

	/**
	 * Each MessageFormat holds a literal path with no placeholders. Enum properties use
	 * EnumDataAccessType over their enum class, and BusyAction and NoAnswerAction are each reused
	 * for three properties.
	 */
	private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
		new DataAccessProperties("homePhonePrefix", new MessageFormat("/db/System/transfer/homePhonePrefix"),
				DataAccessType.STRING),
		new DataAccessProperties("localBusyAct", new MessageFormat("/db/System/transfer/local/busyAct"),
				new EnumDataAccessType(BusyAction.class)),
		new DataAccessProperties("localNoAnswerAct", new MessageFormat("/db/System/transfer/local/noAnswerAct"),
				new EnumDataAccessType(NoAnswerAction.class)),
		new DataAccessProperties("remoteBusyAct", new MessageFormat("/db/System/transfer/remote/busyAct"),
				new EnumDataAccessType(BusyAction.class)),
		new DataAccessProperties("remoteNoAnswerAct", new MessageFormat("/db/System/transfer/remote/noAnswerAct"),
				new EnumDataAccessType(NoAnswerAction.class)),
		new DataAccessProperties("remoteBlindTransfer", new MessageFormat("/db/System/transfer/remote/blindTransfer"),
				new EnumDataAccessType(BlindTransferAction.class)),
		new DataAccessProperties("remoteClearPSTNAfterTransfer", new MessageFormat(
				"/db/System/transfer/remote/clearPSTNAfterTransfer"), DataAccessType.BOOLEAN),
		new DataAccessProperties("ringGroupBusyAct", new MessageFormat("/db/System/transfer/ringGroup/busyAct"),
				new EnumDataAccessType(BusyAction.class)),
		new DataAccessProperties("ringGroupNoAnswerAct",
				new MessageFormat("/db/System/transfer/ringGroup/noAnswerAct"),
				new EnumDataAccessType(NoAnswerAction.class)),
		new DataAccessProperties("pbxExtensionLength", new MessageFormat(
				"/db/System/pbxExtensionLength"), new EnumDataAccessType(
				ExtLength.class)),
		new DataAccessProperties("disableTransferPrompts", new MessageFormat("/db/System/autoAttendant/disableTransferPrompts"), DataAccessType.BOOLEAN),
	};

	@Override
	protected void fetchModel(TransferPreferences model) throws TSDataAccessException {
		loadModelObject(accessProperties, model);
	}

	@Override
	protected void saveModel(TransferPreferences modelObject) throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(TransferPreferences model) throws TSDataAccessException {
		// Public, unlike fetch and save; fills the model with defaults over the same entries.
		defaultModelObject(accessProperties, model);
	}
}
