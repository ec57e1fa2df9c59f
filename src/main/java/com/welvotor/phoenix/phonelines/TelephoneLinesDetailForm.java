/*
 * Builds and drives the Swing detail form for one telephone line: an activation section with
 * carrier choice, line numbers and calibration, a services section with line reversal, and call
 * routing tabs for the main number and two distinctive rings. Components are built once through
 * createFormControl, while setSelectedIndex refreshes carrier choices and line reversal visibility
 * for each newly selected line, so it relies on createServicesSection having already filled
 * lineReversalChecks. Ring and holiday tab enablement follows the dist[n].active and
 * holidayModeEnabled value models through listeners. Before commit, addChange gathers dirty fields
 * into a ChangeModel for the ChangeSetProvider, giving call routing values the PSTN path prefix of
 * their dist.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.commands.calibrateLines.CalibrateLinesCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallRoutingPanel;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.form.binding.Binding;

/**
 * This is the detail form for a telephone line
 */
public class TelephoneLinesDetailForm extends AbstractPhoenixDetailForm {
	private static final Log LOG = LogFactory.getLog(TelephoneLinesDetailForm.class);
	/**
	 * Arguments are passed as {boxId, lineId, distNumber}, so the line id lands in the PSTN index
	 * and the box id in the box index.
	 */
	private static final MessageFormat PREFIX = new MessageFormat("/db/PSTN[{1}]/box[{0}]/dist[{2}]");
	private final CalibrateLinesCommand calibrateCommand;
	private JComboBox carrierCombo;
	private final JLabel carrierLabel = new JLabel(getMessage("telephoneLineDetails.carrier.label"));
	/**
	 * Receives the ChangeModel built by addChange whenever at least one field is dirty.
	 */
	private final ChangeSetProvider changeSetProvider;
	/**
	 * One mode tab pane per ring tab, filled in createCallRoutingSection; the holiday tab is the
	 * third tab (index 2) of each.
	 */
	private final List<JTabbedPane> holidayModeTabs = new ArrayList<JTabbedPane>();
	private final AbstractButton lineReversalButton = getComponentFactory().createButton("telephoneLineDetails.lineReversal.button");
	/**
	 * Assigned only in createServicesSection; setSelectedIndex shows or hides element 1 of it.
	 */
	private JComponent[] lineReversalChecks;
	/**
	 * Holds one tab per ring, in the order given by getRingTabNames, so tab index n matches
	 * dist[n].
	 */
	private JTabbedPane ringTabs; 

	public TelephoneLinesDetailForm(ChangeSetProvider changeTracker, 
			HierarchicalFormModel parentFormModel,
			String formId, 
			ValueModel childFormObjectHolder,
			ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		changeSetProvider = changeTracker;
		
		CommandManager commandManager = getActiveWindow().getCommandManager();
		calibrateCommand = (CalibrateLinesCommand) commandManager.getCommand("calibrateLinesCommand");
		carrierCombo = getComponentFactory().createComboBox();
	}

    public void initialize() {
	    // Attaches a confirmation dialog to the dist[0].active property, using the given message
	    // keys for its title and texts.
	    new DisableConfimationDialog(this, "dist[0].active", "DISABLE_TELEPHONE_NUMBER_TITLE", "TELEPHONE_DISABLE_PANEL_TEXT", "TELEPHONE_DISABLE_PANEL_TEXT2");
    }

	@Override
    public void preCommit(FormModel formModel) {
		// Runs before super.preCommit, so the change is recorded from the field states as they
		// stand before the superclass commit step.
		addChange(getSelectedIndex());
		super.preCommit(formModel);
    }

	@Override
    public void setSelectedIndex(int index){
		// The superclass switches the form object first, so the country info and carrier index
		// read below belong to the newly selected line.
		super.setSelectedIndex(index);
		TelephoneLine telephoneLine = (TelephoneLine) getFormObject();
		TSCountryInformation countryInfo = telephoneLine.getCountryInfo();
		String supportedCarriers = null == countryInfo ? null : countryInfo.getSupportedCarriers();
		if (null == countryInfo && LOG.isWarnEnabled()) {
			LOG.warn("Couldn't retrieve country info");
		}
		if (null == supportedCarriers && LOG.isWarnEnabled()) {
			LOG.warn("Couldn't retrieve supported carriers list from country info");
		}
		// With no carrier list, a single empty entry is used, which hides the combo and its label;
		// for example "A,B" gives two entries and shows them.
		String[] carriers = (null == supportedCarriers) ? new String[] { "" }
				: supportedCarriers.split(",");
		boolean multipleCarriers = (carriers.length > 1);
		carrierCombo.setModel(new DefaultComboBoxModel(carriers));
		carrierCombo.setVisible(multipleCarriers);
		carrierLabel.setVisible(multipleCarriers);
		if (multipleCarriers) {
			// Set carrier index
			Integer currentCarrier = (Integer) getFormModel().getValueModel("carrierIndex").getValue();
			// The model's carrierIndex is 1-based and the combo is 0-based: a carrierIndex of 2
			// selects combo entry 1.
			carrierCombo.setSelectedIndex(currentCarrier.intValue() - 1);
			carrierCombo.addItemListener(new ItemListener() {
				@Override
                public void itemStateChanged(ItemEvent evt) {
					if (ItemEvent.SELECTED == evt.getStateChange()) {
						// Converts back to the 1-based model value, so picking the first entry
						// stores 1.
						int index = carrierCombo.getSelectedIndex() + 1;
						getFormModel().getValueModel("carrierIndex").setValue(index);
					}
				}
			});
		}
		boolean showLineReversal = telephoneLine.lineReversalIsVisible();
		lineReversalButton.setVisible(showLineReversal);
		lineReversalChecks[1].setVisible(showLineReversal);
	}
	
	/**
	 * Records dirty fields of the line at the given list index into a ChangeModel; -1 means no
	 * selection and records nothing.
	 */
	protected void addChange(int index) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter addChange(" + index + ")");
		}
		
		if(index == -1){
			if (LOG.isDebugEnabled()) {
				LOG.debug("exit addChange(" + index + ")");
			}
			return;
		}
		
		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(getFormModel().getFormObject());
		
		TelephoneLine model = (TelephoneLine) getFormObject();
		
		ValidatingFormModel formModel = getFormModel();
		Set<String> fieldNames = formModel.getFieldNames();
		
		boolean foundChange = false;
		
		// Each dirty field is added once; call handling fields are matched by substring, so any
		// nested field under a dist's callHandling takes the first three branches.
		for (String fieldName : fieldNames) {
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if(metaData.isDirty()){
				/*
				 * Call Handling
				 */
				if (fieldName.contains("dist[0].callHandling")) {
					CallRouting callHandling = model.getDist().get(0).getCallHandling();
					callHandling.setPrefix(PREFIX.format(new Object[] {model.getBoxId(), model.getLineId(), 1}));
					changeModel.addField(fieldName, callHandling);
				} else if (fieldName.contains("dist[1].callHandling")) {
					CallRouting callHandling = model.getDist().get(1).getCallHandling();
					callHandling.setPrefix(PREFIX.format(new Object[] {model.getBoxId(), model.getLineId(), 2}));
					changeModel.addField(fieldName, callHandling);
				} else if (fieldName.contains("dist[2].callHandling")) {
					CallRouting callHandling = model.getDist().get(2).getCallHandling();
					callHandling.setPrefix(PREFIX.format(new Object[] {model.getBoxId(), model.getLineId(), 3}));
					changeModel.addField(fieldName, callHandling);
				} else {
					// Fields outside call handling are recorded by name only; the line itself was
					// attached to the ChangeModel through setModel above.
					changeModel.addField(fieldName);
				}
				foundChange = true;
			}
		}
		
		// An empty ChangeModel is never added, so lines without edits cause no save work.
		if (foundChange) {
			 changeSetProvider.getDetailChanges().add(changeModel);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("exit addChange(" + index + ")");
		}
	}
	
	protected JComponent createFormControl() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("insets 0, flowy, fillx");
		
		layoutBuilder.add(createActivationSection(), "growx");
		layoutBuilder.add(createServicesSection(), "growx");
		layoutBuilder.add(createCallRoutingSection(), "growx");
		
		return layoutBuilder.getPanel();
	}

	private void addActivationListener(final int index) {
		getFormModel().getValueModel("dist[" + index + "].active").addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Ring tab n is enabled only while dist[n].active is exactly Boolean.TRUE; null or
				// false disables it.
				ringTabs.setEnabledAt(index, Boolean.TRUE.equals(evt.getNewValue()));				
			}
		});
	}

	private JPanel createActivationSection(){
		MiGLayoutFormBuilder builder=new MiGLayoutFormBuilder(getBindingFactory(),"ins 10, fillx");

		builder.add(carrierLabel,"gapbefore 2, split 2");
		builder.add(carrierCombo,"gapafter 2, hidemode 2, growx");
		// The connection status label is added only outside file mode, bound to the line's
		// connected property.
		if (! TelephoneLine.isFileMode()) {
		final Binding binding = getBindingFactory().bindControl(new JLabel(), "connected");
		builder.add(binding, "split 2, right", "gapafter 2");
		}

		builder.row();
		builder.add(createLinePanel(),"growx, growy");
		builder.add(createCalibrationPanel(),"growx, growy");
		builder.addCheckedBorder("dist[0].active","Help_TeleLine_Activate","telephoneLineDetails.title","boxId","lineId");
		return builder.getForm();
	}
	
	private JComponent createCallRoutingSection() {
		JPanel spacer = getComponentFactory().createPanel(new MigLayout("ins 10, fill"));
		ringTabs = getComponentFactory().createTabbedPane();
		
		String rings[] = getRingTabNames();
		CallRoutingPanel callRoutingPanel = new CallRoutingPanel(getBindingFactory(), getComponentFactory(), getApplicationContext(), getFormModel(), CallRoutingPanel.Owner.PSTN);
		for (int ring = 0; ring < rings.length; ring++) {
			JTabbedPane modeTabs = getComponentFactory().createTabbedPane();
			
	        // Every mode panel takes the ring's own dist prefix, but each is passed
	        // dist[0].active, whatever the ring.
	        JComponent component = callRoutingPanel.getPanel(CallHandlingOptions.Mode.MODENAME1, "dist[" + ring + "].", "dist[0].active");
	        getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME1.getDisplayValue(), component);

	        component = callRoutingPanel.getPanel(CallHandlingOptions.Mode.MODENAME2, "dist[" + ring + "].", "dist[0].active");
	        getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME2.getDisplayValue(), component);

	        component = callRoutingPanel.createHolidayModeTab("dist[" + ring + "]."); 
	        getComponentFactory().addConfiguredTab(modeTabs, ModeEnum.MODENAME3.getDisplayValue(), component);
	        holidayModeTabs.add(modeTabs);
	        
	        JPanel modeTabsPanel = getComponentFactory().createPanel(new MigLayout("insets 2, fillx"));
	        modeTabsPanel.add(modeTabs, "growx");
	        getComponentFactory().addConfiguredTab(ringTabs, rings[ring], modeTabsPanel);
		}
		FormHelper.addHelpBorder(spacer, "telephoneLineDetails.callhandling.title", "Help_TeleLine_CallHandling");
		
		// Must come after the loop, since it enables tabs by index and the ring tabs and holiday
		// tabs must already exist.
		initializeRingTabs();
		
		spacer.add(ringTabs, "growx, growy");
		return spacer;
	}

	private JPanel createLinePanel() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 5, ins 10");
		formBuilder.setDefaultComponentConstraints("w 140lp!");

		formBuilder.add(getComponentFactory().createLabel("telephoneLineDetails.dist[0].number.labelColon"), "skip, right");
        formBuilder.addSingle("dist[0].number", "w 140lp!, pushx");
        
		formBuilder.row();
		formBuilder.addSingle("dist[1].active", "w 5lp");
        formBuilder.add("dist[1].number", "right", "w 140lp!, pushx");
		
        formBuilder.row();
		formBuilder.addSingle("dist[2].active", "w 5lp");
        formBuilder.add("dist[2].number", "right", "w 140lp!, pushx");
        formBuilder.addHelpBorder("telephoneLineDetails.phoneNumbers.title", "Help_TeleLine_PhoneNo");
		return formBuilder.getForm();

	}
	
	private JPanel createCalibrationPanel() {
		MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("gapy 5, ins 10");
		
		layoutBuilder.add(new JLabel(getMessage("PSTN_CalibrationInfo")), "span 2");
		layoutBuilder.row();
		AbstractButton calibrate = calibrateCommand.createButton();
		calibrate.setText(getMessage("Button_Calibrate"));
		layoutBuilder.add(calibrate, "wmin button");
		
		layoutBuilder.row();
		layoutBuilder.addHelpBorder("telephoneLineDetails.lineOptimization.title", "Help_TeleLine_LineOptim");

		return layoutBuilder.getPanel();
	}
	
	private JComponent createServicesSection() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, gapx 10, ins 10");
		formBuilder.add(getComponentFactory().createLabel("PSTN_lineServices_label"), "span 5");
		formBuilder.row();
		formBuilder.add("transferAndClear");
		formBuilder.add("threeWayCalling");
		formBuilder.add("huntRolloverBusy");
		formBuilder.row();
		formBuilder.add("callerId");
		formBuilder.add("callWaiting");
		// The lineReversal controls are kept so setSelectedIndex can hide the second element along
		// with the button per line.
		lineReversalChecks = formBuilder.add("lineReversal", null, "gapafter 10, split 2, hidemode 3");
		formBuilder.add(lineReversalButton, "hidemode 3, w button:n:pref, growx");
		// Keeps the button usable only while line reversal is switched on.
		getFormModel().getValueModel("lineReversal").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				lineReversalButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
			}
		});
		lineReversalButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The dialog works on this form's model, so its edits join the same dirty tracking
				// that addChange reads.
				LineReversalDialog lrd = new LineReversalDialog(getFormModel());
				lrd.showDialog();
			}
		});
		// The listener fires only on later changes, so the button's starting state is set here
		// from the current value.
		Object value = getFormModel().getValueModel("lineReversal").getValue();
		lineReversalButton.setEnabled(Boolean.TRUE.equals(value));

		formBuilder.addHelpBorder("telephoneLineDetails.phoneServices.title", "Help_TeleLine_PhoneSvcs");
	
		return formBuilder.getForm();
	}	
	
	/**
	 * Three names, one per dist; initializeRingTabs and addChange both assume exactly dist[0] to
	 * dist[2].
	 */
	private String[] getRingTabNames() {
		return new String[] {
				getMessage("PSTN_MainNumber"),
				getMessage("PSTN_DistinctiveRing1"),
				getMessage("PSTN_DistinctiveRing2")};
	}

	/**
	 * Listeners are added before the initial states are read, so later changes are tracked on top
	 * of the starting values set here.
	 */
	private void initializeRingTabs() {
		addActivationListener(0);
		addActivationListener(1);
		addActivationListener(2);

		setInitialValue(0);
		setInitialValue(1);
		setInitialValue(2);
		
		Object holidayValue = getFormModel().getValueModel("holidayModeEnabled").getValue();
		for (JTabbedPane tab: holidayModeTabs) {
			// Holiday tabs start from the current holidayModeEnabled value and then follow its
			// changes; a null new value would fail on unboxing below.
			tab.setEnabledAt(2, Boolean.TRUE.equals(holidayValue));
		}
		
		getFormModel().getValueModel("holidayModeEnabled").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				for (JTabbedPane tab: holidayModeTabs) {
					tab.setEnabledAt(2, (Boolean) evt.getNewValue());
				}
			}
		});
	}

	/**
	 * Gives ring tab n its starting state from dist[n].active, since the listener from
	 * addActivationListener only reacts to later changes.
	 */
	private void setInitialValue(int index) {
		Object value = getFormModel().getValueModel("dist[" + index + "].active").getValue();
		ringTabs.setEnabledAt(index, Boolean.TRUE.equals(value));
	}
}
