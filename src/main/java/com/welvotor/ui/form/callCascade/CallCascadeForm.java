/*
 * Base for the call cascade forms: it lays out one row per entry of targetTypes. Each row has a
 * label, an optional rings combo and an action/target combo pair, all bound to property paths that
 * subclasses supply for a given mode and row. The constructor calls those path methods, so
 * subclass overrides run before subclass fields are set. createFormControl builds the MigLayout
 * builder and hands it to addCallCascadeComponents, which subclasses may extend. Rules registered
 * in the constructor make each later row depend on the target chosen in every earlier row.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;

public abstract class CallCascadeForm extends PhoenixForm
{
	private static final Integer[] rings = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	private static final Border LABEL_BORDER = new EmptyBorder(0, 0, 4, 0);
	private static final String RINGS_LABEL = "CallCascadePanel_label_rings";
	
	private final int mode;
	private final CallHandlingTargetType[][] targetTypes;
	private static final String PANEL_CONSTRAINTS = "ins 10, fill, bottom";
	/**
	 * Five columns: row label, rings combo, rings label, action combo and a growing target combo.
	 */
	private static final String COLUMN_CONSTRAINTS = "[pref!][pref!][pref!][pref!][grow]";
	/**
	 * The 10:push gap before the first row pushes the rows toward the bottom of the panel.
	 */
	private static final String ROW_CONSTRAINTS = "10:push[][]";
	
	private static final String CC_LABEL_CONSTRAINTS = "bottom";
	private static final String CC_RINGS_CONSTRAINTS = "bottom, wmin 35";
	private static final String CC_ACTION_CONSTRAINTS = "bottom, w pref:pref, growx, sgx 1";
	private static final String CC_TARGET_CONSTRAINTS = "left, bottom, w 100:200:, growx, sgx 2";
	
	protected abstract String getRowLabel(int j);
	protected abstract String getRingsPath(int mode, int row);
	protected abstract String getActionPath(int mode, int row);
	
	private static class DisableCascadeConstrant extends AbstractPropertyConstraint
	{
		public DisableCascadeConstrant(String property)
		{
			super(property);
		}

		@Override
		protected boolean test(PropertyAccessStrategy p)
		{
			// Returns false only when the earlier row's target has a non-null type that is not
			// terminating; a null type counts as passing.
			CallHandlingTarget t = (CallHandlingTarget)p.getPropertyValue(getPropertyName());
			if (t.getType() != null && !t.getType().isTerminating() )
				return false;
			return true;
		}		
	}
	
	/** 
	 * Creates the form
	 * @param formModel 		the form's model
	 * @param mode		0 based mode for which to display the form (IN-HOUR/OUT-OF-HOUR)
	 * @param targetTypes 		the targetTypes to represent
	 */
	public CallCascadeForm(FormModel formModel, int mode, CallHandlingTargetType[][] targetTypes)
	{
		super(formModel);
		this.mode = mode;
		this.targetTypes = targetTypes;
		// Row 0 has no earlier rows, so rules start at row 1. With three rows, row 2 gets
		// constraints on rows 1 and 0, and row 1 on row 0 only, for both its rings and action
		// paths.
		for (int i=1; i<targetTypes.length; ++i)
		{
			String actionPath = getActionPath(mode, i);
			String ringsPath = getRingsPath(mode, i);
			for (int j=i-1; j>-1; --j)
			{
				String disablePath = getActionPath(mode, j);
				addDisableRule(ringsPath, new DisableCascadeConstrant(disablePath));
				addDisableRule(actionPath, new DisableCascadeConstrant(disablePath));	
			}
		}
	}
	
	/**
	 * Indicates if this row should display a rings combo
	 * 
	 * @param j	The row
	 * @return	boolean 	true if should display rings combo
	 */
	protected boolean hasRingsCombo(int j)
	{
		return (j != 0);
	}
	
	public int getMode() { return mode; }
	
	@Override
	protected final JComponent createFormControl()
	{
		MiGLayoutFormBuilder cascadeLayout = new MiGLayoutFormBuilder(getBindingFactory(), PANEL_CONSTRAINTS, COLUMN_CONSTRAINTS, ROW_CONSTRAINTS);
		addCallCascadeComponents(cascadeLayout);
		return cascadeLayout.getForm();
	}
	
	protected void addCallCascadeComponents(MiGLayoutFormBuilder cascadeLayout)
	{
		BindingFactory bf = getBindingFactory();
		for (int j=0; j<targetTypes.length; ++j)
		{
			cascadeLayout.row();
			if( hasRingsCombo(j) )
			{
				cascadeLayout.add(createRowLabel(getRowLabel(j)), CC_LABEL_CONSTRAINTS);
		        Map<String, Object> context = createRingsContext(j);
		        Binding ringsCombo = bf.createBinding(JComboBox.class, getRingsPath(mode, j), context);
		        cascadeLayout.addSingle(ringsCombo, CC_RINGS_CONSTRAINTS);
				cascadeLayout.add(createRowLabel(RINGS_LABEL), CC_LABEL_CONSTRAINTS);
			}
			else
				cascadeLayout.add(createRowLabel(getRowLabel(j)), CC_LABEL_CONSTRAINTS+", span 3");
		    Map<String, Object> context = createActionContext(j);
			// The binding's control is cast to CallCascadeCombo. Its action and target combos go
			// into separate columns, and sgx 1 and sgx 2 keep each of those columns the same width
			// across rows.
			Binding actionCombo = (Binding)bf.createBinding(getActionPath(mode, j), context);
			CallCascadeCombo callCascadeCombo = (CallCascadeCombo)actionCombo.getControl();
			cascadeLayout.add(callCascadeCombo.getActionCombo(), CC_ACTION_CONSTRAINTS);
			cascadeLayout.add(callCascadeCombo.getTargetCombo(), CC_TARGET_CONSTRAINTS);
		}
	}
	
	protected Map<String, Object> createRingsContext(int row)
	{
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", rings);

        return context;
	}
	
	protected Map<String, Object> createActionContext(int row)
	{
        Map<String, Object> context = new HashMap<String, Object>();
		// Each row gets its own array of target types under OPTIONS_PROP; row must be below
		// targetTypes.length.
		context .put("OPTIONS_PROP", targetTypes[row] );
        return context;
	}
	
	protected JLabel createRowLabel(String s)
	{
		JLabel label = getComponentFactory().createLabel(s);
		label.setBorder(LABEL_BORDER);
		return label;
	}
	
}
