/*
 * Builds a network diagnostics view from a SystemDiagnostics form model as four titled panels: LAN
 * addressing, WAN address, router and port forwarding, and port settings. Most values are label
 * bindings on ipConfiguration or port properties. The inner classes rewrite empty text or booleans
 * before display. The router panel looks up commands by id on the active window's command manager,
 * both when it is built and when its link is clicked. The ports panel builds a blocked-IP help URL
 * from the HTTP address and port once, at build time.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.commands.troubleshootingMenu.testPorts.TestPortsCommand;
import com.welvotor.phoenix.commands.upnpStatus.UPnPStatusCommand;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.HTMLWindowDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.binding.HyperlinkBinding;
import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.ipconfiguration.ManualUPnPStatusCommand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class NetworkInfoForm extends AbstractPhoenixForm {

   public NetworkInfoForm(SystemDiagnostics formObject) {
      super(FormModelHelper.createFormModel(formObject, "NetworkInfoForm"));
   }

   @Override
   protected JComponent createFormControl() {
      final BindingFactory bindingFactory = getBindingFactory();
      // Each sub-panel spans the full row and grows, stacked in the order LAN, WAN, router, ports.
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");

      builder.add(getLANInfoComponent(), "spanx, grow");
      builder.row();

      builder.add(getWANInfoComponent(), "spanx, grow");
      builder.row();

      builder.add(getRouterInfoComponent(), "spanx, grow");
      builder.row();

      builder.add(getPortsInfoComponent(), "spanx, grow");
      
      return builder.getForm();
   }

   private JComponent getLANInfoComponent() {
      final BindingFactory bindingFactory = getBindingFactory();
      // The column spec keeps the first column at its natural size and lets the second take the
      // extra width.
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx", "[][grow]");

      Binding binding;

      // In MiGLayout, split 2 with flowy stacks two components vertically in one cell. The first
      // row holds the address-mode text, then the addresses of units 0 to 3.
      binding = new PropertiesLabelBinding(getFormModel(), "ipConfiguration.obtainIpInfo");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.box[0].ipAddress");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.box[1].ipAddress");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.box[2].ipAddress");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.box[3].ipAddress");
      builder.add(binding, "center, split 2, flowy", "center");

      builder.row();

      // skip 1 leaves the first column empty, so the mask, gateway and DNS values line up under
      // the unit address columns.
      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.subnetMask");
      builder.add(binding, "center, skip 1, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.defaultGateway");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.preferredDNS");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.createBinding(JLabel.class, "ipConfiguration.alternateDNS");
      builder.add(binding, "center, split 2, flowy", "center");

      builder.addTitleBorder("NetworkInfoForm.ipConfiguration.lan.title");

      return builder.getForm();
   }

   private JComponent getWANInfoComponent() {
      final BindingFactory bindingFactory = getBindingFactory();
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx");

      Binding binding;

      binding = new PropertiesLabelBinding(getFormModel(), "ipConfiguration.wanIpType");
      builder.add(binding, "center, split 2, flowy", "center");

      // The WAN address and host name use NotAvailableLabel, so an empty value shows a message
      // instead of a blank.
      binding = bindingFactory.bindControl(new NotAvailableLabel(), "ipConfiguration.wanIPAddress");
      builder.add(binding, "center, split 2, flowy", "center");

      binding = bindingFactory.bindControl(new NotAvailableLabel(), "ipConfiguration.wanIpFQDN");
      builder.add(binding, "center, split 2, flowy", "center");

      builder.addTitleBorder("NetworkInfoForm.ipConfiguration.wan.title");

      return builder.getForm();
   }

   private class NotAvailableLabel extends JLabel {

      private static final String NA_STRING = "NOT_AVAILABLE";

      @Override
      public void setText(String text) {
         // Null and the empty string are both replaced by the NOT_AVAILABLE message; any other
         // text is shown as given.
         if (text == null || "".equals(text)) {
            text = getMessage(NA_STRING);
         }
         super.setText(text);
      }

   }

   private JComponent getRouterInfoComponent() {
      final BindingFactory bindingFactory = getBindingFactory();
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx");

      Binding binding;

      binding = new PropertiesLabelBinding(getFormModel(), "ipConfiguration.gatewayDisplay");
      builder.add(binding, "center, split 2, flowy", "center");

      // Clicking the forwarding link runs upnpActionListener, which picks the UPnP status command
      // to run.
      binding = new HyperlinkBinding(getFormModel(), "ipConfiguration.forwardingLinkKey", "FIELD_VALUE",
            upnpActionListener);
      builder.add(binding, "center, split 2, flowy", "center");
      
      // The command is fetched by id and cast. It creates the button, so a click runs that
      // command; only the button text is changed here.
      TestPortsCommand testPortsCommand = (TestPortsCommand) getActiveWindow().getCommandManager().getCommand("testPortsCommand");
      AbstractButton firewallButton = testPortsCommand.createButton();
      firewallButton.setText(getMessage("CheckFirewall_Button"));
      builder.add(firewallButton, "wmin button, bottom, center");

      builder.addTitleBorder("NetworkInfoForm.ipConfiguration.router.title");

      return builder.getForm();
   }

   private final ActionListener upnpActionListener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
         // Only Boolean.TRUE takes the automatic path, and that command is told to show its
         // supplemental text before running. False or null runs the manual UPnP status command
         // instead.
         if (Boolean.TRUE.equals(getValue("ipConfiguration.automatic"))) {
            UPnPStatusCommand uPnPStatusCommand = (UPnPStatusCommand) getActiveWindow().getCommandManager().getCommand(
                  "upnpStatusCommand");
            uPnPStatusCommand.setShowSupplementalText(true);
            uPnPStatusCommand.execute();
         } else {
            ManualUPnPStatusCommand manualUPnPStatusCommand = (ManualUPnPStatusCommand) getActiveWindow()
                  .getCommandManager().getCommand("manualUPnPStatusCommand");
            manualUPnPStatusCommand.execute();
         }
      }
   };

   private JComponent getPortsInfoComponent() {
      final BindingFactory bindingFactory = getBindingFactory();
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fillx");

      Binding binding;

      // Three rows are built: SIP port, UPnP flag and blocked-IP link; then RTP port and SIP
      // optimization flag; then HTTP port.
      binding = bindingFactory.createBinding(JLabel.class, "sipSignalingPort");
      builder.add(binding);

      binding = new BooleanAsStringBinding(getFormModel(), "upnpEnabled");
      builder.add(binding);
      
      // The message is used as a MessageFormat pattern, with {0} for the HTTP address and {1} for
      // the port.
      final String key = getMessage("VoIPTroubleshootingForm.blockedIP.url");
      // The port is passed as a string because MessageFormat formats an Integer with grouping,
      // which could turn 8080 into 8,080. The URL is computed once, so later changes to the
      // address or port do not update the link.
      final String url = MessageFormat.format(key, getValue("httpIPAddress"), getValue("httpPort").toString());
      
      builder.add(new JHyperlink(getMessage("VoIPTroubleshootingForm.blockedIP.label"), new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            // Each click opens a new HTML window on the URL captured when the panel was built.
            new HTMLWindowDialog(url).showDialog();
         }
      }));


      builder.row();

      binding = bindingFactory.createBinding(JLabel.class, "startingRtpPort");
      builder.add(binding);

      binding = new BooleanAsStringBinding(getFormModel(), "sipOptimizationEnabled");
      builder.add(binding);

      builder.row();
      
      binding = bindingFactory.createBinding(JLabel.class, "httpPort");
      builder.add(binding);

      builder.addTitleBorder("NetworkInfoForm.ipConfiguration.ports.title");

      return builder.getForm();
   }

   private class BooleanAsStringBinding extends PropertiesLabelBinding {

      public BooleanAsStringBinding(FormModel formModel, String formPropertyPath) {
         super(formModel, formPropertyPath);
      }

      @Override
      protected void valueModelChanged(Object newValue) {
         // Only Boolean.TRUE maps to YES; false and null both map to NO. The resulting string then
         // goes through the parent binding's normal display path.
         newValue = Boolean.TRUE.equals(newValue) ? "YES" : "NO";
         super.valueModelChanged(newValue);
      }

   }
}
