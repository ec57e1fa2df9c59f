/*
 * Builds the editing panel for one auto attendant: its name, one row per DTMF digit plus a
 * fax-detection row, the action taken after the greeting times out, and, on a live system only,
 * greeting record, load and play buttons with the greeting length and file date. The constructor
 * adds a read-only greeting-length value model to the form model and ties the fields to the
 * "active" flag with disable rules. createFormControl then stacks the panels with MiG layout
 * builders. Country, language options and the live-system flag are read from the root form model.
 * Each call cascade binding is split into separate action and target combos.
 */
package com.welvotor.ui.view.autoAttendants;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.ui.commands.LoadAudioFileCommand;
import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.CallCascadeFilterProvider;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AutoAttendantDetailForm extends PhoenixDetailForm
{
	// Custom date format to use for the greeting length
	static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss 'min'");

	/**
	 * Field initializers run after the superclass constructor, so getFormModel() already returns
	 * this detail form's model here. One instance is shared by every DTMF row and the timeout
	 * action.
	 */
	private final CallCascadeFilterProvider allowOneSelfFilter = new CallCascadeFilterProvider(getFormModel(), true);

	/**
	 * MiG size groups (sgx 1, 2, 3) give the action, target and language columns equal widths in
	 * every row of the layout that uses them.
	 */
	private static final String CC_ACTION_CONSTRAINTS = "bottom, w pref:pref, growx, sgx 1";
	private static final String CC_TARGET_CONSTRAINTS = "left, bottom, w 100:200:, growx, sgx 2";
	private static final String CC_LANG_CONSTRAINTS = "growx, sgx 3";
	
	public AutoAttendantDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList)
	{
		super(parentFormModel, parentFormModel.getId(), childFormObjectHolder, masterList);
		
		// Must be registered before createFormControl runs, because createGreetingsPanel binds a
		// JLabel to "musicFileTimeSeconds". The value model refreshes itself when the form object
		// or the stats' greetingTime changes.
		ValueModel greetingTimeVM = new AAGreetingTimeValueModel(getFormModel());
		FormHelper.addValueModelToFormModel(getFormModel(), "musicFileTimeSeconds", greetingTimeVM);
		addComponentFilter("name", new LimitedDigitTextComponentFilter(24));
		// fields are disabled while the AA is inactive
		addDisableRule("name", "active", false);
		// one row per DTMF digit
		for (int i = 0; i < 6; i++)
		{
			// The loop bound of 6 must match the number of DTMF rows built in
			// createDuringPlaybackPanel, or some rows would ignore the active flag.
			addDisableRule("dtmf[" + i + "].action", "active", false);
			addDisableRule("dtmf[" + i + "].promptLang", "active", false);
		}
		addDisableRule("fax.action", "active", false);
		addDisableRule("timeout.time", "active", false);
		addDisableRule("timeout.action", "active", false);
		
		// Links the "active" property to a warning that uses the given title and panel text keys.
		DisableWarningListener.initialize(getFormModel(), "active", "DISABLE_AA_TITLE", "AA_DISABLE_PANEL_TEXT", "AA_DISABLE_PANEL_TEXT2");
	}

	@Override
	protected JComponent createFormControl()
	{
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx, gapy 10");
		
		builder.add(createNamePanel(), "growx");
		builder.row();
		builder.add(createDuringPlaybackPanel(), "growx");
		builder.row();
		builder.add(createAfterPlaybackPanel(), "growx");
		builder.row();
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// Unboxing assumes liveSystem holds a non-null Boolean. When it is false, the greeting
		// buttons and labels are never built, although the greeting-length value model is still
		// registered.
		boolean isLiveSystem = ((Boolean)parentFormModel.getValueModel("liveSystem").getValue()).booleanValue();
		if (isLiveSystem)
		{
			builder.add(createGreetingsPanel(), "growx");
		}
		// Wraps the whole form in a border whose checkbox is bound to "active", which drives all
		// the disable rules.
		builder.addCheckedBorder("active", "Help_AA_Activate", "autoattendant.activate.label", "id"); 
		return builder.getForm();
	}
	
	private JComponent createNamePanel()
	{
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory());
		formBuilder.add(getComponentFactory().createLabel("autoattendant.name.labelColon"));
		formBuilder.addSingle("name");
		return formBuilder.getForm();
	}

	private JComponent createDuringPlaybackPanel()
	{
		BindingFactory bindingFactory = getBindingFactory();
		ComponentFactory componentFactory = getComponentFactory();
		

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		
		// column header labels
		builder.add(componentFactory.createLabel("AutoAttendant_CallerPresses_label"), "bottom, center");
		builder.add(componentFactory.createLabel("AutoAttendant_Action_label"), "bottom, center");
		builder.add(componentFactory.createLabel("AutoAttendant_Resource_label"), "bottom, center");
		builder.add(componentFactory.createLabel("AutoAttendant_SystemPrompts_label"), "bottom, center");
		// Ends the header row with its own gap. The digit loop below therefore starts its first
		// row without calling row().
		builder.row("5"); // "5" this should be a gapy more than the normal row's gapy
				
		
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        // DTMF items
        for (int i = 0; i < 6; i++)
        {
        	// Rows 1 to 5 start a new row. Row 0 goes into the row that the header row("5")
        	// already opened.
        	if (i > 0)
			{
				builder.row();
			}
			if (i == 0)
			{
				// the label of the first digit depends on the country's hunt group setting
				TSCountryInformation countryInfo = (TSCountryInformation)rootFormModel.getValueModel("countryInfo.countryCode").getValue();
				// The label for the first row depends on the country setting. If
				// getCountryHuntGroup9() returns 9, the row shows "0 :". Any other value shows "9
				// :". Rows 1 to 5 are labelled with their index, for example "3 :".
				if (countryInfo.getCountryHuntGroup9() != 9)
				{
					builder.add(componentFactory.createLabel("9 :"), "center");
				}
				else
				{
					builder.add(componentFactory.createLabel("0 :"), "center");
				}
			}
			else
			{
				builder.add(componentFactory.createLabel(i + " :"), "center");
			}
        	Map<String, Object> context = new HashMap<String, Object>();
        	context.put("OPTIONS_PROP", CallCascadeViewOptions.autoAttendantDuring);
        	context.put("CONSTRAINT_PROVIDER_PROP", allowOneSelfFilter);
        	// The binding's control is a CallCascadeCombo, but only its action and target combos
        	// are placed, each in its own cell.
        	Binding binding = bindingFactory.createBinding("dtmf[" + i + "].action", context);
    		CallCascadeCombo ccCombo = (CallCascadeCombo)binding.getControl();
			builder.add(ccCombo.getActionCombo(), CC_ACTION_CONSTRAINTS);
			builder.add(ccCombo.getTargetCombo(), CC_TARGET_CONSTRAINTS);
			
			FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
			context = new HashMap<String, Object>();
			// Every row gets the same language option list from the root model. The custom
			// renderer expands the first entry.
			context.put("selectableItems", parentFormModel.getValueModel("languages.defaultLanguageOptions"));
			context.put("renderer", new LanguageListRenderer());
			binding = bindingFactory.createBinding(JComboBox.class, "dtmf[" + i + "].promptLang", context);
			builder.addSingle(binding, CC_LANG_CONSTRAINTS);
        }
        // fax detection row
        builder.row("20");
        // The label spans the digit and action columns. The fax action and target combos then
        // share one spanning cell through "split 2".
        builder.add(componentFactory.createLabel("AutoAttendant_FaxDetected_label"), "right, span 2");
		Map<String, Object> context = new HashMap<String, Object>();
    	context.put("OPTIONS_PROP", CallCascadeViewOptions.autoAttendantFax);
		Binding binding = bindingFactory.createBinding("fax.action", context);
		CallCascadeCombo ccCombo = (CallCascadeCombo)binding.getControl();
	    builder.add(ccCombo.getActionCombo(), CC_ACTION_CONSTRAINTS + ", split 2, spanx");
		builder.add(ccCombo.getTargetCombo(), CC_TARGET_CONSTRAINTS);
		
		builder.addHelpBorder("AutoAttendant_DuringAction_title", "Help_AA_DuringPlayback");
        return builder.getForm();
	}
	
	/**
	 * Renders the first (default) language together with the name of the language that follows it
	 */
	private static class LanguageListRenderer extends TranslatedListRenderer
	{
		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			ListModel model = list.getModel();
			int itemIndex;
			// Swing passes index -1 when it renders the closed combo's current value. The selected
			// index is used instead, so the expanded text also appears there.
			if (index == -1)
			{
				itemIndex = list.getSelectedIndex();
			}
			else
			{
				itemIndex = index;
			}
			// The first entry shows the name of the second entry beside it. For items [A, B, C],
			// row 0 shows "A (B)". A list with a single item shows it unchanged.
			if (itemIndex == 0 && model.getSize() > 1)
			{
				value = getTextValue(value) + " (" + getTextValue(model.getElementAt(1)) + ")";
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
	
	private JComponent createAfterPlaybackPanel()
	{
		BindingFactory bindingFactory = getBindingFactory();
		ComponentFactory componentFactory = getComponentFactory();

		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
				
		// Section Header
		builder.add(componentFactory.createLabel("AutoAttendant_finish_label"), "spanx");
		builder.row();

		Binding binding = null;
		Map<String, Object> context = null;
		
		// Combo box and wait row
		builder.add(componentFactory.createLabel(getMessage("AutoAttendant_wait_label")));
		context = new HashMap<String, Object>();
		// Wait times are in milliseconds: 0 to 10 s in 1 s steps, then 15, 20, 25 and 30 s.
		Long[] options = {Long.valueOf(0), Long.valueOf(1000), Long.valueOf(2000), Long.valueOf(3000), Long.valueOf(4000), Long.valueOf(5000), Long.valueOf(6000), Long.valueOf(7000), Long.valueOf(8000), Long.valueOf(9000), Long.valueOf(10000), Long.valueOf(15000), Long.valueOf(20000), Long.valueOf(25000), Long.valueOf(30000)};
		context.put("selectableItems", options);
		context.put("renderer", new MillisecondsRenderer(false, true));
		binding = bindingFactory.createBinding(JComboBox.class, "timeout.time", context);
		builder.addSingle(binding);
		builder.add(componentFactory.createLabel("AutoAttendant_then_label"));
		context = new HashMap<String, Object>();
    	context.put("OPTIONS_PROP", CallCascadeViewOptions.autoAttendantAfter);
    	context.put("CONSTRAINT_PROVIDER_PROP", allowOneSelfFilter);
    	binding = bindingFactory.createBinding("timeout.action", context);
    	CallCascadeCombo ccCombo = (CallCascadeCombo)binding.getControl();
		builder.add(ccCombo.getActionCombo(), CC_ACTION_CONSTRAINTS + ", split 2, spanx");
		builder.add(ccCombo.getTargetCombo(), CC_TARGET_CONSTRAINTS);
		 
		builder.addHelpBorder("AutoAttendant_PostAction_title", "Help_AA_AfterPlayback");
		
        return builder.getForm();
	}
	
	private JComponent createGreetingsPanel()
	{
		CommandConfigurer commandConfigurer = getCommandConfigurer();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10");
		builder.add(getComponentFactory().createLabel("AutoAttendant_loadGreeting_label"));
		MiGLayoutBuilder buttonBuilder = new MiGLayoutBuilder("ins 0");

		// Each of the three buttons gets its own disable rule on "active". Record and play open an
		// extension picker and send a command path that contains this auto attendant's id.
		ActionCommand recordAudioCommand = new RecordAAGreetingCommand(getFormModel());
		commandConfigurer.configure(recordAudioCommand);
		AbstractButton btn = recordAudioCommand.createButton();
		// Disable button while the AA is inactive
		addDisableRule("active", false, btn);
		buttonBuilder.add(btn, "wmin button, sgx b");
		
		// The path pattern contains a {0} placeholder and is given the id value model.
		ActionCommand loadAudioCommand = new LoadAudioFileCommand("/db/System/ogm[{0}]", getValueModel("id"));
		commandConfigurer.configure(loadAudioCommand);
		btn = loadAudioCommand.createButton();
		// Disable button while the AA is inactive
		addDisableRule("active", false, btn);
		buttonBuilder.add(btn, "wmin button, sgx b");
		
		buttonBuilder.row();
		
		ActionCommand playAudioCommand = new PlayAAGreetingCommand(getFormModel());
		commandConfigurer.configure(playAudioCommand);
		btn = playAudioCommand.createButton();
		// Disable button while the AA is inactive
		addDisableRule("active", false, btn);
		buttonBuilder.add(btn, "wmin button, sgx b");

		// The button panel sits beside the label and spans the rows below, so the length and date
		// labels stay to its left.
		builder.add(buttonBuilder.getPanel(), "top, gapx 10, spany");
		builder.row();
		
		// Displays the greeting length as minutes and seconds, in the format of TIME_FORMAT.
		Binding binding = bindingFactory.createBinding(JLabel.class, "musicFileTimeSeconds");
		builder.add(binding, "split 2", "w 100");
		builder.row();
		binding = bindingFactory.createBinding(JLabel.class, "fileDate");
		builder.add(binding, "split 2", "w 100");

		builder.addHelpBorder("AutoAttendant_LoadGreeting_title", "Help_AA_Load");
		
		return builder.getForm();
	}
}
