/*
 * Builds the IP configuration form over a shared form model whose property paths reach four boxes,
 * the platform's current values and the system IP settings. The constructor registers validation
 * constraints and disable rules, and createFormControl lays out the matching controls. Both read
 * boxWithE1T1, which is set first, so PRI address parts appear only when the database reports an
 * E1/T1 box. In system mode the form shows current values and configured values as two field sets
 * switched by hide rules on system.ipConfig.obtainIpInfo; otherwise only the configured fields
 * appear.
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
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Form for the system IP configuration: box addresses, subnet mask, gateway, DNS and the optional PRI (E1/T1) address.
 */
public class IPConfigForm extends PhoenixForm {

	// property path prefix of the box carrying the E1/T1 card, null if there is none
	private String boxWithE1T1 = null;

	/**
	 * constructor
	 * 
	 * @param formModel
	 */
	public IPConfigForm(FormModel formModel) {

		super(formModel);

		// getDb() goes through getCommunicationManager(), so unless a manager is already set, this
		// call looks it up in the application context, which must therefore be running before the
		// form is constructed.
		if (getDb().getE1T1Box() != null) {
			// Box ids are one-based while the property path index is zero-based, so a box id of 2
			// gives the prefix "box[1]"; every PRI property path below is built from this prefix.
			boxWithE1T1 = "box[" + String.valueOf(getDb().getE1T1Box().getBoxId() - 1) + "]";
		}

		// apply all necessary validation constraints
		this.addValidation(new SubnetMaskConstraint("system.ipConfig.subnetMask"));
		this.addValidation(new IPAddressConstraint("system.ipConfig.alternateDNS", false));
		this.addValidation(new IPAddressConstraint("system.ipConfig.preferredDNS", false));
		this.addValidation(new IPAddressConstraint("system.ipConfig.defaultGateway"));

		// These rules cover the current-value fields, which createFormControl lays out only under
		// the same isSystem() check.
		if (getCommunicationManager().isSystem()) {
			// disable the current unit addresses of inactive boxes
			this.addDisableRule("box[0].beaconInfo.currentUnitIP", "box[0].active", Boolean.valueOf(false));
			this.addDisableRule("box[1].beaconInfo.currentUnitIP", "box[1].active", Boolean.valueOf(false));
			this.addDisableRule("box[2].beaconInfo.currentUnitIP", "box[2].active", Boolean.valueOf(false));
			this.addDisableRule("box[3].beaconInfo.currentUnitIP", "box[3].active", Boolean.valueOf(false));
			// Each current unit address also gets a rule tied to obtainIpInfo being AUTO, so it is
			// governed both by its box's active flag and by the address mode.
			this.addDisableRule("box[0].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			this.addDisableRule("box[1].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			this.addDisableRule("box[2].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			this.addDisableRule("box[3].beaconInfo.currentUnitIP", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			// disable rule for other controls (we don't want these editable but do
			// want them shown)
			this.addDisableRule("platform.currentPreferredDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			this.addDisableRule("platform.currentAlternateDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			this.addDisableRule("platform.currentSubnetMask", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			this.addDisableRule("platform.currentDefaultGateway", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			// Added only when an E1/T1 box exists, since string concatenation with a null prefix
			// would produce a path starting with "null".
			if (boxWithE1T1 != null) {
				this.addDisableRule(boxWithE1T1 + ".currentE1T1IPAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
			}
		}
		// This rule sits outside the system check because the configured PRI field is laid out in
		// both modes.
		if (boxWithE1T1 != null) {
			this.addDisableRule(boxWithE1T1 + ".e1t1IPAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		}

		// Address validation is registered for all four boxes, whether or not a box is active.
		this.addValidation(new BoxIPAddressConstraint("box[0].ipAddress"));
		this.addValidation(new BoxIPAddressConstraint("box[1].ipAddress"));
		this.addValidation(new BoxIPAddressConstraint("box[2].ipAddress"));
		this.addValidation(new BoxIPAddressConstraint("box[3].ipAddress"));

		if (boxWithE1T1 != null) {
			this.addValidation(new BoxIPAddressConstraint(boxWithE1T1 + ".e1t1IPAddress"));
		}

		// Configured box addresses follow the same two-rule pattern as the current addresses: one
		// on the box's active flag and one on obtainIpInfo set to AUTO, in both modes.
		this.addDisableRule("box[0].ipAddress", "box[0].active", Boolean.valueOf(false));
		this.addDisableRule("box[1].ipAddress", "box[1].active", Boolean.valueOf(false));
		this.addDisableRule("box[2].ipAddress", "box[2].active", Boolean.valueOf(false));
		this.addDisableRule("box[3].ipAddress", "box[3].active", Boolean.valueOf(false));

		this.addDisableRule("box[0].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		this.addDisableRule("box[1].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		this.addDisableRule("box[2].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		this.addDisableRule("box[3].ipAddress", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);

		// In system mode these fields are also hidden under AUTO by the hide rules in
		// createFormControl; outside system mode they stay visible and this rule alone stops
		// editing.
		this.addDisableRule("system.ipConfig.preferredDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		this.addDisableRule("system.ipConfig.alternateDNS", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);

		this.addDisableRule("system.ipConfig.subnetMask", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);
		this.addDisableRule("system.ipConfig.defaultGateway", "system.ipConfig.obtainIpInfo", LanIPType.AUTO);

	}

	@Override
	protected JComponent createFormControl() {

		BindingFactory bindingFactory = getBindingFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "hidemode 3, ins 10, gapy 10", "[][]20[][]");
		Binding binding;

		// The address-mode selector gets its own first row spanning all columns; every hide and
		// disable rule in this form keys on this property.
		builder.addSingle(binding = bindingFactory.createBinding("system.ipConfig.obtainIpInfo"), "left, spanx");
		builder.row();

		if (getCommunicationManager().isSystem()) {
			// The current and configured field sets are laid out one after the other in the same
			// builder, and the components each add call returns are collected so one hide rule can
			// switch a whole set.
			ArrayList<JComponent> DHCPComp = new ArrayList<JComponent>(); // list of components affected by hiderule
			ArrayList<JComponent> StaticComp = new ArrayList<JComponent>();
			ArrayList<JComponent> priDHCPComp = new ArrayList<JComponent>(); // list of components affected by hiderule
			ArrayList<JComponent> priStaticComp = new ArrayList<JComponent>();

			createDHCPControl(DHCPComp, builder, bindingFactory);
			createStaticControl(StaticComp, builder, bindingFactory);

			// hide rules for each objects list of components
			addHideRule("system.ipConfig.obtainIpInfo",
													LanIPType.CONFIGURED,
													DHCPComp.toArray(new JComponent[DHCPComp.size()]));
			// Current values are hidden under CONFIGURED and configured fields under AUTO, so AUTO
			// leaves only the current set visible and CONFIGURED only the configured set.
			addHideRule("system.ipConfig.obtainIpInfo",
													LanIPType.AUTO,
													StaticComp.toArray(new JComponent[StaticComp.size()]));

			if (boxWithE1T1 != null) {

				// Each PRI panel takes one spanning cell; its list also receives the panel itself,
				// so hiding removes the panel with its title border, not just the label and field.
				builder.add(createDHCPPRIaddressControl(priDHCPComp, bindingFactory), "spanx");
				builder.add(createStaticPRIaddressControl(priStaticComp, bindingFactory), "spanx");

				addHideRule("system.ipConfig.obtainIpInfo",
														LanIPType.CONFIGURED,
														priDHCPComp.toArray(new JComponent[priDHCPComp.size()]));
				addHideRule("system.ipConfig.obtainIpInfo",
														LanIPType.AUTO,
														priStaticComp.toArray(new JComponent[priStaticComp.size()]));
			}

		} else {

			// Only configured fields are built here, with no hide rules, so switching to AUTO
			// leaves them visible and relies on the constructor's disable rules; the following
			// row() is needed because this method does not end its last row.
			createStaticControlNoHideRules(builder, bindingFactory);
			builder.row();
			if (boxWithE1T1 != null) {
				builder.add(createPRIaddressControlNoHideRules(bindingFactory), "spanx");
			}
		}

		// The help border is applied after all rows are added, so it wraps the whole form.
		builder.addHelpBorder("ipconfiguration.system.title", "Help_IPCfg_SystemIP");
		return builder.getForm();
	}

	/**
	 * Lays out four rows of two columns, each a box's current unit address (boxes 0 to 3) beside
	 * one current platform value: subnet mask, gateway, preferred DNS, alternate DNS. Every
	 * returned component goes into components for the caller's hide rule, and the final row()
	 * makes later content start on a fresh row.
	 */
	private void createDHCPControl(ArrayList<JComponent> components, MiGLayoutFormBuilder builder, BindingFactory bindingFactory) {

		Binding binding;

		// ip
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[0].beaconInfo.currentUnitIP"); // master first row
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		// subnet mask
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

		builder.row();
	}

	/**
	 * Mirrors createDHCPControl row for row with configured box addresses and system settings, so
	 * both sets occupy matching grid positions and only one is visible at a time.
	 */
	private void createStaticControl(ArrayList<JComponent> components, MiGLayoutFormBuilder builder, BindingFactory bindingFactory) {

		Binding binding;

		// ip
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[0].ipAddress"); // master first row
		components.addAll(Arrays.asList(builder.add(binding, "growx")));
		// subnet mask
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

		builder.row();
	}

	/**
	 * Builds a separate titled panel with an info label over the current PRI address and adds the
	 * label, the field and the panel to components; boxWithE1T1 must be non-null here.
	 */
	private JComponent createDHCPPRIaddressControl(ArrayList<JComponent> components, BindingFactory bindingFactory) {

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");
		Binding binding;

		JLabel label = this.getComponentFactory().createLabel(this.getMessage("PRIAddress.info.label"));
		builder.add(label, "growx");

		components.add(label);

		builder.row();

		binding = getBindingFactory().createBinding(IPAddressComponent.class, boxWithE1T1 + ".currentE1T1IPAddress");
		components.addAll(Arrays.asList(new JComponent[] { builder.addSingle(binding, "growx") }));

		builder.addTitleBorder("PRIAddress_title");
		components.addAll(Arrays.asList(new JPanel[] { builder.getForm() }));
		return builder.getForm();
	}

	/**
	 * Same layout as createDHCPPRIaddressControl but bound to the configured e1t1IPAddress, which
	 * the constructor validates and disables under AUTO.
	 */
	private JComponent createStaticPRIaddressControl(ArrayList<JComponent> components, BindingFactory bindingFactory) {

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");
		Binding binding;

		JLabel label = this.getComponentFactory().createLabel(this.getMessage("PRIAddress.info.label"));
		builder.add(label, "growx");

		components.add(label);

		builder.row();

		binding = getBindingFactory().createBinding(IPAddressComponent.class, boxWithE1T1 + ".e1t1IPAddress");
		components.addAll(Arrays.asList(new JComponent[] { builder.addSingle(binding) }));

		builder.addTitleBorder("PRIAddress_title");
		components.addAll(Arrays.asList(new JPanel[] { builder.getForm() }));
		return builder.getForm();
	}

	/**
	 * Non-system variant with the same label and configured PRI field, but nothing is collected
	 * for hide rules and the panel gets a help border instead of a title border.
	 */
	private JComponent createPRIaddressControlNoHideRules(BindingFactory bindingFactory) {

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10, fill");
		Binding binding;

		JLabel label = this.getComponentFactory().createLabel(this.getMessage("PRIAddress.info.label"));
		builder.add(label, "growx");

		builder.row();

		binding = getBindingFactory().createBinding(IPAddressComponent.class, boxWithE1T1 + ".e1t1IPAddress");
		builder.addSingle(binding);

		builder.addHelpBorder("PRIAddress_title", "Help_PRIAddress");

		return builder.getForm();
	}

	/**
	 * Same four rows as createStaticControl without collecting components; it does not call row()
	 * after the last pair, so the caller must.
	 */
	private void createStaticControlNoHideRules(MiGLayoutFormBuilder builder, BindingFactory bindingFactory) {

		Binding binding;

		// ip
		binding = bindingFactory.createBinding(IPAddressComponent.class, "box[0].ipAddress"); // master first row
		builder.add(binding, "growx");
		// subnet mask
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

	protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private CommunicationManager communicationManager;

	/**
	 * Returns the injected manager, or when none is set fetches the "communicationManager" bean
	 * from the running application context, logs a warning and caches it for later calls.
	 */
	public CommunicationManager getCommunicationManager() {
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	/**
	 * Setting a manager before the first getter call skips the context lookup; setting it after
	 * construction replaces it only for later calls, since boxWithE1T1 was already decided.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	/**
	 * Nothing is cached here: each call asks the manager's data manager for its current database.
	 */
	public ConfigurationDb getDb() {
		return getCommunicationManager().getDataManager().getDb();
	}

}
