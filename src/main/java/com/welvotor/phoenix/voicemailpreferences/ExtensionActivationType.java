/*
 * Lists the activation states of an extension and its voicemail. Each state carries three flags:
 * whether the extension is enabled, whether the voicemail is a mailbox, and whether it is
 * announcement only.
 */
package com.welvotor.phoenix.voicemailpreferences;

public enum ExtensionActivationType {
	LEXT_DISABLED_VMTYPE_DISABLED(false, false, false),
	LEXT_ENABLED_VMTYPE_DISABLED(true, false, false),
	LEXT_ENABLED_VMTYPE_VM(true, true, false),
	LEXT_ENABLED_VMTYPE_ANN(true, false, true),
	REXT_DISABLED_VMTYPE_DISABLED(false, false, false),
	REXT_ENABLED_VMTYPE_DISABLED(true, false, false),
	REXT_ENABLED_VMTYPE_VM(true, true, false),
	REXT_ENABLED_VMTYPE_ANN(true, false, true),
	VMTYPE_INACTIVE(false, false, false),
	VMTYPE_VM(false, true, false),
	VMTYPE_ANN(false, false, true);	

	boolean extEnabled;
	boolean vmType;
	boolean annType;
	
	ExtensionActivationType(boolean extEnabled, boolean vmType, boolean annType) {
		this.extEnabled = extEnabled;
		this.vmType = vmType;
		this.annType = annType;
	}

	public boolean isExtEnabled() {
		return extEnabled;
	}

	/**
	 * True for either kind of voicemail. For example, LEXT_ENABLED_VMTYPE_ANN gives false from
	 * isVmType but true here.
	 */
	public boolean isVmEnabled() {
		return isVmType() || isAnnType();
	}
	
	public boolean isVmType() {
		return vmType;
	}

	public boolean isAnnType() {
		return annType;
	}
	
}
