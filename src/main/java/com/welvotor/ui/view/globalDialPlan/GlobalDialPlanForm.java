/*
 * Builds the global dial plan settings page as a child page of the parent form model. The
 * constructor loads the dial plan file from the configuration, adds value models for the master
 * password, the encryption flag and live-system mode, and registers validation, filter and disable
 * rules. createFormControl then stacks three sections: the main settings, the current location,
 * and call handling. The current location comes from matching the system's WAN FQDN, WAN IP and
 * proxy IP against each location's FQDN. On commit, the password is written back to the file in
 * live mode only.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.GlobalDialPlanFile;
import com.welvotor.model.GlobalDialPlanFileLocation;
import com.welvotor.ui.component.JHyperLinkButton;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.callHandling.CallHandlingModeForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.factory.Constraints;

public class GlobalDialPlanForm extends PhoenixForm {
	ConfigurationDb db;
	/**
	 * Set in the constructor from db, so commit's null check only matters if the field is cleared
	 * later.
	 */
	GlobalDialPlanFile gdpFile = null;
	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	public GlobalDialPlanForm(ValidatingFormModel parentModel, ConfigurationDb db) {
		super(FormModelHelper.createChildPageFormModel(parentModel, parentModel.getId(), "globalDialPlan"));
		this.db = db;
		// The file is populated before its password and encryption flag are copied into value
		// models, so those models hold values read after the file load.
		gdpFile = db.getGlobalDialPlanFile();
		gdpFile.populateFromFile();

		// The password is a String and so immutable; edits to this value model never reach gdpFile
		// unless commit copies them back.
		FormHelper.addValueModelToFormModel(getFormModel(), "masterPassword", gdpFile.getMasterPassword());
		FormHelper.addValueModelToFormModel(getFormModel(), "isEncrypted", gdpFile.isEncrypted());
		// isLiveSystemMode reads the db through the communication manager, not the db argument, so
		// the bean lookup may happen here during construction.
		FormHelper.addValueModelToFormModel(getFormModel(), "isLiveSystem", isLiveSystemMode());

		Constraints c = Constraints.instance();
		// When the master property meets this condition, masterPassword must not be empty.
		addValidation(new IfThenConstraint(c.gte("master", true), new NotEmptyConstraint("masterPassword")));
		addValidation(new NotEmptyConstraint("userName"));
		addValidation(new NotEmptyConstraint("serverFQDN"));

		// Despite its name, this constraint limits userName to 4 to 8 characters, and only when it
		// is non-empty; the filter below is built with the same upper bound of 8.
		PropertyConstraint passLengthConstraint = new IfNotEmptyConstraint(new StringLengthConstraint("userName", 4, 8));
		addValidation(passLengthConstraint);

		addComponentFilter("userName", new LimitedDigitTextComponentFilter(8));

		addDisableRule("master", "enabled", false);
		addDisableRule("serverFQDN", "enabled", false);
		addDisableRule("userName", "enabled", false);
		addDisableRule("masterPassword", "enabled", false);
		// masterPassword has two rules, one on enabled and one on isLiveSystem.
		addDisableRule("masterPassword", "isLiveSystem", false);

		// Both indexed call-handling modes and the separate mode3 properties get the same enabled
		// rule, so all six controls follow it together.
		addDisableRule("callHandling.mode[0].action", "enabled", false);
		addDisableRule("callHandling.mode[0].rings", "enabled", false);
		addDisableRule("callHandling.mode[1].action", "enabled", false);
		addDisableRule("callHandling.mode[1].rings", "enabled", false);
		addDisableRule("callHandling.mode3Action", "enabled", false);
		addDisableRule("callHandling.mode3Rings", "enabled", false);
	}

	public String getLocationName() {
		// Locations are the outer loop, so the first location in list order that matches any
		// system address wins; "" is returned when none match.
		List<GlobalDialPlanFileLocation> locations = gdpFile.getLocationsList();
		List<String> systemIPs = getCurrentSystemIP();
		for (GlobalDialPlanFileLocation loc : locations) {
			for (String address : systemIPs) {
				// Comparison runs on the system address, so a null location FQDN simply fails to
				// match; a null system address is skipped.
				if (address != null && address.equalsIgnoreCase(loc.getFQDN())) {
					return loc.getLocName();
				}
			}
		}
		return "";
	}

	public String getLocationCode() {
		List<GlobalDialPlanFileLocation> locations = gdpFile.getLocationsList();
		List<String> systemIPs = getCurrentSystemIP();
		for (GlobalDialPlanFileLocation loc : locations) {
			for (String address : systemIPs) {
				if (address != null && address.equalsIgnoreCase(loc.getFQDN())) {
					// Concatenation with "" turns the code into its string form for display.
					return "" + loc.getCode();
				}
			}
		}
		return "";
	}

	/**
	 * Always returns three entries in a fixed order: WAN FQDN, WAN IP address, proxy IP address.
	 * Entries may be null, which is why the lookups check each address before comparing.
	 */
	public List<String> getCurrentSystemIP() {
		List<String> systemIPs = new ArrayList<String>();
		String value = db.getSystem().getIpConfig().getWanIpFQDN();
		systemIPs.add(value);
		value = db.getSystem().getIpConfig().getWanIPAddress();
		systemIPs.add(value);
		value = db.getSystem().getIpConfig().getProxy().getIpAddress();
		systemIPs.add(value);

		return systemIPs;

	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx");

		// main panel
		builder.add(createMainPanel(), "growx");
		builder.row("10");

		// current location panel
		builder.add(createCurrentLocationPanel(), "growx");
		builder.row("10");

		// call handling panel
		builder.addCheckedBorder("enabled", "Help_GlobalDialPlan");
		builder.add(createCallHandlingControl(), "growx");

		return builder.getForm();
	}

	private JComponent createCurrentLocationPanel() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		// Three columns: right-aligned caption, value, and a growing column for the button,
		// separated by a fixed 175 gap.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins dialog, gapy 10, fill", "[][]175[grow]");

		// name label
		JLabel label = componentFactory.createLabel("GlobalDialPlanForm.name.label");
		label.setForeground(JHyperLinkButton.LINK_COLOR);
		builder.add(label, "alignx right,cell 0 0");
		// name
		builder.add(componentFactory.createLabel(getLocationName()), "cell 1 0");

		// view directory button
		ViewDirectoryCommand viewDirectoryCommand = new ViewDirectoryCommand();
		getCommandConfigurer().configure(viewDirectoryCommand);
		AbstractButton viewBtn = viewDirectoryCommand.createButton();
		viewBtn.setText(getMessage("Button_ViewDirectory"));
		builder.add(viewBtn, "wmin button,cell 2 0");

		// The view button has two disable rules, one on enabled and one on isEncrypted.
		addDisableRule("enabled", false, viewBtn);
		addDisableRule("isEncrypted", false, viewBtn);

		builder.row();

		// code label
		label = componentFactory.createLabel("GlobalDialPlanForm.code.label");
		label.setForeground(JHyperLinkButton.LINK_COLOR);
		builder.add(label, "alignx right,cell 0 1");
		// code
		builder.add(componentFactory.createLabel(getLocationCode()), "cell 1 1");

		builder.row();

		// date file config label
		label = componentFactory.createLabel("GlobalDialPlanForm.configDate.label");
		label.setForeground(JHyperLinkButton.LINK_COLOR);
		builder.add(label, "alignx right,cell 0 2");
		// date file config
		String date = getValueModel("configFileDate").getValue().toString();
		builder.add(componentFactory.createLabel(date), "cell 1 2");

		return builder.getForm();
	}

	private JComponent createMainPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");

		builder.add("master");
		builder.row();

		builder.add("serverFQDN");

		// create button
		CreateDialPlanFileCommand createDialPlanFileCommand = new CreateDialPlanFileCommand();
		getCommandConfigurer().configure(createDialPlanFileCommand);
		AbstractButton createBtn = createDialPlanFileCommand.createButton();
		createBtn.setText(getMessage("Button_CreateDialPlanFile"));
		// Spans the rest of the row and sits bottom-right beside serverFQDN.
		builder.add(createBtn, "gapx 100,wmin button,spanx, bottom, right");
		addDisableRule("enabled", false, createBtn);
		addDisableRule("isLiveSystem", false, createBtn);
		// The create button follows the same rules as the password field below: disabled by
		// enabled and isLiveSystem, hidden by master.
		addHideRule("master", false, createBtn);

		builder.row();

		builder.add("userName");

		builder.row();

		Binding binding = getBindingFactory().createBinding("masterPassword");
		// hidemode 3 makes the hidden password components take no space in the layout, so hiding
		// them leaves no gap.
		JComponent[] comps = builder.add(binding, "hidemode 3");
		addHideRule("master", false, comps);
		addDisableRule("enabled", false, comps);
		addDisableRule("isLiveSystem", false, comps);

		builder.row();

		builder.addHelpBorder("GlobalDialPlanForm.autoSynch.title", "Help_GlobalDialPlan");

		return builder.getForm();
	}

	private JComponent createCallHandlingControl() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fillx");

		// create its form and add the control to this form.
		Form form = CallHandlingModeForm.createForm(getFormModel(), true);

		JComponent component = form.getControl();
		addDisableRule("enabled", false, component);

		builder.add(component, "grow");

		// titled border with a link to the call handling help page
		builder.addHelpBorder("GlobalDialPlanForm.callHandling.title", "Help_GlobalDialPlan_CallHandling");

		return builder.getPanel();
	}

	@Override
	public void commit() {
		if (gdpFile != null) {
			if (isLiveSystemMode()) {
				// Must run before super.commit so the file already holds the edited password when
				// the parent commit proceeds.
				gdpFile.setMasterPassword((String) getFormModel().getValueModel("masterPassword").getValue());
			}
		}
		super.commit();
	}

	public CommunicationManager getCommunicationManager() {
		// Resolved lazily and cached: the first call without an injected manager logs a warning
		// and fetches the "communicationManager" bean, and later calls reuse it.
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

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}

	public Boolean isLiveSystemMode() {
		if (getDb().isLiveSystem()) {
			return true;
		}
		return false;
	}
}
