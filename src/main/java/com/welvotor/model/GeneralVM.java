/*
 * Voicemail entry for the general voicemail of a box, identified by two context values, with -1
 * for both in the no-argument form.
 */
package com.welvotor.model;

public class GeneralVM extends Voicemail implements DialPlanNumber {

	private final Context context;
	
	public GeneralVM() {
		super();
		this.context = null;
	}
	
	public GeneralVM(Context context, Box box) {
		super("/db/generalVM/box", context, box);
		this.context = context;
	}

	@Override
	public int getBoxId() {
		if (context == null)
			return -1;
		return context.getContext("/db/generalVM/box");
	}

	@Override
	public int getVMId() {
		if (context == null)
			return -1;
		return context.getContext("/db/generalVM");
	}

	@Override
	public String getTargetKey() {
		// For example, box 2 and position 5 give GVM_BOX2_POS5, and with no context the key is
		// GVM_BOX-1_POS-1.
		return "GVM_BOX" + getBoxId() + "_POS" + getVMId();
	}
	
	@Override
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.GVM;
	}
}
