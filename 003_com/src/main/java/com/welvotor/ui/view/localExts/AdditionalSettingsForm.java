/*
 * Builds the Swing panel for an extension's additional settings: prompt language, direct line
 * access to a hunt group, a hotline action and, when the platform has VoIP enabled, a caller ID
 * selector per service provider. The constructor wraps the given model in a child page form model,
 * adds a synthetic "dlaEnabled" boolean kept in step with "directAccessHG" by
 * DlaEnabledValueModel, and registers the disable and hotline rules. createFormControl then stacks
 * one sub-form per section. All configuration data is read from a ConfigurationDb reached through
 * a CommunicationManager, which is fetched from the Spring application context on first use if
 * none was set.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.CallerIdTargetEnumValue;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.PSTNOption;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.constraint.PhoneModelForHotLineConstraint;
import com.welvotor.ui.view.localExts.listener.HotlineAccessListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AdditionalSettingsForm extends PhoenixForm {

    public static final String PHONE_MODEL_PROP = "phoneModel";
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

    private CommunicationManager communicationManager;
    private static final String DLA_ENABLED_PROP = "dlaEnabled";

	/**
	 * Shows the NOTHING target under the text "NONE" before translation; every other value is
	 * translated by the parent renderer unchanged.
	 */
	private final ListCellRenderer hotLineAccessRenderer = new TranslatedListRenderer() {
		@Override
		protected String getTextValue(Object value) {
			if(value == CallHandlingTargetType.NOTHING)
				value = "NONE";
			return super.getTextValue(value);
		}
	};

    public AdditionalSettingsForm(HierarchicalFormModel formModel, boolean createChildFormModel) {
    	// The child model is built from formModel with the same id, so bindings here share the
    	// parent's data but keep their own page-level state.
    	super( FormModelHelper.createChildPageFormModel(formModel, formModel.getId()) );
    	// dlaEnabled is registered before the disable rule below, because that rule watches this
    	// property.
    	FormHelper.addValueModelToFormModel(getFormModel(), DLA_ENABLED_PROP, new DlaEnabledValueModel(getFormModel()), Boolean.class);
		// The hunt group combo is disabled whenever dlaEnabled is FALSE.
		addDisableRule("directAccessHG", DLA_ENABLED_PROP, Boolean.FALSE);
		HotlineAccessListener.initialize(getFormModel());
    }

    @Override
	protected JComponent createFormControl() {
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx");
		builder.add(createPromptLanguageControl(), "spanx, growx");
		builder.row();
		builder.add(createDirectLineAccessControl(), "spanx, growx");
		builder.row();

		// The hotline section uses hidemode 3, so when PhoneModelForHotLineConstraint hides it, it
		// takes no space in the layout.
		final JComponent comp = createHotlineTab();
		builder.add( comp, "hidemode 3, growx");
		addHideRule(new PhoneModelForHotLineConstraint(), comp);
		builder.row();
		// The caller ID section, and with it every lookup of VoIP service providers, is skipped
		// when VoIP is disabled.
		if (getDb().getPlatform().isVoIPEnabled()) {
			builder.add( createCallerIdTab(), "spanx, growx" );
			builder.row();
		}

		return builder.getForm();
	}

	private JComponent createPromptLanguageControl() {
		final BindingFactory bindingFactory = getBindingFactory();
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		final Map<String,Object> context = new HashMap<String, Object>();
        // Language options live on the root form model, not on this child model, so the combo
        // lists whatever the root currently holds.
        final FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        context.put("selectableItems", parentFormModel.getValueModel("languages.defaultLanguageOptions"));
        context.put("renderer", new TranslatedListRenderer());
        final Binding binding = bindingFactory.createBinding(JComboBox.class, "promptLang", context);
        builder.add(binding, "growx, sgx1");
        builder.addHelpBorder("ExtensionDetails.promptLang.title", "Help_Admin_Lang");
		return builder.getForm();
	}

	private JComponent createDirectLineAccessControl() {
		final ComponentFactory componentFactory = getComponentFactory();
		final BindingFactory bindingFactory = getBindingFactory();
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel( "additional.dla.note"), "spanx");
		builder.row();
		builder.add("dlaEnabled");
        final Map<String,Object> context = new HashMap<String, Object>();
        // Every hunt group is offered, but the filter keeps only those whose "active" property is
        // TRUE.
        context.put("selectableItems", getDb().getHuntGroups().getHuntGroup());
        context.put("filter", new PropertyEqualsConstraint("active", Boolean.TRUE));
        context.put("renderer", new TranslatedListRenderer(""));
        final Binding binding = bindingFactory.createBinding(JComboBox.class, "directAccessHG", context);
		builder.addSingle(binding);
        builder.addHelpBorder("additional.dla.title", "Help_LExtFax_DLA");
		return builder.getForm();
	}

	private JComponent createHotlineTab() {
		final ComponentFactory componentFactory = getComponentFactory();
		final BindingFactory bindingFactory = getBindingFactory();
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel( "additional.hla.note"), "spanx");
		builder.unrelatedGapRow();

        Map<String,Object> context = new HashMap<String, Object>();
        // No component class is given, so the binding factory picks the component for
        // "hotLineAction" from the context keys.
        context.put("OPTIONS_PROP", CallCascadeViewOptions.hotlineAccess);
        context.put("ACTION_RENDERER_PROP", hotLineAccessRenderer);
        Binding binding = bindingFactory.createBinding("hotLineAction", context);
		builder.add(componentFactory.createLabel("additional.hla.connect"));
		builder.addSingle(binding);
        builder.addHelpBorder("additional.hla.title", "Help_LExtFax_HotLine");
		return builder.getForm();
	}

	@SuppressWarnings("unused")
	private JComponent createHGPermissionsTab() {
		final ComponentFactory componentFactory = getComponentFactory();
		final BindingFactory bindingFactory = getBindingFactory();
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel( "additional.hgp.note"));
		builder.row();
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("selectableItems", getDb().getHuntGroups().getHuntGroup());
		context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.TRUE));
		context.put("renderer", new TranslatedCheckBoxListRender());
		context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
		context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
		context.put("VISIBLE_ROW_COUNT_KEY", 9);
		Binding binding = bindingFactory.createBinding(JList.class, "huntGroupAccess", context);
		builder.addSingleInScrollPane(binding, "w 400lp, growy");
		builder.row();
		builder.add("hg80EnforceRules");
		// hg80EnforceRules can only be edited when the database has the THREE_WAY PSTN option.
		getFormModel().getFieldMetadata("hg80EnforceRules").setEnabled(ModelHelper.hasPSTNOption(getDb(), PSTNOption.THREE_WAY));
		builder.addHelpBorder("additional.hgp.title", "Help_LExtFax_HuntGroup");
		return builder.getForm();
	}

    /**
     * Lays out rows for provider indices 0 to 4 against one shared target list, which each row
     * narrows with its own VoIPNumberFilter. Rows 1 to 4 get a label with the provider name as
     * message argument; row 0 has no label.
     */
    private JComponent createCallerIdTab() {
		List<Targetable> allCallerIdTargets = new ArrayList<Targetable>();
		allCallerIdTargets.add(null);
		allCallerIdTargets = getDb().getAllCallerIDTargetsNumbers();

		Binding binding;
		VoIPServiceProvider sp;
		// args is set again for each provider, so a provider without a name gets no name argument.
		Object[] args = new Object[0];
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");

		binding = createCallerIdTargetBinding(allCallerIdTargets, 0);
		builder.add(binding, "sgx 1");
		builder.row();

		binding = createCallerIdTargetBinding(allCallerIdTargets, 1);
		// The provider list must hold entries at indices 0 through 4, since each row reads its
		// provider by position.
		sp = getDb().getVoIPSys().getSp().get(1);
		args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[0];
		builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[1].value.label", args));
		builder.addSingle(binding, "sgx 1");
		builder.row();

		binding = createCallerIdTargetBinding(allCallerIdTargets, 2);
		sp = getDb().getVoIPSys().getSp().get(2);
		args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[0];
		builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[2].value.label", args));
		builder.addSingle(binding, "sgx 1");
		builder.row();

		binding = createCallerIdTargetBinding(allCallerIdTargets, 3);
		sp = getDb().getVoIPSys().getSp().get(3);
		args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[0];
		builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[3].value.label", args));
		builder.addSingle(binding, "sgx 1");
		builder.row();

		binding = createCallerIdTargetBinding(allCallerIdTargets, 4);
		sp = getDb().getVoIPSys().getSp().get(4);
		args = sp.getProviderName() != null ? new Object[] { sp.getProviderName() } : new Object[0];
		builder.add(getComponentFactory().createLabel("ExtensionDetails.callerId[4].value.label", args));
		builder.addSingle(binding, "sgx 1");
		builder.row();
		builder.addHelpBorder("additional.cid.title", "Help_LExtFax_CallerID");
		return builder.getForm();
	}

    /**
     * Builds the combo for one provider index, for example index 2 gives the path
     * "callerId[2].value", offering only targets that VoIPNumberFilter(2) accepts.
     */
    private Binding createCallerIdTargetBinding(List<Targetable> allCallerIDTargetsNumbers, int index) {
        final Map<String,Object> context = new HashMap<String, Object>();
        context.put("selectableItems", allCallerIDTargetsNumbers);
        context.put("filter", new VoIPNumberFilter(index));
        context.put("renderer", new TranslatedListRenderer());
        final String path = "callerId"+"["+index+"]"+".value";
        final VoIPServiceProvider sp = getDb().getVoIPSys().getSp().get(index);
		// The field is enabled only while the provider at the same index is active, so an inactive
		// provider shows a disabled combo.
		getFormModel().getFieldMetadata(path).setEnabled(sp.getActive());
        return getBindingFactory().createBinding(JComboBox.class, path, context);
    }

    /**
     * Two-way link between the dlaEnabled flag and the directAccessHG value. Reading gives true
     * exactly when a hunt group is chosen. Writing true with none chosen picks the first active
     * hunt group; writing false clears the choice. Example: groups [A inactive, B active],
     * directAccessHG null, user ticks the box, so directAccessHG becomes B. With no active group
     * it stays null while the flag is still true.
     */
    private class DlaEnabledValueModel extends ValueHolder implements PropertyChangeListener {

    	private final ValueModel directAccessHGVM;

		public DlaEnabledValueModel(FormModel formModel) {
			directAccessHGVM = formModel.getValueModel("directAccessHG");
			directAccessHGVM.addValueChangeListener(this);
			// Seeds the flag from the current hunt group; the event argument is not read, so null
			// is enough.
			propertyChange(null);
		}

		@Override
		public void setValue(Object value) {
			final Object directAccessHG = directAccessHGVM.getValue();
			// When true is written and a hunt group is already chosen, that choice is kept.
			if (Boolean.TRUE.equals(value) && directAccessHG == null) {
				// setValueSilently skips this listener, so the write does not call propertyChange
				// and recurse back into setValue.
				directAccessHGVM.setValueSilently(findDefaultHG(), this);
			}
			else if (Boolean.FALSE.equals(value)) {
				directAccessHGVM.setValueSilently(null, this);
			}
			// Always stored in the holder, which notifies the flag's own listeners.
			super.setValue(value);
		}

		/**
		 * Returns the first active hunt group in list order, or null when none is active.
		 */
		private HuntGroup findDefaultHG() {
			for (HuntGroup hg : getDb().getHuntGroups().getHuntGroup()) {
				if (hg.isActive()) {
					return hg;
				}
			}
			return null;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			final Object directAccessHG = directAccessHGVM.getValue();
			// Goes through setValue, so a null hunt group also runs the false branch, which
			// rewrites null silently.
			setValue(Boolean.valueOf(directAccessHG != null));
		}
    }

    /**
     * Accepts null, every CallerIdTargetEnumValue, and any VoIPNumber that is enabled and whose
     * provider id equals spIndex; anything else is rejected. Example: with spIndex 2, an enabled
     * number of provider 2 passes, while a disabled one or one without a provider fails.
     */
    private class VoIPNumberFilter implements Constraint {

    	private final int spIndex;

    	public VoIPNumberFilter(int spIndex) {
			this.spIndex = spIndex;
		}

		public boolean test(Object argument) {
			// A null entry passes, so a blank choice stays in the filtered list.
			if (argument != null) {
				if (argument instanceof VoIPNumber) {
					VoIPNumber voIPNumber = (VoIPNumber) argument;
					VoIPServiceProvider provider = voIPNumber.getServiceProvider();
					if (voIPNumber.isEnabled() && provider != null) {
						return spIndex == provider.getServiceProviderId();
					}
					return false;
				}
				else if (argument instanceof CallerIdTargetEnumValue) {
					return true;
				}
				return false;
			}
			return true;
		}
    };

	/**
	 * Lazily looks up the "communicationManager" bean when none was injected; the result is
	 * cached, so the warning is logged only while the field is still null.
	 */
	public CommunicationManager getCommunicationManager() {
		if (communicationManager == null) {
			logger.warn("Communication manager not set attempting to retrieve from app context");
			final Application app = Application.instance();
			final ApplicationContext ctx = app.getApplicationContext();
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

	/**
	 * Resolved through the data manager on every call, so it follows any later
	 * setCommunicationManager call.
	 */
	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}
    
}
