/*
 * Edits the TS service provider entry through a child page form model over spDetail, pulling
 * several voIPSys values and liveSystem in from the parent model. It adds dial-number validation,
 * an input limit, fixed disable rules, and an IsRegistrarListener that rewrites the proxy whenever
 * the registrar flag changes. createFormControl stacks three panels: profile, registration and
 * authentication.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.data.Constants;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.VoIPAuthentication;
import com.welvotor.model.WanIpType;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberRangeConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;

public class TSServiceProviderForm extends PhoenixForm {

	/**
	 * Reacts to changes of the registrar flag by filling or restoring the proxy. The work is
	 * deferred with SwingUtilities.invokeLater, so run executes later on the event thread, after
	 * the current change has finished dispatching.
	 */
	private static class IsRegistrarListener implements PropertyChangeListener, Runnable {
		private final ApplicationDialog noFQDNDialog;
		private final ValueModel isRegistrarVM;
		private final ValueModel wanTypeVM;
		private final ValueModel wanFQDNVM;
		private final ValueModel wanIPVM;
		private final ValueModel proxyVM;

		public IsRegistrarListener(FormModel masterFM, FormModel detailFM) {
			isRegistrarVM = masterFM.getValueModel("voIPSys.tsLocationIsRegistrar");
			wanTypeVM = masterFM.getValueModel("system.ipConfig.wanIpType");
			wanFQDNVM = masterFM.getValueModel("system.ipConfig.wanIpFQDN");
			wanIPVM = masterFM.getValueModel("system.ipConfig.wanIPAddress");
			proxyVM = detailFM.getValueModel("proxy");
			// One dialog instance is created up front and reused each time the FQDN is found
			// empty.
			noFQDNDialog = new NoFQDNDialog(masterFM);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			SwingUtilities.invokeLater(this);
		}

		@Override
		public void run() {
			boolean localIsRegistrar = Boolean.TRUE.equals(isRegistrarVM.getValue());
			if (localIsRegistrar) {
				// With a dynamic WAN address the proxy is set to the WAN FQDN; any other WAN type
				// uses the WAN IP address.
				if (WanIpType.DYNAMIC == wanTypeVM.getValue()) {
					// An empty FQDN shows the dialog first, and the proxy is then set to that
					// empty value just the same.
					if("".equals(wanFQDNVM.getValue())) {
						AWTEventThreadHelper.showDialog(noFQDNDialog);
					}
					proxyVM.setValue(wanFQDNVM.getValue());
				}
				else {
					Object ipAddress = wanIPVM.getValue();
					proxyVM.setValue(ipAddress);
				}
			}
			else {
				// When the flag is cleared, the proxy is reverted through PhoenixFormHelper
				// instead of keeping a WAN address written earlier.
				PhoenixFormHelper.revertValueModel(proxyVM);
			}
		}
	}

	public TSServiceProviderForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, "spDetail"));
		FormModel parentFormModel = PhoenixFormHelper.getParentFormModel(formModel);
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "voIPSys.baseDialNumber");
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "voIPSys.tsLocationIsRegistrar");
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "voIPSys.tsRegistrarAuthentication");
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "voIPSys.tsRegistrarUsername");
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "voIPSys.tsRegistrarPassword");
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "liveSystem");
		// The listener reads WAN settings from the parent model and writes proxy in this form's
		// model, and it listens to the registrar flag as registered in this form's model.
		PropertyChangeListener listener = new IsRegistrarListener(parentFormModel, getFormModel());
		getFormModel().getValueModel("voIPSys.tsLocationIsRegistrar").addValueChangeListener(listener);
		addValidation(new DialPlanNumberConstraint("voIPSys.baseDialNumber", DialPlanNumberType.VOIP));
		// Base dial numbers must be valid VoIP dial-plan numbers and pass the unique-range check,
		// which is given Constants.MAX_VOIP_LOCATION.
		addValidation(new UniqueDialPlanNumberRangeConstraint("voIPSys.baseDialNumber", DialPlanNumberType.VOIP,
				Constants.MAX_VOIP_LOCATION));
		// Input is limited to numbers from 0 to 99999.
		addComponentFilter("voIPSys.baseDialNumber", new LimitedValueNumberTextComponentFilter(0, 99999));
		// The active field is disabled through its metadata, so this entry cannot be toggled from
		// this form.
		getFormModel().getFieldMetadata("active").setEnabled(false);
		// Proxy is disabled while the registrar flag is true, because the listener then fills it
		// from the WAN settings.
		addDisableRule("proxy", "voIPSys.tsLocationIsRegistrar", true);
		// Username and password are disabled only while authentication is AUTH_NONE.
		addDisableRule("voIPSys.tsRegistrarUsername", "voIPSys.tsRegistrarAuthentication", VoIPAuthentication.AUTH_NONE);
		addDisableRule("voIPSys.tsRegistrarPassword", "voIPSys.tsRegistrarAuthentication", VoIPAuthentication.AUTH_NONE);
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill, flowy, gapy 10");
		builder.add(createTSProfilePanel(), "grow");
		builder.add(createTSRegistrationPanel(), "grow");
		builder.add(createAuthenticationPanel(), "grow");
		return builder.getPanel();
	}

	private JComponent createTSProfilePanel() {
		CommandConfigurer commandConfigurer = getCommandConfigurer();
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		((JTextComponent) (builder.add("providerName")[1])).setEditable(false);
		builder.row();
		builder.add("voIPSys.baseDialNumber");
		builder.add(componentFactory.createLabel("voIPSys.baseDialNumber.label2"));
		builder.row();
		builder.add("disableWanIpAddrSubstitution");
		builder.row();

		ActionCommand editCodecsCmd = new EditCodecsCommand(getFormModel());
		commandConfigurer.configure(editCodecsCmd);
		builder.add(editCodecsCmd.createButton(), "wmin button");

		builder.addCheckedBorder("active", "Help_VOIPCfg_TSProfile");

		return builder.getForm();
	}

	private JComponent createTSRegistrationPanel() {
		CommandManager commandManager = getActiveWindow().getCommandManager();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		builder.add("voIPSys.tsLocationIsRegistrar");
		builder.row();
		builder.add("proxy");
		builder.row();
		ActionCommand viewRegistrarCmd = (ActionCommand) commandManager.getCommand("viewRegistrarEntriesCommand");
		AbstractButton btn = viewRegistrarCmd.createButton();
		// The registrar entries button needs both the registrar flag and a live system; the
		// registration entries button below has no disable rule.
		addDisableRule("voIPSys.tsLocationIsRegistrar", false, btn);
		addDisableRule("liveSystem", false, btn);
		builder.add(btn, "wmin button, spanx, split 2");
		ActionCommand viewRegistrationCmd = (ActionCommand) commandManager.getCommand("viewRegistrationEntriesCommand");
		builder.add(viewRegistrationCmd.createButton(), "wmin button");

		builder.addHelpBorder("voipconfig.registrationDetail.title", "Help_VOIPCfg_Reg");

		return builder.getForm();
	}

	private JComponent createAuthenticationPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		builder.add("voIPSys.tsRegistrarAuthentication");

		builder.row();
		builder.add("voIPSys.tsRegistrarUsername");
		builder.row();
		builder.add("voIPSys.tsRegistrarPassword");
		builder.addHelpBorder("voipconfig.authentication.title", "Help_VOIPCfg_Auth");
		return builder.getForm();
	}
}
