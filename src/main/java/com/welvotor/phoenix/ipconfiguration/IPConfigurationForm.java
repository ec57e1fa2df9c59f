/*
 * Builds the Swing editor for an IPConfiguration on a Spring Rich Client form model. It stacks
 * system, proxy, public IP and port-forwarding panels whose controls bind to the bean's properties
 * by path. The constructor fetches three commands from the active window's command manager and
 * registers a wanIpType listener before createFormControl uses those commands. The same FQDN
 * warning comes from two places: a check when the form control is built, and the listener when the
 * type changes from STATIC to DYNAMIC. Proxy changes go through a radio-button dialog listing the
 * units, and the result is written back through the form model.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.TestPortsCommand;
import com.welvotor.phoenix.commands.upnpStatus.UPnPStatusCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericWarningDialog;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.common.ui.binding.HyperlinkBinding;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class IPConfigurationForm extends AbstractPhoenixForm {
	/**
	 * Lets the user pick one unit as proxy, with one radio button per box entry. Each button is
	 * labelled by a message lookup on the unit ID and carries that ID as its action command, and
	 * buttons for inactive units are disabled. selectedUnit starts as the current proxy and
	 * changes only in onFinish.
	 */
	private static class ChangeProxyDialog extends ApplicationDialog {
		private final UnitIPInformation[] box;

		private ButtonGroup btnGroup;

		private String selectedUnit;

		public ChangeProxyDialog(String proxy, UnitIPInformation[] box) {
			selectedUnit = proxy;
			this.box = box;
			setPreferredSize(new Dimension(300, 200));
		}

		@Override
		protected JComponent createDialogContentPane() {
			JPanel surround = getComponentFactory().createPanel();
			surround.setOpaque(false);
			surround.setLayout(new BorderLayout());
			JPanel panel = getComponentFactory().createPanel();
			panel.setOpaque(false);
			MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("ins 10, wrap 1");
			btnGroup = new ButtonGroup();
			for (int ix = 0; ix < box.length; ix++) {
				String label = getMessage(box[ix].getUnitID());
				JRadioButton unitBtn = new JRadioButton(label);
				unitBtn.setOpaque(false);
				unitBtn.setActionCommand(box[ix].getUnitID());
				// Preselects the button whose unit ID equals the current proxy. The ButtonGroup
				// keeps at most one button selected.
				unitBtn.setSelected(box[ix].getUnitID().equals(selectedUnit));
				layoutBuilder.add(unitBtn, "w 80lp!");
				unitBtn.setEnabled(box[ix].isActive());
				btnGroup.add(unitBtn);
				layoutBuilder.row();
			}
			layoutBuilder.addHelpBorder("SET_PROXY_TITLE", "Help_IPCfg_TSProxy");
			panel = layoutBuilder.getPanel();
			surround.add(panel, BorderLayout.CENTER);
			return surround;
		}

		@Override
		protected boolean onFinish() {
			// getSelection is null if no button is selected, for example when the current proxy
			// matches no unit; the selected unit then stays what it was.
			if (btnGroup.getSelection() != null) {
				selectedUnit = btnGroup.getSelection().getActionCommand();
			}
			return true;
		}

		String getSelectedUnit() {
			return selectedUnit;
		}
	}

	private final JButton defaultsButton;

	private final TestPortsCommand testPortsCommand;

	private final UPnPStatusCommand uPnPStatusCommand;

	private final ManualUPnPStatusCommand manualUPnPStatusCommand;

	/**
	 * Reads the form object on each click, so the choice between the automatic and manual UPnP
	 * commands follows the UPnP status at that moment.
	 */
	private final ActionListener upnpActionListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			IPConfiguration ipConfiguration = (IPConfiguration) getFormObject();
			if (ipConfiguration.isAutomatic()) {
				uPnPStatusCommand.execute();
			} else {
				manualUPnPStatusCommand.execute();
			}
		}
	};

	public IPConfigurationForm(Object formObject, String formId) {
		super(FormModelHelper.createFormModel(formObject, formId));
		// The casts expect the command manager to hold these IDs with these types; any other type
		// throws ClassCastException here.
		testPortsCommand = (TestPortsCommand) getActiveWindow().getCommandManager().getCommand("testPortsCommand");
		uPnPStatusCommand = (UPnPStatusCommand) getActiveWindow().getCommandManager().getCommand("upnpStatusCommand");
		uPnPStatusCommand.setShowSupplementalText(true);
		manualUPnPStatusCommand = (ManualUPnPStatusCommand) getActiveWindow().getCommandManager().getCommand(
				"manualUPnPStatusCommand");
		defaultsButton = new JButton(getMessage("ipconfiguration.defaultButton.label"));
		// Warns only on a change from STATIC to DYNAMIC while tsLocationIsRegistrar is true and
		// wanIpFQDN is null or empty. Other changes stay silent. invokeLater shows the dialog
		// after this change event has been handled.
		getFormModel().getValueModel("wanIpType").addValueChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String fqdn = (String) getValue("wanIpFQDN");
                if (IPType.DYNAMIC.equals(evt.getNewValue())
						&& IPType.STATIC.equals(evt.getOldValue())
						&& Boolean.TRUE.equals(getValue("tsLocationIsRegistrar"))
						&& (fqdn == null || "".equals(fqdn))) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							new GenericWarningDialog("FQDN_ERROR_TEXT", 350).showDialog();
						}
					});
				}
			}
		});
	}

	/**
	 * Adds the panels top to bottom in one column (wrap 1), and each panel grows to the form
	 * width.
	 */
	protected JComponent createFormControl() {
		JPanel form = getComponentFactory().createPanel();
		form.setLayout(new MigLayout("insets 10 10 10 10, wrap 1"));
		form.add(createSystemPanel(), "growx");
		form.add(createProxyPanel(), "growx");
		form.add(createPublicIPPanel(), "growx");
		form.add(createPortForwardingPanel(), "growx");
		// extra vertical space below the last panel
		form.add(Box.createVerticalStrut(50));
		// Repeats the FQDN warning for a configuration that is already DYNAMIC when the form is
		// built, since no change event fires for that case. This check reads the form object, not
		// the form model values.
		IPConfiguration ipConfiguration = (IPConfiguration) getFormObject();
        if(IPType.DYNAMIC.equals(ipConfiguration.getWanIpType())
				&& ipConfiguration.isTsLocationIsRegistrar()
				&& (null == ipConfiguration.getWanIpFQDN() || ipConfiguration.getWanIpFQDN().length() == 0)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					new GenericWarningDialog("FQDN_ERROR_TEXT", 350).showDialog();
				}
			});
		}
		return form;
	}

	/**
	 * Lays out a three-column grid with a 60-unit gap before the last column. The first row holds
	 * the gateway display label and the test label, which spans two rows. The next row holds the
	 * default gateway link, and the last holds the forwarding link and the firewall button.
	 */
	private JComponent createPortForwardingPanel() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10", "[][]60[]");
		Binding binding = new PropertiesLabelBinding(getFormModel(), "gatewayDisplay");
		formBuilder.add(binding);
		formBuilder.add(getComponentFactory().createLabel("ipconfiguration.forwarding.test.label"), "top, spany 2");
		formBuilder.row();
		binding = new HyperlinkBinding(getFormModel(), "defaultGatewayToString");
		formBuilder.add(binding);
		formBuilder.row();
		// The link text comes from getForwardingLinkKey, and a click runs upnpActionListener.
		binding = new HyperlinkBinding(getFormModel(), "forwardingLinkKey", "FIELD_VALUE",
				upnpActionListener);
		formBuilder.add(binding);
		// Created from testPortsCommand, so a click runs that command. Its text is replaced with
		// the firewall message.
		AbstractButton firewallButton = testPortsCommand.createButton();
		firewallButton.setText(getMessage("CheckFirewall_Button"));
		firewallButton.setOpaque(false);
		formBuilder.add(firewallButton);
		formBuilder.addHelpBorder("ipconfiguration.portForwarding.title", "Help_IPCfg_RouterPortFwd");
		return formBuilder.getForm();
	}

	/**
	 * Shows the proxy unit as a label beside a Change button. The value changes only through
	 * proxyChangeClick.
	 */
	private JComponent createProxyPanel() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "insets 10 10 10 10");
		formBuilder.add(getComponentFactory().createLabel("IP_ProxyUnit"), "align right");
		Binding binding = new PropertiesLabelBinding(getFormModel(), "proxy");
		formBuilder.add(binding.getControl(), "w 40lp");
		JButton proxyChange = new JButton(getMessage("Button_Change_Proxy"));
		proxyChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				proxyChangeClick(evt);
			}
		});
		proxyChange.setOpaque(false);
		// skip 1 leaves one grid cell empty before the button.
		formBuilder.add(proxyChange, "skip 1, w 120lp");
		JComponent proxyPanel = formBuilder.getForm();
		FormHelper.addHelpBorder(proxyPanel, "ipconfiguration.proxy.title", "Help_IPCfg_TSProxy");
		return proxyPanel;
	}

	private JComponent createPublicIPPanel() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		formBuilder.add(componentFactory.createLabel("IP_TypeOfPublicWan"), "right");
		JComboBox ipType = new JComboBox(IPType.values());
		Binding binding = bindingFactory.bindControl(ipType, "wanIpType");
		// Uses the control returned by the binding, then sets its renderer and turns off editing.
		ipType = (JComboBox) binding.getControl();
		ipType.setRenderer(new PropertiesListRenderer());
		ipType.setEditable(false);
		formBuilder.add(ipType);
		formBuilder.row();
		formBuilder.add(componentFactory.createLabel("IP_WanIpAddr"), "right");
		formBuilder.addSingle(new IPAddressBinding(getFormModel(), "wanIPAddress"), "growx");
		formBuilder.row();
		formBuilder.add(componentFactory.createLabel("IP_WanAddrChecker"), "right");
		formBuilder.addSingle("wanIpChecker");
		defaultsButton.setOpaque(false);
		defaultsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Writes through the value model, so the change goes through the form model rather
				// than straight into the bean.
				getFormModel().getValueModel("wanIpChecker").setValue(IPConfiguration.DEFAULT_CHECKER);
			}
		});
		// Set from the current type first, because the listener below reacts only to later
		// changes. The button is enabled only for DYNAMIC, in line with the bean's disable rule
		// that ties wanIpChecker to STATIC.
		defaultsButton.setEnabled(IPType.DYNAMIC.equals(getFormModel().getValueModel("wanIpType").getValue()));
		getFormModel().getValueModel("wanIpType").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
                defaultsButton.setEnabled(IPType.DYNAMIC.equals(evt.getNewValue()));
			}
		});
		formBuilder.add(defaultsButton, "skip");
		formBuilder.row();
		formBuilder.add(componentFactory.createLabel("IP_Fqdn"), "right");
		formBuilder.addSingle("wanIpFQDN");
		JComponent ipPanel = formBuilder.getForm();
		FormHelper.addHelpBorder(ipPanel, "ipconfiguration.publicIP.title", "Help_IPCfg_WANIP");
		return ipPanel;
	}

	/**
	 * Puts the AUTO/CONFIGURED combo, bound to obtainIpInfo, on top. Four rows follow, each
	 * pairing one unit address with a mask, gateway or DNS field. The bean's disable rules tie all
	 * these address fields to obtainIpInfo being AUTO.
	 */
	private JComponent createSystemPanel() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10", "[][]20[][]");
		MiGLayoutBuilder layoutBuilder = formBuilder.getLayoutBuilder();
		String[] ipConfigModes = { "AUTO", "CONFIGURED" };
		JComboBox modeCombo = new JComboBox(ipConfigModes);
		modeCombo.setRenderer(new PropertiesListRenderer());
		Binding binding = bindingFactory.bindControl(modeCombo, "obtainIpInfo");
		modeCombo = (JComboBox) binding.getControl();
		modeCombo.setEditable(false);
		formBuilder.add(modeCombo, "left, spanx");
		layoutBuilder.row();
		formBuilder.add(new IPAddressBinding(getFormModel(), "box[0].ipAddress"), "growx");
		formBuilder.add(new IPAddressBinding(getFormModel(), "subnetMask"), "growx");
		layoutBuilder.row();
		formBuilder.add(new IPAddressBinding(getFormModel(), "box[1].ipAddress"), "growx");
		formBuilder.add(new IPAddressBinding(getFormModel(), "defaultGateway"), "growx");
		layoutBuilder.row();
		formBuilder.add(new IPAddressBinding(getFormModel(), "box[2].ipAddress"), "growx");
		formBuilder.add(new IPAddressBinding(getFormModel(), "preferredDNS"), "growx");
		layoutBuilder.row();
		formBuilder.add(new IPAddressBinding(getFormModel(), "box[3].ipAddress"), "growx");
		formBuilder.add(new IPAddressBinding(getFormModel(), "alternateDNS"), "growx");
		layoutBuilder.row();
		layoutBuilder.addHelpBorder("ipconfiguration.system.title", "Help_IPCfg_SystemIP");
		return formBuilder.getForm();
	}

	/**
	 * Reads proxy and box from the form model, shows the dialog, then reads its selection once
	 * showDialog returns. If onFinish did not run, the result is still the existing proxy, and the
	 * early return skips the write.
	 */
	private void proxyChangeClick(final ActionEvent evt) {
		String existingProxy = (String) getFormModel().getValueModel("proxy").getValue();
		UnitIPInformation[] box = (UnitIPInformation[]) getFormModel().getValueModel("box").getValue();
		ChangeProxyDialog changeProxyDialog = new ChangeProxyDialog(existingProxy, box);
		String title = getMessage("IP_ProxyDialog_title");
		changeProxyDialog.setTitle(title);
		changeProxyDialog.showDialog();
		String result = changeProxyDialog.getSelectedUnit();
        // Writing back an unchanged value is skipped so the form is not marked dirty.
        if(Objects.equals(existingProxy, result)) {
           return;
        }
		getFormModel().getValueModel("proxy").setValue(result);
	}
}
