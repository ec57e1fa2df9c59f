/*
 * Builds the do-not-disturb cascade form for one mode: it puts a heading label ahead of the
 * inherited cascade rows and supplies the row labels and the property paths under "dnd" that each
 * row binds to.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.text.MessageFormat;

import org.springframework.binding.form.FormModel;

public class DnDForm extends CallCascadeForm {

	private static final String FORMAT_PREFIX = "dnd.mode[{0}].callHandling[{1}].";
	private static final MessageFormat RINGS_FORMAT = 
		new MessageFormat(FORMAT_PREFIX + "rings");
	private static final MessageFormat ACTION_FORMAT = 
		new MessageFormat(FORMAT_PREFIX + "action");
	
	private static final String ROW_0_LABEL = "CallCascadePanel_label_Dnd_firstAction";
	private static final String ROW_LABEL = "CallCascadePanel_label_secondRow";
	
	public DnDForm(FormModel formModel, int modeIndex,
			CallHandlingTargetType[][] options) {
		super(formModel, modeIndex, options);
	}

	@Override
	protected void addCallCascadeComponents(MiGLayoutFormBuilder formBuilder) {
		// The heading is added before the inherited components so it comes first; its constraints
		// align it to the bottom and span it across the columns.
		formBuilder.add(createRowLabel("CallCascadePanel_label_Dnd"), "bottom, spanx");
		super.addCallCascadeComponents(formBuilder);
	}

	@Override
	protected String getRowLabel(int rowIndex) {
		// Row 0 gets its own label, and every later row shares a single one.
		if (rowIndex == 0)
			return ROW_0_LABEL;
		else
			return ROW_LABEL;
	}

	@Override
	protected String getActionPath(int mode, int rowIndex) {
		// Example: mode 1, row 0 formats to "dnd.mode[1].callHandling[0].action"; getRingsPath
		// uses the same indices with "rings".
		Object[] args = {mode, rowIndex};
		return ACTION_FORMAT.format(args);
	}

	@Override
	protected String getRingsPath(int mode, int rowIndex) {
		Object[] args = {mode, rowIndex};
		return RINGS_FORMAT.format(args);
	}

}
