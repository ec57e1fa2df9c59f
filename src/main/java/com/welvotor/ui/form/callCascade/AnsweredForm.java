/*
 * Call cascade form for the answered case. It builds property paths under answered.mode[m] for
 * each row's rings and action. Above the rows it adds a combo bound to the mode's playName, and it
 * labels the first row differently from the later ones. Its constructor first lets the base
 * constructor register the row-to-row rules. It then ties every row, row 0 included, to the
 * answered combo with the CONNECT value.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.model.CallCascadeAnsweredAction;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AnsweredForm extends CallCascadeForm
{
    /**
     * {0} is the mode and {1} the row; for mode 1 and row 2 the rings path becomes
     * answered.mode[1].callHandling[2].rings.
     */
    private static final String FORMAT_PREFIX = "answered.mode[{0}].callHandling[{1}].";
    private static final MessageFormat ANSWERED_FORMAT = new MessageFormat("answered.mode[{0}].playName");
    private static final MessageFormat RINGS_FORMAT = new MessageFormat(FORMAT_PREFIX + "rings");
    private static final MessageFormat ACTION_FORMAT = new MessageFormat(FORMAT_PREFIX + "action");
    private static final String ROW_0_LABEL = "CallCascadePanel_label_Answered_firstAction";
	private static final String ROW_LABEL = "CallCascadePanel_label_secondRow";
	private final CallCascadeAnsweredAction[] answeredActions;

	/**
	 * Creates the form
	 * @param formModel 		the form's model
	 * @param mode		0 based mode for which to display the form (IN-HOUR/OUT-OF-HOUR)
	 * @param targetTypes 		the targetTypes to represent
	 * @param answeredActions 	the actions offered in the answered combo
	 */
	public AnsweredForm(FormModel formModel, int mode, CallHandlingTargetType[][] targetTypes, CallCascadeAnsweredAction[] answeredActions)
	{
		// The base constructor already calls getActionPath and getRingsPath before answeredActions
		// is assigned, so those overrides may rely only on static fields.
		super(formModel, mode, targetTypes);
		this.answeredActions = answeredActions;
		String disablePath = getAnsweredPath(mode);
		for (int i=0; i<targetTypes.length; ++i)
		{
			String actionPath = getActionPath(mode, i);
			String ringsPath = getRingsPath(mode, i);
			// Each call passes the row's path, the playName path and CONNECT to addDisableRule, so
			// every row depends on which answered action is chosen.
			addDisableRule(ringsPath, disablePath, CallCascadeAnsweredAction.CONNECT);
			addDisableRule(actionPath, disablePath, CallCascadeAnsweredAction.CONNECT);
		}
	}
	
	@Override
	protected void addCallCascadeComponents(MiGLayoutFormBuilder layout)
	{
		BindingFactory bf = getBindingFactory();
		// The label and the combo share one cell (split 2) that spans all columns, on a line
		// placed before the base class adds its rows.
		layout.add( createRowLabel("CallCascadePanel_label_Answered"), "bottom, split 2, spanx");
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", answeredActions);
        context.put("renderer", new TranslatedListRenderer());
        Binding answeredCombo = bf.createBinding(JComboBox.class, getAnsweredPath(getMode()), context);
        layout.addSingle(answeredCombo );
        super.addCallCascadeComponents(layout);
	}

	@Override
	protected String getRowLabel(int j)
	{
		if( j == 0 )
			return ROW_0_LABEL;
		return ROW_LABEL;
	}

	@Override
	protected String getActionPath(int mode, int row)
	{
		Object[] args = new Object[]{ mode, row };
		return ACTION_FORMAT.format(args);
	}

	@Override
	protected String getRingsPath(int mode, int row)
	{
		Object[] args = new Object[]{ mode, row };
		return RINGS_FORMAT.format(args);
	}
	
	protected String getAnsweredPath(int mode)
	{
		Object[] args = new Object[]{ mode };
		return ANSWERED_FORMAT.format(args);
	}

}
