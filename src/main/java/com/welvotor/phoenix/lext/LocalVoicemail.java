/*
 * Represents the voicemail box of a local extension, created with the LEXT type and a message
 * light list holding just that extension; toString builds a label from the box and voicemail ids.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.model.AbstractChildVoicemail;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.ringgroups.ExtensionList;

import java.text.MessageFormat;

public class LocalVoicemail extends AbstractChildVoicemail {

	private static final MessageFormat TO_STRING = new MessageFormat("LVM_BOX{0}_POS{1}");

	public LocalVoicemail(Extension extension) {
		super(AbstractVoicemail.VmType.LEXT, ActivationType.LEXT_DISABLED_VMTYPE_DISABLED);
		setMessageLightExtensions(new ExtensionList(extension));
	}
	
	@Override
	public String toString() {
		// Example: box 2 with voicemail id 5 gives LVM_BOX2_POS5.
		return TO_STRING.format(new Object[] { getBoxId(), getVmId() });
	}

}
