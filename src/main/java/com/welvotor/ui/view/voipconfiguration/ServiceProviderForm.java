/*
 * Edits one VoIP service provider through a child page form model built over the spDetail property
 * of the given hierarchical model. Two extra value models sit on top of it. One is a Boolean ping
 * switch that reads and writes pingSupported, and the other is a selected-defaults entry that
 * follows providerName and also drives the signup link. The apply command commits the form and
 * copies the chosen defaults onto the provider object. Most fields and buttons are disabled while
 * active is false, and the registration panel also depends on the liveSystem value pulled in from
 * the parent model.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.model.VoIPPingType;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.serviceProviders.ServiceProviderInfo;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.factory.Constraints;

public class ServiceProviderForm extends PhoenixForm {
	private static final String PING_ENABLED_PROP = "PING_ENABLED";

	private static final String SELECTED_DEFAULTS_PROP = "SELECTED_DEFAULTS";

	/**
	 * Entries for the defaults combo: index 0 is null and stands for manual entry, followed by the
	 * known provider defaults.
	 */
	private final List<ServiceProviderInfo> defaults;

	/**
	 * Signup link shown beside the provider name; SelectedDefaultsValueModel sets its text, URL
	 * and visibility.
	 */
	private final JHyperlink defaultsLink = new JHyperlink("", "");

	private final ActionCommand applySelectedDefaults = new ActionCommand("Button_UpdateConfig") {
		@Override
		protected void doExecuteCommand() {
			ServiceProviderInfo defaults = (ServiceProviderInfo) ServiceProviderForm.this.getValue(SELECTED_DEFAULTS_PROP);
			if (defaults != null) {
				// Validation is off only while commit runs and is switched back on before the
				// defaults are applied to the committed provider object. With the manual (null)
				// entry selected, nothing happens.
				getFormModel().setValidating(false);
				commit();
				getFormModel().setValidating(true);
				VoIPServiceProvider sp = (VoIPServiceProvider) getFormObject();
				sp.applyValues(defaults);
			}

		}
	};

	public ServiceProviderForm(HierarchicalFormModel formModel) {
		super(FormModelHelper.createChildPageFormModel(formModel, "spDetail"));
		FormModel parentFormModel = PhoenixFormHelper.getParentFormModel(formModel);
		FormHelper.addValueModelFromFormModel(getFormModel(), parentFormModel, "liveSystem");
		defaults = new ArrayList<ServiceProviderInfo>();
		defaults.add(null);
		defaults.addAll(ServiceProviderInfo.getServiceProviderDefaults());
		FormHelper.addValueModelToFormModel(getFormModel(), PING_ENABLED_PROP,
				new PingEnabledValueModel(getFormModel()), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), SELECTED_DEFAULTS_PROP,
				new SelectedDefaultsValueModel(getFormModel()));
		Constraints c = Constraints.instance();
		// Proxy becomes required only when serviceProviderId is 1 or more; for example, an id of 0
		// leaves it optional.
		addValidation(new IfThenConstraint(c.gte("serviceProviderId", Integer.valueOf(1)), new NotEmptyConstraint("proxy")));
		addDisableRule("providerName", "active", false);
		addDisableRule("proxy", "active", false);
		addDisableRule("outBoundProxy", "active", false);
		addDisableRule("realm", "active", false);
		addDisableRule("registrar", "active", false);
		addDisableRule("disableWanIpAddrSubstitution", "active", false);
		addDisableRule("reservedLines", "active", false);
		addDisableRule("authenticationUserNameRegistrationEnabled", "active", false);
		// The two virtual properties follow the same rule as the real fields, so the ping switch
		// and the defaults combo are disabled while active is false.
		addDisableRule(PING_ENABLED_PROP, "active", false);
		addDisableRule(SELECTED_DEFAULTS_PROP, "active", false);
		DisableWarningListener.initialize(getFormModel(), "active", "DISABLE_SP_TITLE", "SP_DISABLE_TEXT", "SP_DISABLE_TEXT2");
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill, flowy, gapy 10");
		builder.add(createSPProfilePanel(), "grow");
		builder.add(createSPRegistrationPanel(),"grow");
		return builder.getPanel();
	}

	private JComponent createSPProfilePanel() {
		BindingFactory bindingFactory = getBindingFactory();
		CommandConfigurer commandConfigurer = getCommandConfigurer();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(getComponentFactory().createLabel("TelephoneLines_ServiceProvider"), "right");

		Map<String, Object> context = new HashMap<String, Object>();
		// The combo lists the defaults, so its first entry is the null manual choice.
		context.put("selectableItems", defaults);
		context.put("renderer", new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Null is the manual entry and shows a translated label; every other entry shows
				// its provider name.
				if (value == null) {
					value = getMessage("spdefaults.manual");
				}
				else {
					value = ((ServiceProviderInfo) value).getName();
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		Binding binding = bindingFactory.createBinding(JComboBox.class, SELECTED_DEFAULTS_PROP, context);
		
		builder.addSingle(binding, "split 2");
		// Configured from its command id before the button is created from it.
		commandConfigurer.configure(applySelectedDefaults);
		AbstractButton button = applySelectedDefaults.createButton();
		addDisableRule("active", false, button);
		
		builder.add(button, "wmin button");
		
		builder.row();
		builder.add("providerName", "split 2");
		builder.add(defaultsLink);
		builder.row();
		builder.add("disableWanIpAddrSubstitution");
		builder.row();
		builder.add("authenticationUserNameRegistrationEnabled");
		builder.row();
		builder.add(PING_ENABLED_PROP, "split 2");
		ActionCommand editPingCmd = new EditPingSettingsCommand(getFormModel());
		commandConfigurer.configure(editPingCmd);
		button = editPingCmd.createButton();
		addDisableRule("active", false, button);
		// The ping settings button is enabled only when the provider is active and pinging is
		// switched on.
		addDisableRule(PING_ENABLED_PROP, false, button);
		builder.add(button);
		
		builder.row();
		
		ActionCommand editCodecsCmd = new EditCodecsCommand(getFormModel());
		commandConfigurer.configure(editCodecsCmd);
		button = editCodecsCmd.createButton();
		addDisableRule("active", false, button);
		builder.add(button, "wmin button");
		
		builder.addCheckedBorder("active", "Help_VOIPCfg_TSProfile");
		
		return builder.getForm();
	}
	
	private JComponent createSPRegistrationPanel() {
		CommandManager commandManager = getActiveWindow().getCommandManager();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		builder.add("proxy");
		builder.row();
		builder.add("registrar");
		builder.row();
		builder.add("outBoundProxy");
		builder.row();
		builder.add("realm");
		builder.row();
		// The registration entries command is looked up in the active window's command manager
		// rather than created per form.
		ActionCommand viewRegistrationCmd = (ActionCommand) commandManager.getCommand("viewRegistrationEntriesCommand");
		AbstractButton button = viewRegistrationCmd.createButton();
		// Enabled only when liveSystem and active are both true.
		addDisableRule("liveSystem", false, button);
		addDisableRule("active", false, button);
		builder.add(button, "wmin button");
		
		builder.addHelpBorder("voipconfig.registrationDetail.title", "Help_VOIPCfg_SPReg");
		
		return builder.getForm();
	}

	/**
	 * Boolean view over pingSupported, where true means any type other than PING_DISABLED. Setting
	 * true keeps an already enabled type and picks SIMPLE_PING_ENABLED only when pinging was
	 * disabled; setting false writes PING_DISABLED. Changes to pingSupported flow back through
	 * propertyChange, which the constructor calls once with null to take the initial value.
	 */
	private class PingEnabledValueModel extends ValueHolder implements PropertyChangeListener {
		private final ValueModel pingSupportedVM;

		public PingEnabledValueModel(FormModel formModel) {
			pingSupportedVM = formModel.getValueModel("pingSupported");
			pingSupportedVM.addValueChangeListener(this);
			propertyChange(null);
		}

		@Override
		public void setValue(Object value) {
			if (Boolean.TRUE.equals(value)) {
				if (pingSupportedVM.getValue() == VoIPPingType.PING_DISABLED) {
					pingSupportedVM.setValue(VoIPPingType.SIMPLE_PING_ENABLED);
				}
			}
			else {
				pingSupportedVM.setValue(VoIPPingType.PING_DISABLED);
			}
			super.setValue(value);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			setValue(pingSupportedVM.getValue() != VoIPPingType.PING_DISABLED);
		}
	}

	/**
	 * Keeps the selected defaults in step with providerName. A name that matches a defaults entry
	 * selects that entry; any other name, including null, selects null, which the combo shows as
	 * manual. The constructor calls it once with null to set the initial state.
	 */
	private class SelectedDefaultsValueModel extends ValueHolder implements PropertyChangeListener {
		private final ValueModel nameVM;

		public SelectedDefaultsValueModel(FormModel formModel) {
			nameVM = formModel.getValueModel("providerName");
			nameVM.addValueChangeListener(this);
			propertyChange(null);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String name = (String) nameVM.getValue();
			for (ServiceProviderInfo info : defaults) {
				// Null entries are skipped, and the first entry whose name equals the provider
				// name wins and ends the method.
				if (info != null && info.getName().equals(name)) {
					setValue(info);
					// Show the signup link of the matched provider, if it has one for the current language
					String lang = getLanguage();
					if (info.hasSignupInfo(lang)) {
						defaultsLink.setUrl(info.getSignupurl(getRegion(), lang));
						defaultsLink.setText(info.getSignuptext(lang));
						defaultsLink.setVisible(true);
					}
					else {
						defaultsLink.setVisible(false);
					}
					return;
				}
			}
			setValue(null);
		}

		private String getLanguage() {
			// Upper-cased language of the default locale; for example, en becomes EN.
			return Locale.getDefault().getLanguage().toUpperCase();
		}

		private String getRegion() {
			String region = XMLConfiguration.getInstallSettings().get("installSettings/region");
			// A missing or empty install region falls back to US.
			if (region == null || region.length() == 0) {
				region = "US";
			}
			return region;
		}
	}
}
