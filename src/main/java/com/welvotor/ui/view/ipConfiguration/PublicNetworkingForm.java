/*
 * Builds the Swing panel for the public WAN settings: three labelled rows for the WAN IP type, the
 * WAN IP address and the FQDN, each bound to a system.ipConfig property and framed by a help
 * border. The constructor ties the address property to the type property through addDisableRule
 * with the value WanIpType.DYNAMIC.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.model.WanIpType;
import com.welvotor.ui.component.IPAddressComponent;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class PublicNetworkingForm extends PhoenixForm {

	public PublicNetworkingForm(FormModel formModel) {
        super(formModel);
        
        // The rule is registered in the constructor, so it already exists when createFormControl
        // builds the controls.
        addDisableRule("system.ipConfig.wanIPAddress", "system.ipConfig.wanIpType", WanIpType.DYNAMIC); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = this.getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, 
																"ins 10, gapy 10"); //$NON-NLS-1$
		
		builder.add(componentFactory.createLabel("IP_TypeOfPublicWan"), "right"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.addSingle("system.ipConfig.wanIpType"); //$NON-NLS-1$
		builder.row();
		builder.add(componentFactory.createLabel("IP_WanIpAddr"), "right"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The address is bound through IPAddressComponent by an explicit binding rather than by
		// property path alone, and growx lets it fill the width of its cell.
		Binding binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.wanIPAddress"); //$NON-NLS-1$
		builder.addSingle(binding, "growx"); //$NON-NLS-1$
		
		builder.row();
		builder.add(componentFactory.createLabel("IP_Fqdn"), "right"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.addSingle("system.ipConfig.wanIpFQDN"); //$NON-NLS-1$
		
		builder.addHelpBorder("ipconfiguration.publicIP.title","Help_IPCfg_WANIP"); //$NON-NLS-1$ //$NON-NLS-2$;
		
		return builder.getForm();
	}

}
