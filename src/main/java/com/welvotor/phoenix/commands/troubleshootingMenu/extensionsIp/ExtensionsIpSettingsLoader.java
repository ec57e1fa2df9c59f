/*
 * Loads and saves the IP extension settings model. Seven model properties map to fixed data store
 * paths, and the shared AbstractModelLoader helpers read, write and default them. On load it also
 * records whether the connection is a file or a system connection. It takes the host address for
 * the phone link and scans the boxes to set hasNonOptimizablePhones, which the form uses to decide
 * whether to warn.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsIp;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class ExtensionsIpSettingsLoader extends AbstractModelLoader<ExtensionsIpSettings> {

	/**
	 * This one table drives fetch, save and default alike, so any property added here is handled
	 * by all three. Registration intervals are converted to RegInterval, ports and gain to
	 * integers, and the optimization flag to a boolean.
	 */
	private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
	new DataAccessProperties("internalRegInterval", new MessageFormat("/db/VoIP/sys/internalIpExtRegistrationInterval"), new EnumDataAccessType<RegInterval>(RegInterval.class)),
			new DataAccessProperties("externalRegInterval", new MessageFormat("/db/VoIP/sys/externalIpExtRegistrationInterval"), new EnumDataAccessType<RegInterval>(RegInterval.class)),
			new DataAccessProperties("sipPort", new MessageFormat("/db/VoIP/sys/extSipPort"), DataAccessType.INTEGER),
			new DataAccessProperties("rtpPort", new MessageFormat("/db/VoIP/sys/extRtpPort"), DataAccessType.INTEGER),
			new DataAccessProperties("httpPort", new MessageFormat("/db/System/httpPort"), DataAccessType.INTEGER),
			new DataAccessProperties("lineApperanceOptimized", new MessageFormat("/db/System/lineAppearanceOptimizationEnabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("sipGain", new MessageFormat("/db/VoIP/sys/extSipGain"), DataAccessType.INTEGER) };

	@Override
	protected void fetchModel(ExtensionsIpSettings model) throws TSDataAccessException {
		loadModelObject(accessProperties, model);
		model.setFileMode(getCommunicationManager().isFile());
		
		if (getCommunicationManager().isSystem()) {
			// Keeps the part of the connection info before the first colon, so "host:1234" gives
			// "host".
			String ip = getDataManager().getConnectionInfo().split(":")[0];
			model.setHttpIPAddress(ip);
		}
		
		{
			ActivationTypeDataAccessType aType = ActivationTypeDataAccessType.getInstance();
			EnumDataAccessType<PhoneModelEnum> pType = new EnumDataAccessType<PhoneModelEnum>(PhoneModelEnum.class, true);
			DataBunch aBunch = new DataBunch("/db/localVM/box/activationType", true);
			boolean hasNonOptimizablePhones = false;
			// Visits each activation type entry and skips boxes whose owner is not enabled. The
			// loop stops at the first matching phone, so the flag is true if any enabled box has
			// one of the three listed models.
			for (DataEntry aEntry : aBunch.getEntries()) {
				getDataManager().get(aEntry);
				ActivationType a = aType.translateValueForModel(aEntry.getPath(), aEntry.getValue());
				if (!a.isOwnerEnabled()) {
					continue;
				}
				DataEntry pEntry = new DataEntry("/db/localExt/box/phoneType");
				// The phone type entry takes the path contexts of the activation entry, so it is
				// read for the same box that was just checked.
				pEntry.setPathContext("/db/localExt", aEntry.getPathContext("/db/localVM"));
				pEntry.setPathContext("/db/localExt/box", aEntry.getPathContext("/db/localVM/box"));
				getDataManager().get(pEntry);
				Object p = pType.translateValueForModel(pEntry.getPath(), pEntry.getValue());
				if (p == PhoneModelEnum.AASTRA_480I || p == PhoneModelEnum.AASTRA_9133I || p == PhoneModelEnum.AASTRA_9143I) {
					hasNonOptimizablePhones = true;
					break;
				}
			}
			model.setHasNonOptimizablePhones(hasNonOptimizablePhones);
		}
	}

	@Override
	protected void saveModel(ExtensionsIpSettings modelObject) throws TSDataAccessException {
		saveModelObject(accessProperties, modelObject);
	}

	@Override
	public void defaultModel(ExtensionsIpSettings model) throws TSDataAccessException {
		defaultModelObject(accessProperties, model);
	}
}
