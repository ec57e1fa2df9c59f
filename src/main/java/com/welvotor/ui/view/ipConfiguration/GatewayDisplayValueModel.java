package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.phoenix.util.XMLConfiguration;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.support.ValueHolder;

/**
 * Not so much a model, as it extracts the gateway's display name
 * from the form model and holds it as its value.
 */
public class GatewayDisplayValueModel extends ValueHolder {

	public GatewayDisplayValueModel(FormModel formModel) {
		// Both values are read once here, so later edits to these fields do not update the
		// displayed name.
		String gatewayName = (String) formModel.getValueModel("system.ipConfig.gatewayName").getValue();
		String gatewayMAC = (String) formModel.getValueModel("system.ipConfig.gatewayMAC").getValue();
		
		if(gatewayName != null && gatewayName.length() != 0) { 
			// Only the text before the first comma is shown, for example "Home,Office" shows
			// "Home".
			this.setValue(gatewayName.split(",")[0]);
		} else {
			// The first six hex digits of the MAC form the lookup key, for example "001122AABBCC"
			// looks up "MAC001122"; an all-zero MAC counts as having no gateway.
			if (gatewayMAC != null && gatewayMAC.length() >= 12 && !gatewayMAC.equals("000000000000")) {
				String lookup = "MAC" + gatewayMAC.substring(0, 6);
				
				XMLConfiguration routerList = new XMLConfiguration("ApplicationFiles/Routers/routerList.xml");
				String router = routerList.get("/WelvotorRouters/"+lookup+"/name");
				
				if (router != null) {
					this.setValue(router); // this name comes from the routerList.xml
				} else {
					// The fallback values are message keys, not display names.
					this.setValue("Router_Name_Other");
				}
			} else {
				this.setValue("Router_Name_NoFound");
			}
		}
	}
}
