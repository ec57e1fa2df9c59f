/*
 * Holds a message key chosen once, at construction, from upnpStatus.systemStatus. It is the
 * automatic forwarding label when the parsed number is non-zero, and the manual label otherwise,
 * including when the status is null or empty.
 */
package com.welvotor.ui.view.ipConfiguration;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.support.ValueHolder;

public class UPnPStatusValueModel extends ValueHolder {

	public UPnPStatusValueModel(FormModel formModel) {
		boolean isAutomatic = false;
		
		String upnpSystemStatus = (String)formModel.getValueModel("upnpStatus.systemStatus").getValue(); //$NON-NLS-1$
		if (upnpSystemStatus != null && upnpSystemStatus.length() > 0) {
			// Uses the same parsing as UPnPStatusActionListener, so "x: 1" yields 1 and therefore
			// the automatic label.
			String str = upnpSystemStatus.split(":")[1];
			int num = Integer.parseInt(str.substring(1, str.length()));
			isAutomatic = num != 0;
		} else {
			isAutomatic = false;
		}
		
		if (isAutomatic) {
			this.setValue("ipconfiguration.forwarding.auto.label");	 //$NON-NLS-1$
		} else {
			this.setValue("ipconfiguration.forwarding.manual.label"); //$NON-NLS-1$
		}
		
	}
	
}
