/*
 * Moves PromptedCallBack properties to and from fixed data paths. A table maps each property name,
 * with dotted names for nested hunt-group properties, to a path and an access type. fetchModel
 * runs the hunt-group sub-loader first and then applies the table. saveChangeModel uses the same
 * table, but only for change records whose model is a PromptedCallBack.
 */
package com.welvotor.phoenix.promptedcallback;

import com.welvotor.phoenix.common.loaders.HuntGroupOptionsSubLoader;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SortedEnumListDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;

public class PromptedCallBackLoader extends AbstractModelLoader<PromptedCallBack> {

	/**
	 * The MessageFormat patterns have no placeholders, so each path is fixed. The selected hunt
	 * groups are stored as a sorted list of HuntGroupEnum values.
	 */
	private DataAccessProperties[] accessProperties = {
			new DataAccessProperties("active", new MessageFormat(
					"/db/callback/prompted/active"), DataAccessType.BOOLEAN),
			new DataAccessProperties("allowCallbridge", new MessageFormat(
					"/db/callback/prompted/allowCallbridge"),
					DataAccessType.BOOLEAN),
			new DataAccessProperties("useAnnouncement", new MessageFormat(
					"/db/callback/prompted/useAnnouncement"),
					DataAccessType.BOOLEAN),
			new DataAccessProperties("number", new MessageFormat(
					"/db/callback/prompted/number"), DataAccessType.STRING),
			new DataAccessProperties("usePrefix", new MessageFormat(
					"/db/callback/prompted/usePrefix"), DataAccessType.BOOLEAN),
			new DataAccessProperties("prefix", new MessageFormat(
					"/db/callback/prompted/prefix"), DataAccessType.STRING),
			new DataAccessProperties("usePassword", new MessageFormat(
					"/db/callback/prompted/usePassword"),
					DataAccessType.BOOLEAN),
			new DataAccessProperties("password", new MessageFormat(
					"/db/callback/prompted/password"), DataAccessType.STRING),
			new DataAccessProperties("huntGroupOptions.selectedHuntGroups",
					new MessageFormat("/db/callback/prompted/huntGroupAccess"),
					new SortedEnumListDataAccessType(
							HuntGroupEnum.class)),
			new DataAccessProperties("huntGroupOptions.hg80EnforceRules",
					new MessageFormat(
							"/db/callback/prompted/hg80EnforceRules"),
					DataAccessType.BOOLEAN), };

	private HuntGroupOptionsSubLoader huntGroupLoader = new HuntGroupOptionsSubLoader();

	@Override
	protected void fetchModel(PromptedCallBack model) throws TSDataAccessException {
		// The sub-loader runs first and loadModelObject second. The table's two huntGroupOptions
		// entries are therefore applied after the sub-loader's pass.
		loadHuntGroupOptions(model.getHuntGroupOptions());
		loadModelObject(accessProperties, model);
	}

	private void loadHuntGroupOptions(HuntGroupOptions huntOptions)
			throws TSDataAccessException {
		// The sub-loader is a separate object created in this class, so it is handed this loader's
		// communication manager before every load.
		huntGroupLoader.setCommunicationManager(getCommunicationManager());
		huntGroupLoader.load(huntOptions);
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider)
			throws TSDataAccessException {
		for (ChangeModel change : changeSetProvider.getDetailChanges()) {
			Object model = change.getModel();
			// Change records for any other model type are skipped.
			if (model instanceof PromptedCallBack) {
				saveChangeModel(accessProperties, change);
			}
		}

	}
}
