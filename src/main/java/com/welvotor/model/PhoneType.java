/*
 * Groups phone models into types, each mapped to an extension type and the extension locations it
 * supports. Model lookups scan PhoneModel.values() in declaration order, matching on each model's
 * phone type, so results follow the order of the PhoneModel constants.
 */
package com.welvotor.model;

import java.util.ArrayList;
import java.util.List;

public enum PhoneType {

	PHONE_TYPE_WELVOTOR(ExtensionType.IPEXT),
	PHONE_TYPE_POLYCOM(ExtensionType.IPEXT),
	PHONE_TYPE_GRANDSTREAM(ExtensionType.IPEXT),
	PHONE_TYPE_COUNTERPATH(ExtensionType.IPEXT, true),
	PHONE_TYPE_IPOTHER(ExtensionType.IPEXT, true),
	PHONE_TYPE_REGULAR(ExtensionType.REGULAREXT),
	PHONE_TYPE_ANALOG_WELVOTOR(ExtensionType.REGULAREXT);

	private ExtensionType extensionType;
	private ExtLocation[] supportedLocations;

	private PhoneType(ExtensionType extensionType) {
		this(extensionType, false);
	}

	/**
	 * All ExtLocation values when supportsBoth is set or the type is REGULAREXT; otherwise only
	 * LOC_INTERNAL and LOC_EXTERNAL. For example, PHONE_TYPE_IPOTHER gets all values and
	 * PHONE_TYPE_POLYCOM gets two.
	 */
	private PhoneType(ExtensionType extensionType, boolean supportsBoth) {
		this.extensionType = extensionType;
		if(supportsBoth || extensionType == ExtensionType.REGULAREXT) {
			this.supportedLocations = ExtLocation.values();
		} else {
			this.supportedLocations = new ExtLocation[] { ExtLocation.LOC_INTERNAL, ExtLocation.LOC_EXTERNAL };
		}
	}

	public void setExtensionType(ExtensionType extensionType) {
		this.extensionType = extensionType;
	}

	public ExtensionType getExtensionType() {
		return extensionType;
	}

	/**
	 * Returns the stored array itself, so writes by a caller change it for the shared constant.
	 */
	public ExtLocation[] getSupportedLocations() {
		return supportedLocations;
	}

	public PhoneModel[] getPhoneModels() {
		List<PhoneModel> models = new ArrayList<>();
		for (PhoneModel model : PhoneModel.values()) {
			if (model.getPhoneType() == this) {
				models.add(model);
			}
		}
		return models.toArray(new PhoneModel[models.size()]);
	}

	/**
	 * First declared model of this type: PHONE_TYPE_WELVOTOR gives LG_NORTEL_8815, and
	 * PHONE_TYPE_ANALOG_WELVOTOR gives TS80. Returns null if no model has this type.
	 */
	public PhoneModel getDefaultSelection() {
		for (PhoneModel model : PhoneModel.values()) {
			if (model.getPhoneType() == this) {
				return model;
			}
		}
		return null;
	}

	public boolean hasPhoneModel(PhoneModel phoneModel) {
		if (phoneModel == null) {
			return false;
		}
		return phoneModel.getPhoneType() == this;
	}

	/**
	 * Same three types that PhoneModel.requiresMacCredentials checks.
	 */
	public boolean requiresMacCredentials() {
		return this == PHONE_TYPE_WELVOTOR || this == PHONE_TYPE_POLYCOM || this == PHONE_TYPE_GRANDSTREAM;
	}
}
