/*
 * Builds a tabbed pane of call-handling modes. Modes 0 and 1 each get a CallHandlingForm tab, and
 * mode index 2 gets an optional HolidayCallHandlingForm tab. Tab titles come from the ModeInfo
 * list under the root form model's "mode.info", which must hold at least two entries, or three
 * when the holiday tab is shown. The constructors are private; the static factories choose the
 * prefix, the per-mode target types and the heading key.
 */
package com.welvotor.ui.form.callHandling;

import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ModeInfo;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;

public class CallHandlingModeForm extends PhoenixForm {
	private final String prefix;
	/**
	 * Indexed by mode: 0 and 1 are regular modes and 2 is the holiday mode. Entry 2 may be null,
	 * in which case the holiday form omits its action and rings controls.
	 */
	private final CallHandlingTargetType modeTargetTypes[][];
	private final String labelOverrideKey;
	private final boolean showHolidayMode;

	private CallHandlingModeForm(FormModel formModel, String prefix,
			CallHandlingTargetType[] callRoutingMode1,
			CallHandlingTargetType[] callRoutingMode2,
			CallHandlingTargetType[] callRoutingHolidayMode, 
			boolean showHolidayMode) {
		this(formModel, prefix, callRoutingMode1, callRoutingMode2, callRoutingHolidayMode, null, showHolidayMode);
		
	}


	private CallHandlingModeForm(FormModel formModel, String prefix,
			CallHandlingTargetType[] callRoutingMode1,
			CallHandlingTargetType[] callRoutingMode2,
			CallHandlingTargetType[] callRoutingHolidayMode,
			String labelOverrideKey,
			boolean showHolidayMode) {
		super(formModel);
		
		this.prefix = prefix;
		modeTargetTypes = new CallHandlingTargetType[][] {
				callRoutingMode1, callRoutingMode2, callRoutingHolidayMode };
		
		this.labelOverrideKey = labelOverrideKey;
		this.showHolidayMode = showHolidayMode;
	}

	/**
	 * Every mode gets the same callRoutingMode list.
	 */
	public static Form createForm(FormModel formModel, String prefix, boolean showHolidayMode) {
		return new CallHandlingModeForm(formModel, prefix,
				CallHandlingViewOptions.callRoutingMode,
				CallHandlingViewOptions.callRoutingMode,
				CallHandlingViewOptions.callRoutingMode, showHolidayMode );
	}

	public static Form createForm(FormModel formModel, boolean showHolidayMode) {
		return new CallHandlingModeForm(formModel, "",
				CallHandlingViewOptions.callRoutingMode,
				CallHandlingViewOptions.callRoutingMode,
				CallHandlingViewOptions.callRoutingMode, showHolidayMode);
	}
	  
	/**
	 * The caller-ID variant passes null holiday types and the "Line_Handling_CallerID_label"
	 * heading to each regular mode tab.
	 */
	public static Form createCallerIdRoutingSchemaForm(ValidatingFormModel formModel, boolean showHolidayMode)	{
	  return new CallHandlingModeForm(formModel, "",
	    CallHandlingViewOptions.callRoutingMode,
	    CallHandlingViewOptions.callRoutingMode,
	    null, "Line_Handling_CallerID_label", showHolidayMode);
	}
																	
	
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();		
		FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		List<ModeInfo> modes = (List<ModeInfo>) rootFormModel.getValueModel("mode.info").getValue();
		
		JTabbedPane callCascadePane = componentFactory.createTabbedPane();
		
		// i is passed as the mode index, so the two tabs bind "callHandling.mode[0]" and
		// "callHandling.mode[1]" under the prefix.
		for (int i = 0; i < 2; i++) {
		    final ModeInfo info = modes.get(i);
			CallHandlingTargetType targetTypes[] = modeTargetTypes[i];
			String modeLabel = getMessages().getMessage(info);
			CallHandlingForm form = new CallHandlingForm(getFormModel(), prefix, i, targetTypes, this.labelOverrideKey);
			componentFactory.addConfiguredTab(callCascadePane, modeLabel, form.getControl());
		}
		
		if(showHolidayMode) {
		    ModeInfo info = modes.get(2);
			CallHandlingTargetType targetTypes[] = modeTargetTypes[2];
			String modeLabel = getMessages().getMessage(info);
			HolidayCallHandlingForm form = new HolidayCallHandlingForm(getFormModel(), prefix, targetTypes);
			componentFactory.addConfiguredTab(callCascadePane, modeLabel, form.getControl());
			// The holiday tab is enabled only when its ModeInfo reports an active target.
			// indexOfTab matches by title and returns the first tab with that title.
			callCascadePane.setEnabledAt(callCascadePane.indexOfTab(modeLabel), info.isTargetActive());
		}
		
		return callCascadePane;
	}
}
