/*
 * Call cascade form for the busy case: it supplies property paths of the form
 * busy.mode[m].callHandling[r].rings and .action, plus a row label key that differs for row 0. All
 * layout and rules come from the base class.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.model.CallHandlingTargetType;

import java.text.MessageFormat;

import org.springframework.binding.form.FormModel;

public class BusyForm extends CallCascadeForm
{
    private static final String FORMAT_PREFIX = "busy.mode[{0}].callHandling[{1}].";
    private static final MessageFormat RINGS_FORMAT = new MessageFormat(FORMAT_PREFIX + "rings");
    private static final MessageFormat ACTION_FORMAT = new MessageFormat(FORMAT_PREFIX + "action");
	private static final String ROW_0_LABEL = "CallCascadePanel_label_Busy_firstAction";
	private static final String ROW_LABEL = "CallCascadePanel_label_secondRow";

	/** 
	 * Creates the form
	 * @param formModel 		the form's model
	 * @param mode		0 based mode for which to display the form (IN-HOUR/OUT-OF-HOUR)
	 * @param targetTypes 		the targetTypes to represent
	 */
	public BusyForm(FormModel formModel, int mode, CallHandlingTargetType[][] targetTypes)
	{
		super(formModel, mode, targetTypes);
	}
	
	@Override
	protected String getRowLabel( int j )
	{
		if( j == 0 )
			return ROW_0_LABEL;
		return ROW_LABEL;
	}

	@Override
	protected String getActionPath(int mode, int row)
	{
		// For mode 0 and row 1 this yields busy.mode[0].callHandling[1].action; the base
		// constructor calls it, so it must use only static fields.
		Object[] args = new Object[]{ mode, row };
		return ACTION_FORMAT.format(args);
	}

	@Override
	protected String getRingsPath(int mode, int row)
	{
		Object[] args = new Object[]{ mode, row };
		return RINGS_FORMAT.format(args);
	}

}
