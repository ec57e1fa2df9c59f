/*
 * Voicemail box belonging to a remote extension, created with the REXT voicemail type and the
 * REXT-disabled activation; toString renders it as RVM_BOX followed by the box id, _POS and the vm
 * id.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.model.AbstractChildVoicemail;
import com.welvotor.phoenix.common.model.AbstractVoicemail;
import com.welvotor.phoenix.lext.ActivationType;

import java.text.MessageFormat;

public class RemoteVoicemail extends AbstractChildVoicemail {
	
	private static final MessageFormat TO_STRING = 
					new MessageFormat("RVM_BOX{0}_POS{1}");
	
	public RemoteVoicemail() {
		super(AbstractVoicemail.VmType.REXT, ActivationType.REXT_DISABLED_VMTYPE_DISABLED);
	}

	@Override
	public String toString()
	{
		return TO_STRING.format(new Object[]{getBoxId(),getVmId()});
	}
}
