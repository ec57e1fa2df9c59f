/*
 * Builds the port forwarding panel. It shows the default gateway as a hyperlink, a test-ports
 * label, a UPnP status hyperlink whose clicks go to UPnPStatusActionListener, and a button created
 * from the window's testPortsCommand. The constructor adds two derived value models to the shared
 * form model. GatewayDisplayValueModel computes its value once, when it is constructed, from the
 * gateway name and MAC. In system mode two gateway links, platform-reported and configured, are
 * swapped by hide rules on obtainIpInfo, as in IPConfigForm.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LanIPType;
import com.welvotor.ui.binding.HyperlinkBinding;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.Binding;

/**
 * Shows the default gateway, the router's port forwarding status
 * and a command to test the ports.
 */
public class PortForwardingForm extends PhoenixForm {

	static final String AUTOMATIC_LINK = "ipconfiguration.forwarding.auto.label";
	static final String MANUAL_LINK = "ipconfiguration.forwarding.manual.label";
	/**
	 * Form-model property under which the gateway display name is registered for other bindings to
	 * read.
	 */
	private static final String GATEWAY_NAME_PROP = "defaultGatewayToString";
	private static final String UPNP_STATUS_PROP = "forwardingLinkKey";
	
	
	
	public PortForwardingForm(FormModel formModel) {
		super(formModel);
		// The derived models must be registered before createFormControl, because the UPnP status
		// hyperlink binds to UPNP_STATUS_PROP by name.
		FormHelper.addValueModelToFormModel(getFormModel(), GATEWAY_NAME_PROP, new GatewayDisplayValueModel(getFormModel()));
		FormHelper.addValueModelToFormModel(getFormModel(), UPNP_STATUS_PROP, new UPnPStatusValueModel(getFormModel()));
	}

	@Override
	protected JComponent createFormControl() {
		// An active window with a command manager is required when the control is built, since the
		// test ports button comes from it.
		CommandManager commandManager = getActiveWindow().getCommandManager();
		// There are three columns with a 60-pixel gap before the third. hidemode 3 lets the hidden
		// gateway link take no space.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "hidemode 3,ins 10, gapy 10","[][]60[]");
		Binding binding;

		// These lists are for hide rules.
		ArrayList<JComponent> DHCPComp = new ArrayList<JComponent>();
		ArrayList<JComponent> StaticComp = new ArrayList<JComponent>();
		// Each list holds only the components of one gateway binding. The platform link is hidden
		// under CONFIGURED and the configured link under AUTO, so each choice shows the matching
		// address.
		if (getCommunicationManager().isSystem()) {
			binding = new HyperlinkBinding(getFormModel(), "platform.currentDefaultGateway");
			DHCPComp.addAll(Arrays.asList(builder.add(binding)));
			addHideRule("system.ipConfig.obtainIpInfo", LanIPType.CONFIGURED, DHCPComp.toArray(new JComponent[DHCPComp.size()]));

			binding = new HyperlinkBinding(getFormModel(), "system.ipConfig.defaultGateway");
			StaticComp.addAll(Arrays.asList(builder.add(binding)));
			addHideRule("system.ipConfig.obtainIpInfo", LanIPType.AUTO, StaticComp.toArray(new JComponent[StaticComp.size()]));
		}
		else {
			binding = new HyperlinkBinding(getFormModel(), "system.ipConfig.defaultGateway");
			builder.add(binding);
		}

		// testing ports label and upnpstatus binding.
		builder.add(getComponentFactory().createLabel("ipconfiguration.forwarding.test.label"), "top");
		builder.row();
		binding = new HyperlinkBinding(getFormModel(),  UPNP_STATUS_PROP, "FIELD_VALUE", new UPnPStatusActionListener(getFormModel()));
		
		builder.add(binding);
		
		// testPortsCommand must be registered in the window's command manager and be an
		// AbstractCommand, because it is cast and used directly.
		AbstractCommand testPortsCommand = (AbstractCommand) commandManager.getCommand("testPortsCommand");
		
		AbstractButton testPortsButton = testPortsCommand.createButton();
		// The button text is replaced with the CheckFirewall_Button message rather than taken from
		// the command's own label.
		testPortsButton.setText(getMessage("CheckFirewall_Button"));
		
		builder.add(testPortsButton);
		
		builder.addHelpBorder("ipconfiguration.portForwarding.title", "Help_IPCfg_RouterPortFwd");

		return builder.getForm();
	}

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);
	private CommunicationManager communicationManager;

	/**
	 * Returns the communication manager, looking it up in the application
	 * context when none was set.
	 */
	public CommunicationManager getCommunicationManager() {
		// After the first lookup the manager is cached in the field, so the warning and the
		// context lookup happen at most once per form unless the setter stores null.
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		// Uses getCommunicationManager, so it can trigger the context lookup. It returns whatever
		// database the manager's data manager currently holds.
		return getCommunicationManager().getDataManager().getDb();
	}

}
