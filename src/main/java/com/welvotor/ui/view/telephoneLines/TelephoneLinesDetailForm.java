/*
 * Builds the detail editor for one telephone line, bound to the row picked in a master list. The
 * constructor registers five Boolean service properties backed by PSTNOptionServiceHolder and caps
 * the three numbers at 24 digits. It also chains disable rules so that most fields depend on
 * dist[0].active, and the second and third numbers also depend on their own active flags.
 * createFormControl then stacks three panels: activation (carrier, connection indicator, numbers,
 * calibration), line services, and call-handling tabs. Some of these controls appear only when
 * values read from the root form model allow them: more than one carrier, a live system, or line
 * reversal.
 */
package com.welvotor.ui.view.telephoneLines;

import com.welvotor.model.PSTNOption;
import com.welvotor.ui.binding.ComboBoxIndexBinding;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callHandling.CallHandlingModeForm;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.binding.Binding;

public class TelephoneLinesDetailForm extends PhoenixDetailForm {
	public TelephoneLinesDetailForm(HierarchicalFormModel parentFormModel, String formId,
			ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		
		// Each service is a Boolean value model wrapping one PSTNOption. Registering it under a
		// property name lets bindings, disable rules and the services panel address it like any
		// stored property.
		FormHelper.addValueModelToFormModel(getFormModel(), "transferAndClear", new PSTNOptionServiceHolder(getFormModel(), 
				PSTNOption.TRANSF), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "threeWayCalling", new PSTNOptionServiceHolder(getFormModel(), 
				PSTNOption.THREE_WAY), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "huntRolloverBusy", new PSTNOptionServiceHolder(getFormModel(), 
				PSTNOption.HUNT), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "callerId", new PSTNOptionServiceHolder(getFormModel(), 
				PSTNOption.CID), Boolean.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "callWaiting", new PSTNOptionServiceHolder(getFormModel(), 
				PSTNOption.CWAIT), Boolean.class);
				
		// The filter limits what can be typed into each number field to 24 digits.
		addComponentFilter("dist[0].number", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("dist[1].number", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("dist[2].number", new LimitedDigitTextComponentFilter(24));

		// The length check applies to the stored value, not to keystrokes. It runs only when the
		// value is non-empty, so a blank number passes.
		addValidation(new IfNotEmptyConstraint(new StringLengthConstraint("dist[0].number",0,24)));
		addValidation(new IfNotEmptyConstraint(new StringLengthConstraint("dist[1].number",0,24)));
		addValidation(new IfNotEmptyConstraint(new StringLengthConstraint("dist[2].number",0,24)));

		// Every rule here passes false as the third argument. The second numbers' active flags
		// depend on dist[0].active, so clearing the main flag also turns off control of the other
		// two numbers and all services.
		addDisableRule("dist[0].number", "dist[0].active", false);
		addDisableRule("dist[1].active", "dist[0].active", false);
		addDisableRule("dist[2].active", "dist[0].active", false);
		addDisableRule("dist[1].number", "dist[1].active", false);
		addDisableRule("dist[2].number", "dist[2].active", false);
		addDisableRule("transferAndClear", "dist[0].active", false);
		addDisableRule("threeWayCalling", "dist[0].active", false);
		addDisableRule("huntRolloverBusy", "dist[0].active", false);
		addDisableRule("callerId", "dist[0].active", false);
		addDisableRule("callWaiting", "dist[0].active", false);
		addDisableRule("reversalEnabled", "dist[0].active", false);
		// The call-handling fields need the same chaining for each of the three numbers, so the
		// rules are built per index.
		addDisableCallHandlingRules(0);
		addDisableCallHandlingRules(1);
		addDisableCallHandlingRules(2);
		
		// Hooks a warning, built from these message keys, to changes of dist[0].active, the flag
		// the rules above hang on.
		DisableWarningListener.initialize(getFormModel(), "dist[0].active", "DISABLE_TELEPHONE_NUMBER_TITLE", "TELEPHONE_DISABLE_PANEL_TEXT",
		"TELEPHONE_DISABLE_PANEL_TEXT2");
	}
	
	/**
	 * Adds disable rules for the six call-handling fields of one number: action and rings for
	 * modes 0 and 1, plus mode3Action and mode3Rings. All six depend on that number's active flag.
	 */
	private void addDisableCallHandlingRules(int dist) {
		String prefix = "dist["+dist+"].";
 		String distActiveProp = prefix + "active";
		addDisableRule(prefix + "callHandling.mode[0].action", distActiveProp, false);
		addDisableRule(prefix + "callHandling.mode[0].rings", distActiveProp, false);
		addDisableRule(prefix + "callHandling.mode[1].action", distActiveProp, false);
		addDisableRule(prefix + "callHandling.mode[1].rings", distActiveProp, false);
		addDisableRule(prefix + "callHandling.mode3Action", distActiveProp, false);
		addDisableRule(prefix + "callHandling.mode3Rings", distActiveProp, false);
		
		// For numbers 1 and 2, the same six fields also get a rule against dist[0].active. As a
		// result they depend on both flags, just as their number fields do.
		if (dist != 0) {
			distActiveProp = "dist[0].active";
			addDisableRule(prefix + "callHandling.mode[0].action", distActiveProp, false);
			addDisableRule(prefix + "callHandling.mode[0].rings", distActiveProp, false);
			addDisableRule(prefix + "callHandling.mode[1].action", distActiveProp, false);
			addDisableRule(prefix + "callHandling.mode[1].rings", distActiveProp, false);
			addDisableRule(prefix + "callHandling.mode3Action", distActiveProp, false);
			addDisableRule(prefix + "callHandling.mode3Rings", distActiveProp, false);

		}
	}
	
	/**
	 * Stacks the three sections top to bottom (flowy), each stretched to the panel width.
	 */
	protected JComponent createFormControl() {
		MiGLayoutBuilder l = new MiGLayoutBuilder("ins 0, flowy, fillx");
		l.add(createActivateControl(), "growx");
		l.add(createServicesControl(), "growx");
		l.add(createCallHandlingControl(), "growx");
		return l.getPanel();
	}

	private JPanel createActivateControl() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutFormBuilder b = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx");
		
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// Read once while the control is built. With a null array or a single carrier no selector
		// is shown; with two or more a combo box bound to carrierIndex is added.
		Object[] supportedCarriers = (Object[])parentFormModel.getValueModel("countryInfo.supportedCarriers").getValue();
		if (supportedCarriers != null && supportedCarriers.length > 1) {
			Binding binding = new ComboBoxIndexBinding(getFormModel(),"carrierIndex",supportedCarriers, 1);
			b.add(binding, "gapbefore 2, split 2", "gapafter 2, growx");
		}
		
		// For live systems, add indicator of whether a call is connected to this line
		boolean isLiveSystem = (Boolean)parentFormModel.getValueModel("liveSystem").getValue();
		// The cast unboxes liveSystem, so the root model must hold a non-null Boolean there.
		if(isLiveSystem) {
			JLabel yesLabel = componentFactory.createLabel("YES");
			// Each label is hidden for one value of isConnected, so only one answer shows at a
			// time. hidemode 3 keeps the hidden label from taking space.
			addHideRule("isConnected", false, yesLabel);
			JLabel noLabel = componentFactory.createLabel("NO");
			addHideRule("isConnected", true, noLabel);
			b.add(b.createLabelFor("connected"), "spanx, split 2, right");
			b.add(yesLabel,"gapafter 2, hidemode 3");
			b.row();
			b.add(noLabel,"gapafter 2, hidemode 3");
			b.row();
		}
			
		b.row();
		b.add(createNumbersControl(), "growx, growy");
		b.add(createCalibrationControl(), "growx, growy");
		// Wraps the panel in a border tied to dist[0].active, with help, title and the
		// boxId/pstnId keys.
		b.addCheckedBorder("dist[0].active", "Help_TeleLine_Activate", "telephoneLineDetails.title", "boxId", "pstnId");
		return b.getForm();
	}
	
	private JPanel createNumbersControl() {
		MiGLayoutFormBuilder b = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 5, ins 10");
		b.setDefaultComponentConstraints("w 140lp!");
		
		// The main number has no active checkbox of its own. Skipping the first cell lines its
		// field up with the two rows below, whose first cell holds their active checkbox.
		b.add(getComponentFactory().createLabel("telephoneLineDetails.dist[0].number.labelColon"), "skip, right");
		b.addSingle("dist[0].number", "w 140lp!, pushx");
		b.row();
		b.addSingle("dist[1].active", "w 5lp");
		b.add("dist[1].number", "right", "w 140lp!, pushx");
		b.row();
		b.addSingle("dist[2].active", "w 5lp");
		b.add("dist[2].number", "right", "w 140lp!, pushx");
		
		b.addHelpBorder("telephoneLineDetails.phoneNumbers.title", "Help_TeleLine_PhoneNo");
		return b.getForm();
	}
	
	private JPanel createCalibrationControl() {
		MiGLayoutBuilder b = new MiGLayoutBuilder("gapy 5, ins 10");
		b.add(new JLabel(getMessage("PSTN_CalibrationInfo")), "span 2");
		b.row();
		
		// The button comes from a command registered under calibrateLinesCommand in the active
		// window's command manager. That command must exist and be an AbstractCommand, or the cast
		// or createButton call fails.
		CommandManager commandManager = getActiveWindow().getCommandManager();
		AbstractCommand calibrate = (AbstractCommand)commandManager.getCommand("calibrateLinesCommand");
		b.add(calibrate.createButton(), "wmin button");
		
		b.row();
		b.addHelpBorder("telephoneLineDetails.lineOptimization.title", "Help_TeleLine_LineOptim");
		return b.getPanel();
	}
	
	private JComponent createServicesControl() {
		MiGLayoutFormBuilder b = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, gapx 10, ins 10");
		
		b.add(getComponentFactory().createLabel("PSTN_lineServices_label"), "span 5");
		b.row();
		
		// These are the five service properties registered in the constructor, laid out three on
		// the first row and two on the second.
		b.add("transferAndClear");
		b.add("threeWayCalling");
		b.add("huntRolloverBusy");
		b.row();
		b.add("callerId");
		b.add("callWaiting");
		
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// Unboxed in the if, so countryInfo.lineReversalActive must be non-null. When it is false,
		// neither the reversal checkbox nor its button is added.
		Boolean lineReversalActive = (Boolean)parentFormModel.getValueModel("countryInfo.lineReversalActive").getValue();
		if(lineReversalActive)
		{
			b.add("reversalEnabled", null, "gapafter 10, split 2, hidemode 3");
			LineReversalCommand lineReversalCmd = new LineReversalCommand(getFormModel());
			lineReversalCmd.setLabel(getMessage("telephoneLineDetails.lineReversal.button"));
			AbstractButton lineReversalBtn = lineReversalCmd.createButton();
			b.add(lineReversalBtn,"hidemode 3, w button:n:pref, growx");
			// Ties the button to the reversalEnabled field's metadata so it follows that field's
			// state.
			FormHelper.bindComponentsToFieldMetaData(getFormModel(), "reversalEnabled", lineReversalBtn);
		}
		b.addHelpBorder("telephoneLineDetails.phoneServices.title", "Help_TeleLine_PhoneSvcs");
		return b.getForm();
	}
	
	private JComponent createCallHandlingControl() {
		Border tabBorder = new EmptyBorder(5,5,5,5);
		ComponentFactory componentFactory = getComponentFactory();
		
		MiGLayoutBuilder b = new MiGLayoutBuilder("ins 10, fillx");
		final JTabbedPane distPane = componentFactory.createTabbedPane();
		Form distForm;
		JComponent distComp;
		
		// Builds one CallHandlingModeForm per number under its dist prefix and adds them as tabs
		// 0, 1 and 2. The listener below addresses the tabs by these indexes, so the order
		// matters.
		distForm = CallHandlingModeForm.createForm(getFormModel(), "dist[0].", true);
		distComp = distForm.getControl();
		distComp.setBorder(tabBorder);
		componentFactory.addConfiguredTab(distPane, "PSTN_MainNumber", distComp);
		
		distForm = CallHandlingModeForm.createForm(getFormModel(), "dist[1].", true);
		distComp = distForm.getControl();
		distComp.setBorder(tabBorder);
		componentFactory.addConfiguredTab(distPane,"PSTN_DistinctiveRing1", distComp);
		
		distForm = CallHandlingModeForm.createForm(getFormModel(), "dist[2].", true);
		distComp = distForm.getControl();
		distComp.setBorder(tabBorder);
		componentFactory.addConfiguredTab(distPane,"PSTN_DistinctiveRing2", distComp);
		
		// On any change, recomputes all three tabs from the current flags. Tabs 1 and 2 need both
		// the main flag and their own. Example: flags true, false, true enable tabs 0 and 2 and
		// disable tab 1. All three flags must be non-null Booleans, since they are unboxed.
		PropertyChangeListener distListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean active0 = (Boolean)getValue("dist[0].active");
				boolean active1 = (Boolean)getValue("dist[1].active");
				boolean active2 = (Boolean)getValue("dist[2].active");
				distPane.setEnabledAt(0, active0);
				distPane.getComponentAt(0).setEnabled(active0);
				distPane.setEnabledAt(1, active0 && active1);
				distPane.getComponentAt(1).setEnabled(active0 && active1);
				distPane.setEnabledAt(2, active0 && active2);
				distPane.getComponentAt(2).setEnabled(active0 && active2);
			}
		};
		getValueModel("dist[0].active").addValueChangeListener(distListener);
		getValueModel("dist[1].active").addValueChangeListener(distListener);
		getValueModel("dist[2].active").addValueChangeListener(distListener);
		// Value listeners fire only on later changes. This direct call, with an unused null event,
		// sets the tabs' enabled state for the initial values.
		distListener.propertyChange(null);
		
		b.add(distPane, "grow");
		b.addHelpBorder("telephoneLineDetails.callhandling.title", "Help_TeleLine_CallHandling");
		return b.getPanel();
	}
	
}
