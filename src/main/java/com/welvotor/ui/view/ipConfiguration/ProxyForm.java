/*
 * Builds the Swing panel for the proxy setting: a right-aligned label, a bound field for
 * system.ipConfig.proxy and a button from the changeProxyCommand command, placed by a MiG layout
 * builder and framed by a help border. The command manager comes from the active window, so an
 * active window must exist when the control is created.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.BindingFactory;

public class ProxyForm extends PhoenixForm {

	public ProxyForm(FormModel formModel) {
		super(formModel);
    }
	
	protected JComponent createFormControl() {
		CommandManager commandManager = this.getActiveWindow().getCommandManager();
		
		BindingFactory bindingFactory = getBindingFactory();
		
		// The layout constraints give 10 insets and three columns, with a 20-unit gap before the
		// third.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, 
				"ins 10", //$NON-NLS-1$
				"[][]20[]"); //$NON-NLS-1$
		
	/*----------Configuration--------*/
		//TS Proxy Unit
		builder.add(this.getComponentFactory().createLabel("IP_ProxyUnit"), "right"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.addSingle("system.ipConfig.proxy"); //$NON-NLS-1$
		
		//Change Proxy Button
		AbstractCommand changeProxyCommand = (AbstractCommand)commandManager.getCommand("changeProxyCommand"); //$NON-NLS-1$
		builder.add(changeProxyCommand.createButton(), "wmin button"); //$NON-NLS-1$
		
	/*---------------Border-------------*/
		builder.addHelpBorder("ipconfiguration.proxy.title", "Help_IPCfg_TSProxy");	 //$NON-NLS-1$//$NON-NLS-2$
		
		return builder.getForm();
	}

}
