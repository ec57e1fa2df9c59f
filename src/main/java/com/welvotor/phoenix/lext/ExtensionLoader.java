/*
 * Reads, defaults and writes the fields of one Extension against data-store paths. It does this
 * through fixed tables that pair each model property with a path pattern and a value type.
 * fetchInitial loads a small summary set for list display. fetchDetail or defaultDetail fill in
 * the rest, including the call-handling and admin-language children, and mark the model fully
 * loaded; saveModel writes the read-write tables back only once that flag is set. Every table has
 * a shared part and an IP part, and the IP part is used only when the extension type is IPEXT.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.administration.AdminLanguageLoader;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CallActionDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.TimeZoneDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.rtx.HandsetIdAccessType;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExtensionLoader extends AbstractDelayedModelLoader<Extension> {

	/* extension property/DataAccessProperties map */
	private static final DataAccessProperties[] initialPropertiesALL = {
		new DataAccessProperties("firstName", "/db/localExt[{0}]/box[{1}]/firstName", DataAccessType.STRING),
		new DataAccessProperties("lastName", "/db/localExt[{0}]/box[{1}]/lastName", DataAccessType.STRING),
		new DataAccessProperties("displayName", "/db/localExt[{0}]/box[{1}]/displayName", DataAccessType.STRING),
		new DataAccessProperties("phoneModel", "/db/localExt[{0}]/box[{1}]/phoneType", new EnumDataAccessType(PhoneModelEnum.class, true)),
		new DataAccessProperties("hotlineAccess", "/db/localExt[{0}]/box[{1}]/hotLineAction", new CallActionDataAccessType()),
	};
	/**
	 * IP-only summary fields. The systemTimezone entry reads one system-wide path with no
	 * placeholders, so every IP extension gets the same value.
	 */
	private static final DataAccessProperties[] initialPropertiesIP = {
		new DataAccessProperties("ipExtensionDetails.handsetId", "/db/localExt[{0}]/box[{1}]/handsetID", HandsetIdAccessType.getInstance()),
		new DataAccessProperties("ipExtensionDetails.macAddress", "/db/localExt[{0}]/box[{1}]/macAddress", DataAccessType.STRING),
		new DataAccessProperties("ipExtensionDetails.location", "/db/localExt[{0}]/box[{1}]/location", new LocationDataAccessType()),
		new DataAccessProperties("ipExtensionDetails.systemTimezone", "/db/System/time/timeZone", new TimeZoneDataAccessType()),
	};
	/**
	 * Built from a pattern with no placeholders, so MessageFormat ignores the extension and box
	 * arguments and every extension reads the same system value.
	 */
	private static final DataAccessProperties[] readOnlyPropertiesALL =	{
		new DataAccessProperties("lineApperanceOptimized", new MessageFormat("/db/System/lineAppearanceOptimizationEnabled"), DataAccessType.BOOLEAN),
	};
	/**
	 * IP status fields that appear in no save table, so saveModel never writes changes to them
	 * back.
	 */
	private static final DataAccessProperties[] readOnlyPropertiesIP =	{
		new DataAccessProperties("ipExtensionDetails.ipAddress", "/db/localExt[{0}]/box[{1}]/phoneURL", DataAccessType.STRING),
		new DataAccessProperties("ipExtensionDetails.registered", "/db/localExt[{0}]/box[{1}]/registered", DataAccessType.BOOLEAN)
	};
	/**
	 * Shared editable fields that defaultDetail fills with defaults, fetchDetail reloads and
	 * saveModel writes back. systemPromptLanguage is here but not in the summary table, so it is
	 * only read once details are fetched.
	 */
	private static final DataAccessProperties[] readWritePropertiesALL = {
		new DataAccessProperties("firstName", "/db/localExt[{0}]/box[{1}]/firstName", DataAccessType.STRING),
		new DataAccessProperties("lastName", "/db/localExt[{0}]/box[{1}]/lastName", DataAccessType.STRING),
		new DataAccessProperties("displayName", "/db/localExt[{0}]/box[{1}]/displayName", DataAccessType.STRING),
		new DataAccessProperties("systemPromptLanguage", "/db/localExt[{0}]/box[{1}]/promptLang", DataAccessType.STRING),
		new DataAccessProperties("phoneModel", "/db/localExt[{0}]/box[{1}]/phoneType", new EnumDataAccessType(PhoneModelEnum.class, true))
	};
	/**
	 * saveModel writes this set only for fully loaded IPEXT extensions.
	 */
	private static final DataAccessProperties[] readWritePropertiesIP = {
		new DataAccessProperties("ipExtensionDetails.handsetId", "/db/localExt[{0}]/box[{1}]/handsetID", HandsetIdAccessType.getInstance()),
		new DataAccessProperties("ipExtensionDetails.location", "/db/localExt[{0}]/box[{1}]/location", new LocationDataAccessType()),
		new DataAccessProperties("ipExtensionDetails.macAddress", "/db/localExt[{0}]/box[{1}]/macAddress", DataAccessType.STRING),
		new DataAccessProperties("ipExtensionDetails.userName", "/db/localExt[{0}]/box[{1}]/sipUsername", DataAccessType.STRING),
		new DataAccessProperties("ipExtensionDetails.password", "/db/localExt[{0}]/box[{1}]/sipPassword", DataAccessType.STRING),
		new DataAccessProperties("ipExtensionDetails.timezone", "/db/localExt[{0}]/box[{1}]/timeZone", new TimeZoneDataAccessType()),
	};
	
	/**
	 * Child loaders for the extension's call-handling options and admin languages. The detail
	 * methods drive them, and setCommunicationManager gives them the same manager as this loader.
	 */
	private final LextCallHandlingLoader callHandlingLoader = new LextCallHandlingLoader(); 
	private AdminLanguageLoader languageLoader = new AdminLanguageLoader();
	
	@Override
	public void defaultDetail(DelayedLoadable loadable) throws TSDataAccessException {
		Extension model = (Extension) loadable;
		
		// Read-only values are still loaded from the store, while the editable fields get defaults
		// instead of being read.
		loadModelObject(readOnlyPropertiesALL,model,model.getExtId(), model.getBoxId());
		defaultModelObject(readWritePropertiesALL, model, model.getExtId(), model.getBoxId());
		// For analog extensions the IP tables are skipped, and the model's IP details are left
		// untouched.
		if (ExtensionType.IPEXT.equals(model.getExtensionType())) {
			loadModelObject(readOnlyPropertiesIP, model, model.getExtId(), model.getBoxId());
			defaultModelObject(readWritePropertiesIP, model, model.getExtId(), model.getBoxId());
		}
		callHandlingLoader.defaultModel(model.getCallHandlingOptions());
		this.languageLoader.load(model.getAdminLanguages());

		Set<String> selectableLanguages = new HashSet<String>();
		
		// Eyebeam phones default to the internal location
		if (model.getIpExtensionDetails().getLocation() == IPExtensionDetails.Location.LOC_BOTH
				&& model.getPhoneModel() == PhoneModelEnum.CPATH_EYEBEAM) {
			model.getIpExtensionDetails().setLocation(IPExtensionDetails.Location.LOC_INTERNAL);
		}
		
		selectableLanguages.addAll(Arrays.asList(model.getAdminLanguages().getLanguageSlots()));
		selectableLanguages.remove("PROMPT_EMPTY");
 		
		// Setting this flag is what lets saveModel write the extension later. If any load above
		// throws, the flag is never set here.
		loadable.setFullyLoaded(true);		
	}

	@Override
	public void fetchDetail(DelayedLoadable loadable) throws TSDataAccessException {
		Extension model = (Extension) loadable;
		loadModelObject(readOnlyPropertiesALL,model,model.getExtId(), model.getBoxId());
		loadModelObject(readWritePropertiesALL,model,model.getExtId(), model.getBoxId());
		if (ExtensionType.IPEXT.equals(model.getExtensionType())) {
			// The proxy setting names a box with a UNIT_ prefix, and stripping the prefix and
			// parsing gives the box number; for example, UNIT_3 becomes 3. A value that is not a
			// number after stripping makes parseInt throw NumberFormatException.
			String proxy = getDataManager().get("/db/System/ipConfig/proxy").replace("UNIT_","");
			TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			// IP status fields such as address and registration are read only when that proxy box
			// is active; otherwise the model keeps its current values for them.
			if (properties.getBox(Integer.parseInt(proxy)).isActive()) {
				loadModelObject(readOnlyPropertiesIP,model,model.getExtId(), model.getBoxId());
			}
			// The editable IP fields are read whatever the proxy box state is.
			loadModelObject(readWritePropertiesIP,model,model.getExtId(), model.getBoxId());
		}

		callHandlingLoader.fetchModel(model.getCallHandlingOptions());
		languageLoader.fetchModel(model.getAdminLanguages());
		
		Set<String> selectableLanguages = new HashSet<String>();
		selectableLanguages.addAll(Arrays.asList(model.getAdminLanguages().getLanguageSlots()));
		selectableLanguages.remove("PROMPT_EMPTY");

		loadable.setFullyLoaded(true);				
	}

	@Override
	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		// Forwarding the manager to both child loaders must happen before any detail fetch or
		// default, because those methods call the children directly.
		super.setCommunicationManager(communicationManager);
		callHandlingLoader.setCommunicationManager(communicationManager);
		languageLoader.setCommunicationManager(communicationManager);
	}

	@Override
	protected void fetchInitial(Extension model) throws TSDataAccessException {
		// Loads only the summary tables and does not set the fully loaded flag. saveModel
		// therefore writes nothing for the extension until a detail method has set that flag.
		loadModelObject(initialPropertiesALL,model,model.getExtId(), model.getBoxId());
		if (ExtensionType.IPEXT.equals(model.getExtensionType())) {
			loadModelObject(initialPropertiesIP,model,model.getExtId(), model.getBoxId());
		}
	}
	
	@Override
	protected void removeChildPropertyChangeListeners() {
		callHandlingLoader.removeAllPropertyChangeListeners();		
		languageLoader.removeAllPropertyChangeListeners();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider)
			throws TSDataAccessException {
		// A detail change can carry several models. Only the Extension ones are saved here, and
		// each one still goes through saveModel's fully loaded check.
		for (ChangeModel change : changeSetProvider.getDetailChanges()) {
			for (Object model : change.getModels()) {
				if (model instanceof Extension) {
					Extension extension = (Extension) model;
					saveModel(extension);
				}
			}			
		}
		// Call-handling changes are saved after the extensions, from the same change set.
		callHandlingLoader.saveChangeModel(changeSetProvider);
	}

	@Override
	protected void saveModel(Extension model) throws TSDataAccessException {
		if (model.isFullyLoaded()) {
			// When the phone model needs no MAC, the MAC is cleared before writing. An IPEXT
			// extension then stores an empty macAddress through the IP table.
			if (!model.getPhoneModel().isMacRequired()) {
				model.getIpExtensionDetails().setMacAddress("");
			}
			saveModelObject(readWritePropertiesALL, model, model.getExtId(), model.getBoxId());
			if (ExtensionType.IPEXT.equals(model.getExtensionType())) {
				saveModelObject(readWritePropertiesIP, model, model.getExtId(), model.getBoxId());
			}
		}
	}

}
