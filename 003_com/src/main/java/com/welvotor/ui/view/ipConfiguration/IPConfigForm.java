/*
 * Builds the LAN IP panel for four boxes plus subnet mask, default gateway and two DNS servers,
 * and registers validation and disable rules on the form model. The constructor registers the
 * rules. createFormControl then lays out the controls. In system mode it builds two sets of
 * fields: platform-reported "current" values and the editable configured values. Hide rules keyed
 * on system.ipConfig.obtainIpInfo switch between the two sets. Outside system mode only the
 * configured set is built and nothing is hidden. The communication manager is fetched lazily from
 * the application context when none was injected, and getDb reaches the configuration database
 * through it.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LanIPType;
import com.welvotor.ui.component.IPAddressComponent;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.ipConfiguration.constraint.BoxIPAddressConstraint;
import com.welvotor.ui.view.ipConfiguration.constraint.IPAddressConstraint;
import com.welvotor.phoenix.ipconfiguration.SubnetMaskConstraint;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Basic IP configuration form
 *
 */
public class IPConfigForm extends PhoenixForm {

	public IPConfigForm(FormModel formModel) {
		super(formModel);

		// Constraints are keyed by property path. Both DNS constraints pass false for the required
		// flag. The default gateway uses the constructor without that flag, so its requirement
		// comes from IPAddressConstraint itself.
		addValidation(new SubnetMaskConstraint("system.ipConfig.subnetMask"));
		addValidation(new IPAddressConstraint("system.ipConfig.alternateDNS", false /*not required*/));
		addValidation(new IPAddressConstraint("system.ipConfig.preferredDNS", false));
		addValidation(new IPAddressConstraint("system.ipConfig.defaultGateway"));

		// The current-value fields are only built in system mode (see createFormControl), so their
		// rules are registered only then. Each box's current IP is tied to that box's active flag
		// being false.
		if (getCommunicationManager().isSystem()) {
			addDisableRule("box[0].beaconInfo.currentUnitIP", "box[0].active", false);
			addDisableRule("box[1].beaconInfo.currentUnitIP", "box[1].active", false);
			addDisableRule("box[2].beaconInfo.currentUnitIP", "box[2].active", false);
			addDisableRule("box[3].beaconInfo.currentUnitIP", "box[3].active", false);

			// The same current IPs are also tied to obtainIpInfo being AUTO, so a field carries
			// two independent disable rules.
			addDisableRule("box[0].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			addDisableRule("box[1].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			addDisableRule("box[2].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			addDisableRule("box[3].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);

			// The platform-reported DNS, mask and gateway fields get the AUTO rule only, since
			// they belong to no box.
			addDisableRule("platform.currentPreferredDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			addDisableRule("platform.currentAlternateDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			addDisableRule("platform.currentSubnetMask", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			addDisableRule("platform.currentDefaultGateway", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);

		}
		// The box IP constraints are registered in both modes because the configured box fields
		// are laid out in both layouts. Indices 0 to 3 must match the four rows built by the
		// create methods. Adding a box means adding entries here, in the disable rules and in
		// every create method.
		addValidation(new BoxIPAddressConstraint("box[0].ipAddress"));
		addValidation(new BoxIPAddressConstraint("box[1].ipAddress"));
		addValidation(new BoxIPAddressConstraint("box[2].ipAddress"));
		addValidation(new BoxIPAddressConstraint("box[3].ipAddress"));

		// Each configured box IP is tied to its own box's active flag being false, mirroring the
		// current-IP rules above.
		addDisableRule("box[0].ipAddress", "box[0].active", false);
		addDisableRule("box[1].ipAddress", "box[1].active", false);
		addDisableRule("box[2].ipAddress", "box[2].active", false);
		addDisableRule("box[3].ipAddress", "box[3].active", false);

		// The configured box IPs are also tied to the AUTO choice, so both this rule and the
		// active rule apply to each field.
		addDisableRule("box[0].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		addDisableRule("box[1].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		addDisableRule("box[2].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		addDisableRule("box[3].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);

		// The network-wide configured settings share the same AUTO rule as the box IPs.
		addDisableRule("system.ipConfig.preferredDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		addDisableRule("system.ipConfig.alternateDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		addDisableRule("system.ipConfig.subnetMask", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		addDisableRule("system.ipConfig.defaultGateway", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
	}
	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		// The MiG column constraints give four columns, with a 20-pixel gap between the second and
		// third. Each row therefore holds two pairs: a box IP on the left and a network setting on
		// the right. hidemode 3 makes hidden components take no space, so a hidden set collapses
		// instead of leaving blank rows.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "hidemode 3, ins 10, gapy 10", "[][]20[][]");

		// obtain IP binding and positioning
		Binding binding = bindingFactory.createBinding("system.ipConfig.obtainIpInfo");
		// The obtainIpInfo chooser spans the whole first row and ends it with row(), so the
		// address rows start below it.
		builder.addSingle(binding, "left, spanx");
		builder.row();
		if (getCommunicationManager().isSystem()) {
			// these split two categories
			ArrayList<JComponent> DHCPComp = new ArrayList<JComponent>();
			ArrayList<JComponent> StaticComp = new ArrayList<JComponent>();

			// Both sets are added to the same builder. They are told apart only by the component
			// lists each method fills, which the hide rules below consume.
			createDHCPControl(DHCPComp, builder, bindingFactory);
			createStaticControl(StaticComp, builder, bindingFactory);

			// The current-value set is hidden when obtainIpInfo is CONFIGURED, and the configured
			// set is hidden when it is AUTO. For each of these two values, one of the two sets is
			// hidden.
			addHideRule("system.ipConfig.obtainIpInfo", LanIPType.CONFIGURED, DHCPComp.toArray(new JComponent[DHCPComp.size()]));
			addHideRule("system.ipConfig.obtainIpInfo", LanIPType.AUTO, StaticComp.toArray(new JComponent[StaticComp.size()]));
		}
		else {
			// No current-value fields and no hide rules are built here. The configured fields
			// still carry the disable rules from the constructor.
			createStaticControlNoHideRules(builder, bindingFactory);
		}

		// Add help border
		builder.addHelpBorder("ipconfiguration.system.title", "Help_IPCfg_SystemIP");

		return builder.getForm();
	}

	/**
	 * Builds the panel for obtaining IPs automatically.
	 * Use this in cases when you may have to hide the entire component.
	 */
	private void createDHCPControl(ArrayList<JComponent> components, MiGLayoutFormBuilder builder, BindingFactory bindingFactory) {
		// Every component returned by builder.add is collected, not only the bound field, so the
		// caller can hide each whole pair. Row n pairs box n's current IP with one platform value:
		// subnet mask, default gateway, preferred DNS, then alternate DNS.
		Binding binding;
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[0].beaconInfo.currentUnitIP");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "platform.currentSubnetMask");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[1].beaconInfo.currentUnitIP");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "platform.currentDefaultGateway");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[2].beaconInfo.currentUnitIP");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "platform.currentPreferredDNS");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[3].beaconInfo.currentUnitIP");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "platform.currentAlternateDNS");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
	}

	/**
	 * Builds the panel for obtaining IPs statically - ie, by hand.
	 * Use this in cases when you may have to hide the entire component.
	 */
	private void createStaticControl(ArrayList<JComponent> components, MiGLayoutFormBuilder builder, BindingFactory bindingFactory) {
		// Mirrors createDHCPControl with the configured properties, in the same row order. The two
		// sets therefore line up cell for cell when one replaces the other.
		Binding binding;
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[0].ipAddress");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.subnetMask");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[1].ipAddress");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.defaultGateway");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[2].ipAddress");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.preferredDNS");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[3].ipAddress");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.alternateDNS");
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
	}

	/**
	 * Build the static panel without any hide rules.
	 * Use this ONLY for non-system cases when you don't want to switch between
	 * static and dhcp.
	 */
	private void createStaticControlNoHideRules(MiGLayoutFormBuilder builder, BindingFactory bindingFactory) {
		// Same layout and order as createStaticControl. The components returned by builder.add are
		// discarded because nothing hides them.
		Binding binding;
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[0].ipAddress");
		builder.add(binding, "growx");
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.subnetMask");
		builder.add(binding, "growx");
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[1].ipAddress");
		builder.add(binding, "growx");
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.defaultGateway");
		builder.add(binding, "growx");
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[2].ipAddress");
		builder.add(binding, "growx");
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.preferredDNS");
		builder.add(binding, "growx");
		builder.row();
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[3].ipAddress");
		builder.add(binding, "growx");
		binding = bindingFactory.createBinding(IPAddressComponent.class, "system.ipConfig.alternateDNS");
		builder.add(binding, "growx");
	}

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);
	private CommunicationManager communicationManager;

	public CommunicationManager getCommunicationManager() {
		// A manager set through the setter is used as is. Otherwise the first call logs a warning,
		// fetches the bean named communicationManager from the running application's context, and
		// caches it for later calls.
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
		// Goes through getCommunicationManager, so calling this also triggers the context lookup
		// when no manager is set.
		return getCommunicationManager().getDataManager().getDb();
	}
}
