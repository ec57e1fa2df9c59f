/*
 * Opens a tabbed dialog of extra settings for the object behind the caller's form model, building
 * a new validating model over that same object under the "additional" id. The form adds a derived
 * boolean "dlaEnabled" kept in step with "directAccessHG": setting it true while no group is
 * chosen picks the first active hunt group, and setting it false clears the group. The hotline tab
 * appears only for phone models with line appearance or analog ones, and the caller ID tab only
 * when the platform has VoIP enabled. Caller ID offers five combos, one per service provider
 * index, each filtered to that provider's enabled numbers.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.model.Box;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.PSTNOption;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.listener.HotlineAccessListener;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AdditionalSettingsCommand extends PhoenixCommand {
	private final HierarchicalFormModel formModel;
	
	public AdditionalSettingsCommand(HierarchicalFormModel hfm) {
		super("Button_AdditionalSettings");
		formModel = hfm;
	}

	@Override
	protected void doExecuteCommand() {
		// The anonymous dialog supplies its own form model and form, and is handed to the helper
		// to be shown later on the AWT event thread rather than within this call.
		LoadingDialog dialog = new LoadingDialog("additional.dialog.title", 680, 392) {
			@Override
			protected ValidatingFormModel createFormModel() {
				// Built over the caller's form object itself rather than as a child of the
				// caller's model.
				return FormModelHelper.createFormModel(AdditionalSettingsCommand.this.formModel.getFormObject(), "additional");
			}

			@Override
			protected Form createForm() {
				return new AdditionalSettingsForm(getFormModel());
			}
		};
		AWTEventThreadHelper.showDialogLater(dialog);
	}

	private class AdditionalSettingsForm extends PhoenixForm {
		/**
		 * Pads each tab's content by 10 pixels on every side, wrapped around any border the
		 * builder already set.
		 */
		private final Border TAB_BORDER = new EmptyBorder(10, 10, 10, 10);
		/**
		 * Renders hotline action options through translation, but looks up
		 * CallHandlingTargetType.NOTHING under the key "NONE" instead of its own name.
		 */
		private final ListCellRenderer hotLineAccessRenderer = new TranslatedListRenderer() {
			@Override
			protected String getTextValue(Object value) {
				if(value == CallHandlingTargetType.NOTHING)
					value = "NONE";
				return super.getTextValue(value);
			}
		};
		/**
		 * Name of a synthetic property that exists only as a value model on the form model, not on
		 * the form object.
		 */
		private static final String DLA_ENABLED_PROP = "dlaEnabled";
		
		public AdditionalSettingsForm(FormModel formModel) {
			super(formModel);
			// The value model must be registered before the disable rule below, which refers to it
			// by name.
			FormHelper.addValueModelToFormModel(getFormModel(), DLA_ENABLED_PROP, new DlaEnabledValueModel(getFormModel()), Boolean.class);
			// Registers a disable rule for "directAccessHG" keyed on the flag's value false.
			addDisableRule("directAccessHG", DLA_ENABLED_PROP, false);
			HotlineAccessListener.initialize(getFormModel());
		}

		@Override
		protected JComponent createFormControl() {
			ComponentFactory componentFactory = getComponentFactory();
			JTabbedPane tabbedPane = getComponentFactory().createTabbedPane();
			//DLA CONTROLS
			JComponent comp = createDirectLineAccessControl();
			comp.setBorder(new CompoundBorder(TAB_BORDER, comp.getBorder()));
			componentFactory.addConfiguredTab(tabbedPane, "additional.dla.title", comp);
			// The cast value is used right away, so a null phone model would fail at the next
			// line.
			PhoneModel phoneModel = (PhoneModel) getValue("phoneModel");
			if (phoneModel.isHasLineApperance() || phoneModel.isAnalog()) {
				//HOTLINE CONTROLS
				comp = createHotlineTab();
				comp.setBorder(new CompoundBorder(TAB_BORDER, comp.getBorder()));
				componentFactory.addConfiguredTab(tabbedPane, "additional.hla.title", comp);
			}
			//HUNTGROUP PERMISSIONS
			componentFactory.addConfiguredTab(tabbedPane, "additional.hgp.title", createHGPermissionsTab());
			//CALLER ID CONTROLS
			if (AdditionalSettingsCommand.this.getDb().getPlatform().isVoIPEnabled()) {
				componentFactory.addConfiguredTab(tabbedPane, "additional.cid.title", createCallerIdTab());
			}
			return tabbedPane;
		}

		/**
		 * Builds the direct line access tab: a spanning note, the flag's checkbox, then a combo
		 * over every hunt group that the filter narrows to active ones.
		 */
		private JComponent createDirectLineAccessControl() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
			builder.add(componentFactory.createLabel("additional.dla.note"), "spanx");
			builder.row();
			builder.add(DLA_ENABLED_PROP);
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", AdditionalSettingsCommand.this.getDb().getHuntGroups().getHuntGroup());
			// Same rule as findDefaultHG, so a group picked automatically is always one the combo
			// can show.
			context.put("filter", new PropertyEqualsConstraint("active", true));
			context.put("renderer", new TranslatedListRenderer(""));
			Binding binding = bindingFactory.createBinding(JComboBox.class, "directAccessHG", context);
			builder.addSingle(binding);
			builder.addHelpBorder("additional.dla.title", "Help_LExtFax_DLA");
			return builder.getForm();
		}
		
		/**
		 * Two-way link between the boolean flag and the hunt group value model; the flag is true
		 * exactly when a group is set.
		 */
		private class DlaEnabledValueModel extends ValueHolder implements PropertyChangeListener {
			private final ValueModel directAccessHGVM;
			
			public DlaEnabledValueModel(FormModel formModel) {
				directAccessHGVM = formModel.getValueModel("directAccessHG");
				directAccessHGVM.addValueChangeListener(this);
				// Seeds the flag from the current group; the event argument is never read, so null
				// is safe to pass.
				propertyChange(null);
			}
			
			@Override
			public void setValue(Object value) {
				Object directAccessHG = directAccessHGVM.getValue();
				// Enabling when a group is already set keeps that group; if no hunt group is
				// active, findDefaultHG gives null and the group stays null while the flag reads
				// true.
				if(Boolean.TRUE.equals(value) && directAccessHG == null) {
					// Passing this as the listener to skip keeps the write from calling
					// propertyChange back, which would otherwise re-enter setValue.
					directAccessHGVM.setValueSilently(findDefaultHG(), this);
				} else if(Boolean.FALSE.equals(value)){
					directAccessHGVM.setValueSilently(null, this);
				} 
				// Trace: the group is cleared elsewhere, propertyChange calls setValue(false), the
				// group is written null silently, and the flag becomes false.
				super.setValue(value);
			}
			
			private HuntGroup findDefaultHG() {
				// Returns the first active group in list order, or null if none is active.
				for(HuntGroup hg : AdditionalSettingsCommand.this.getDb().getHuntGroups().getHuntGroup()) {
					if(hg.isActive())
						return hg;
				}
				return null;
			}
			
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				Object directAccessHG = directAccessHGVM.getValue();
				setValue(directAccessHG != null);
			}
		}

		/**
		 * Builds the hotline tab: a note, an unrelated-size gap, then a label and the
		 * "hotLineAction" binding fed the hotline access options and the renderer above.
		 */
		private JComponent createHotlineTab() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
			builder.add(componentFactory.createLabel("additional.hla.note"), "spanx");
			builder.unrelatedGapRow();
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("OPTIONS_PROP", CallCascadeViewOptions.hotlineAccess);
			context.put("ACTION_RENDERER_PROP", hotLineAccessRenderer);
			// No control class is given, so the binding factory picks the binder for this property
			// from the context keys.
			Binding binding = bindingFactory.createBinding("hotLineAction", context);
			builder.add(componentFactory.createLabel("additional.hla.connect"));
			builder.addSingle(binding);
			builder.addHelpBorder("additional.hla.title", "Help_LExtFax_HotLine");
			return builder.getForm();
		}

		private JComponent createHGPermissionsTab() {
			ComponentFactory componentFactory = getComponentFactory();
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
			builder.add(componentFactory.createLabel("additional.hgp.note"));
			builder.row();
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", AdditionalSettingsCommand.this.getDb().getHuntGroups().getHuntGroup());
			// Only groups whose "targetActive" is true are offered for access permission.
			context.put("filter", new PropertyEqualsConstraint("targetActive", true));
			context.put("renderer", new TranslatedCheckBoxListRender());
			// A toggle selection model, with mouse motion disabled and nine visible rows, set
			// through the context keys.
			context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
			context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
			context.put("VISIBLE_ROW_COUNT_KEY", 9);
			Binding binding = bindingFactory.createBinding(JList.class, "huntGroupAccess", context);
			builder.addSingleInScrollPane(binding, "w 400lp, growy");
			builder.row();
			builder.add("hg80EnforceRules");
			// The enforce-rules checkbox is enabled only when the system has the THREE_WAY PSTN
			// option.
			getFormModel().getFieldMetadata("hg80EnforceRules").setEnabled(ModelHelper.hasPSTNOption(AdditionalSettingsCommand.this.getDb(), PSTNOption.THREE_WAY));
			builder.addHelpBorder("additional.hgp.title", "Help_LExtFax_HuntGroup");
			return builder.getForm();
		}
		
		private JComponent createCallerIdTab() {
			// the leading null entry stands for the default caller ID
			List<VoIPNumber> allVoIPNumbers = new ArrayList<VoIPNumber>();
			allVoIPNumbers.add(null);
			// Collects the first getMaxVoIPNumbers() entries of each active box, e.g. two active
			// boxes with limits 4 and 2 give 1 + 6 = 7 entries; a box whose list is shorter than
			// its limit makes get throw.
			for (Box box : AdditionalSettingsCommand.this.getDb().getBox()) {
				if (box.isActive()) {
					int maxVoIP = box.getMaxVoIPNumbers();
					List<VoIPNumber> voipNumbers = box.getVoIPNumber();
					for(int i = 0; i < maxVoIP; ++i)
						allVoIPNumbers.add(voipNumbers.get(i));
				}
			}
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
			// Indexes 0 to 4 each need a service provider at that position in getSp(), since
			// createCallerIdTargetBinding reads it with get.
			Binding binding = createCallerIdTargetBinding(allVoIPNumbers, 0);
			// "sgx 1" puts all five combos in one MigLayout size group so they share a width.
			builder.add(binding, "sgx 1");
			builder.row();
			binding = createCallerIdTargetBinding(allVoIPNumbers, 1);
			builder.add(binding, "sgx 1");
			builder.row();
			binding = createCallerIdTargetBinding(allVoIPNumbers, 2);
			builder.add(binding, "sgx 1");
			builder.row();
			binding = createCallerIdTargetBinding(allVoIPNumbers, 3);
			builder.add(binding, "sgx 1");
			builder.row();
			binding = createCallerIdTargetBinding(allVoIPNumbers, 4);
			builder.add(binding, "sgx 1");
			builder.row();
			builder.addHelpBorder("additional.cid.title", "Help_LExtFax_CallerID");
			return builder.getForm();
		}
		
		/**
		 * Every combo shares the full number list and differs only in its filter and property
		 * path, e.g. index 2 binds "callerId[2].target" and shows numbers whose provider id is 2.
		 */
		private Binding createCallerIdTargetBinding(List<VoIPNumber> allVoIPNumbers, int index) {
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("selectableItems", allVoIPNumbers);
			context.put("filter", new VoIPNumberFilter(index));
			context.put("renderer", new TranslatedListRenderer("VoIPCallerID_DEFAULT"));
			String path = "callerId[" + index + "].target";
			VoIPServiceProvider sp = AdditionalSettingsCommand.this.getDb().getVoIPSys().getSp().get(index);
			// A combo for an inactive service provider is still shown but disabled.
			getFormModel().getFieldMetadata(path).setEnabled(sp.getActive());
			return getBindingFactory().createBinding(JComboBox.class, path, context);
		}

		/**
		 * Compares a combo's position with the provider's id, so combo positions and provider ids
		 * must line up.
		 */
		private class VoIPNumberFilter implements Constraint {
			private final int spIndex;
			
			public VoIPNumberFilter(int spIndex) {
				this.spIndex = spIndex;
			}
			
			@Override
			public boolean test(Object argument) {
				if(argument != null) {
					VoIPNumber voIPNumber = (VoIPNumber) argument;
					VoIPServiceProvider provider = voIPNumber.getServiceProvider();
					// Disabled numbers and numbers without a provider are hidden from every combo.
					if(!voIPNumber.isEnabled() || provider == null)
						return false;
					return (spIndex == provider.getServiceProviderId());
				}
				// Null is the default caller ID entry, so it passes every filter and each combo
				// can offer it.
				return true;
			}
		}
	}
}
