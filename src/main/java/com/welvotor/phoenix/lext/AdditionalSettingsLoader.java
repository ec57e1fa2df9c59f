/*
 * Reads and writes AdditionalSettings for one extension and box through the data manager, using a
 * table that maps each bean property to a path template and a value type. Fetching loads service
 * providers, then the mapped properties, hunt group options and VoIP number entries, and derives
 * dlaEnabled and the caller ID details from them. Saving reverses the derived direct line value.
 * For three Aastra models it first updates line appearance key 1 to match the hotline action. The
 * sub-loaders receive the communication manager only through setCommunicationManager, which must
 * run before any fetch or save.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.loaders.HuntGroupOptionsSubLoader;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CallActionHandlerDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.SortedEnumListDataAccessType;
import com.welvotor.phoenix.lext.lineappearance.LineAppearanceFormProperties;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.voipconfiguration.ServiceProviderLoader;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("null")
public class AdditionalSettingsLoader extends AbstractModelLoader<AdditionalSettings> {

	/**
	 * The quoted '{0}' and '{1}' come out literally, so formatting with one argument fills only
	 * the last {0}. For example, "directAccessHG" gives
	 * "/db/localExt[{0}]/box[{1}]/directAccessHG", a new template whose placeholders take the
	 * extension and box ids.
	 */
	private static final MessageFormat ROOT_PATH = new MessageFormat("/db/localExt['{0}']/box['{1}']/{0}");

	/**
	 * The arguments are extension id, box id and key index, the same order
	 * processAastraHotlineChange passes them in.
	 */
	private static final MessageFormat LA_KEY_PATH = new MessageFormat("/db/localExt[{0}]/box[{1}]/lineAppearanceKey[{2}]/value");
	private static final String LA_KEY_HOTLINE = "LA_KEY_HOTLINE";
	private static final List<PhoneModelEnum> AASTRA_HOTLINE_MODELS = Arrays.asList(PhoneModelEnum.AASTRA_480I, PhoneModelEnum.AASTRA_9133I, PhoneModelEnum.AASTRA_9143I);
	/**
	 * Hotline actions that count as "hotline off" when deciding what to do with line appearance
	 * key 1.
	 */
	private static final List<CallAction> HOTLINE_DISABLED_ACTIONS = Arrays.asList(CallAction.NOTHING, CallAction.HUP);

	/**
	 * The property names are set on AdditionalSettings. callerIDNumbers[0] to [4] map to
	 * callerId[0] to [4], matching the form's five provider combos.
	 */
	@SuppressWarnings("unchecked")
	private static final DataAccessProperties[] accessProperties = new DataAccessProperties[] {
			new DataAccessProperties("directLineHG", new MessageFormat(ROOT_PATH.format(new Object[] { "directAccessHG" })),
						new EnumDataAccessType(HuntGroupEnum.class)),
			new DataAccessProperties("selectedGroups", new MessageFormat(ROOT_PATH.format(new Object[] { "huntGroupAccess" })),
						new SortedEnumListDataAccessType(HuntGroupEnum.class)), 
			new DataAccessProperties("sameLineConnect", new MessageFormat(ROOT_PATH.format(new Object[] { "hg80EnforceRules" })),
						DataAccessType.BOOLEAN),
			new DataAccessProperties("callerIDNumbers[0]", new MessageFormat(ROOT_PATH.format(new Object[] { "callerId[0]" })),
						VoIPNumberEntryDataAccessType.getInstance()),
			new DataAccessProperties("callerIDNumbers[1]", new MessageFormat(ROOT_PATH.format(new Object[] { "callerId[1]" })),
						VoIPNumberEntryDataAccessType.getInstance()),
			new DataAccessProperties("callerIDNumbers[2]", new MessageFormat(ROOT_PATH.format(new Object[] { "callerId[2]" })),
						VoIPNumberEntryDataAccessType.getInstance()),
			new DataAccessProperties("callerIDNumbers[3]", new MessageFormat(ROOT_PATH.format(new Object[] { "callerId[3]" })),
						VoIPNumberEntryDataAccessType.getInstance()),
			new DataAccessProperties("callerIDNumbers[4]", new MessageFormat(ROOT_PATH.format(new Object[] { "callerId[4]" })),
						VoIPNumberEntryDataAccessType.getInstance()),
			new DataAccessProperties("hotlineAccess", new MessageFormat(ROOT_PATH.format(new Object[] { "hotLineAction" })),
						new CallActionHandlerDataAccessType()) };

	private final VoIPNumberEntryLoader voipNumberEntryLoader = new VoIPNumberEntryLoader();
	private final ServiceProviderLoader serviceProviderLoader = new ServiceProviderLoader();
	private final HuntGroupOptionsSubLoader huntGroupOptionsSubLoader = new HuntGroupOptionsSubLoader();

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// Each sub-loader keeps its own communication manager, so all three must get the same one
		// as this loader.
		voipNumberEntryLoader.setCommunicationManager(communicationManager);
		serviceProviderLoader.setCommunicationManager(communicationManager);
		huntGroupOptionsSubLoader.setCommunicationManager(communicationManager);
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#fetchModel(java.lang.Object) */
	@Override
	protected void fetchModel(AdditionalSettings model) throws TSDataAccessException {

		serviceProviderLoader.fetchServiceProviderEnum();
		// Passes extId and boxId in the order of the templates' localExt {0} and box {1}
		// placeholders.
		loadModelObject(accessProperties, model, model.getExtId(), model.getBoxId());
		huntGroupOptionsSubLoader.load(model.getHuntGroupOptions());
		// HG_NONE in storage means direct line access is off. For example, a stored HG_NONE gives
		// dlaEnabled false and the combo then shows HG_9; saveModel writes HG_NONE back as long as
		// the flag stays off.
		model.setDlaEnabled(!HuntGroupEnum.HG_NONE.equals(model.getDirectLineHG()));
		if (!model.isDlaEnabled()) {
			model.setDirectLineHG(HuntGroupEnum.HG_9);
		}
		// Fills the static entry list shared by every AdditionalSettings instance.
		voipNumberEntryLoader.fetchModel(model.getVoipNumberEntries());
		// Each caller ID slot that equals a loaded entry takes that entry's provider, enabled flag
		// and digits. A slot with no equal entry keeps what loadModelObject set.
		for (VoIPNumberEntry vne : model.getVoipNumberEntries()) {
			for (VoIPNumberEntry arrayEntry : model.getCallerIDNumbers()) {
				if (arrayEntry.equals(vne)) {
					arrayEntry.setServiceProvider(vne.getServiceProvider());
					arrayEntry.setEnabled(vne.isEnabled());
					arrayEntry.setDigits(vne.getDigits());
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#saveModel(java.lang.Object) */
	@Override
	protected void saveModel(AdditionalSettings model) throws TSDataAccessException {

		// Undoes the HG_9 placeholder from fetchModel so a disabled direct line is stored as
		// HG_NONE. This also changes the model object the form is bound to.
		if (!model.isDlaEnabled()) {
			model.setDirectLineHG(HuntGroupEnum.HG_NONE);
		}
		// Runs before saveModelObject, so line appearance key 1 is written before the hotline
		// action itself.
		if (AASTRA_HOTLINE_MODELS.contains(model.getPhoneModel())) {
			processAastraHotlineChange(model);
		}
		saveModelObject(accessProperties, model, model.getExtId(), model.getBoxId());
	}

	private void processAastraHotlineChange(AdditionalSettings model) throws TSDataAccessException {
		// This is only for Aastra, so we always update LA key index 1, the hotline key
		Object[] params = new Object[] { model.getExtId(), model.getBoxId(), 1 };
		String path = LA_KEY_PATH.format(params);

		// If the hotline is disabled and the LA key is set to the hotline, revert all LA keys to their defaults
		// If the hotline is not disabled, then set this LA key to hotline
		CallAction hotlineAction = model.getHotlineAccess().getCallAction();
		boolean hotlineDisabled = HOTLINE_DISABLED_ACTIONS.contains(hotlineAction);
		if (hotlineDisabled) {
			// Defaults are restored only while key 1 still holds the hotline, so a key already set
			// to something else is left as it is.
			String laValue = getDataManager().get(path);
			if (LA_KEY_HOTLINE.equals(laValue)) {
				LineAppearanceFormProperties laProps = new LineAppearanceFormProperties(model.getPhoneModel(), model.getLocation());
				List<String> l = laProps.getDefaults();
				// Key indexes start at 1, so default i goes to key i + 1. For example, three
				// defaults write keys 1, 2 and 3, and an "LA_NONE" default is stored as an empty
				// string.
				for (int i = 0; i < l.size(); i++) {
					params = new Object[] { model.getExtId(), model.getBoxId(), i + 1 };
					path = LA_KEY_PATH.format(params);
					String value = l.get(i);
					if ("LA_NONE".equals(value)) {
						value = "";
					}
					getDataManager().set(path,  value);
				}
			}
		} else {
			// Don't care if it is selected or de-selected, we always choose Hotline for index 1
			getDataManager().set(path, LA_KEY_HOTLINE);
		}
	}
}
