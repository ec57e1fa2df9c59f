/*
 * Builds the no-answer cascade form for one mode: it names the row labels, builds property paths
 * under "noAnswer", shows a rings combo on every row, and gives the action combo a renderer that
 * shows NOTHING as a keep-ringing entry.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;

import java.text.MessageFormat;
import java.util.Map;

import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;

public class NoAnswerForm extends CallCascadeForm {

	private static final String FORMAT_PREFIX = "noAnswer.mode[{0}].callHandling[{1}].";
	private static final MessageFormat RINGS_FORMAT = 
		new MessageFormat(FORMAT_PREFIX + "rings");
	private static final MessageFormat ACTION_FORMAT = 
		new MessageFormat(FORMAT_PREFIX + "action");
	
	private static final String ROW_0_LABEL = "CallCascadePanel_label_NoAnswer_firstAction";
	private static final String ROW_LABEL = "CallCascadePanel_label_secondRow";
	
	public NoAnswerForm(FormModel formModel, int modeIndex,
			CallHandlingTargetType[][] options) {
		super(formModel, modeIndex, options);
	}

	@Override
	protected String getRowLabel(int rowIndex) {
		if (rowIndex == 0)
			return ROW_0_LABEL;
		else
			return ROW_LABEL;
	}

	@Override
	protected String getActionPath(int mode, int rowIndex) {
		Object[] args = {mode, rowIndex};
		// Example: mode 0, row 2 formats to "noAnswer.mode[0].callHandling[2].action";
		// getRingsPath uses the same indices with "rings".
		return ACTION_FORMAT.format(args);
	}

	@Override
	protected String getRingsPath(int mode, int rowIndex) {
		Object[] args = {mode, rowIndex};
		return RINGS_FORMAT.format(args);
	}
	
	/**
	 * One static renderer serves every instance; for NOTHING it passes the string "KEEP_RINGING"
	 * to the inherited text lookup in place of the enum value, and all other values pass through
	 * unchanged.
	 */
	private static final ListCellRenderer ACTION_COMBO_RENDERER = new TranslatedListRenderer() {
		@Override
		protected String getTextValue(Object value) {
			if (value == CallHandlingTargetType.NOTHING)
				value = "KEEP_RINGING";
			
			return super.getTextValue(value);
		}
	};
	
	@Override
	protected Map<String, Object> createActionContext(int rowIndex) {
		Map<String, Object> context = super.createActionContext(rowIndex);
		// Adds the renderer to the map built by the superclass under the key
		// "ACTION_RENDERER_PROP", leaving the map's other entries as they are.
		context.put("ACTION_RENDERER_PROP", ACTION_COMBO_RENDERER);
		return context;
	}
	
	@Override
	protected boolean hasRingsCombo(int rowIndex) {
		// Returns true whatever the rowIndex.
		return true;
	}

}
