/*
 * Builds a CallCascadeCombo from a binding context map, then ties it to a form property through a
 * CallCascadeBinding. createControl reads the options and index keys to pick which combo
 * constructor to call, and it sets the action renderer if one is given. doBind wraps that control
 * and passes on a context path when one is supplied.
 */
package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.model.CallAction;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

/**
 * Binder for CallCascadeCombo
 * 
 */
public class CallCascadeBinder extends AbstractBinder {

	public final static String OPTIONS_PROP = "options";
	public final static String INDEX_PROP = "optionsIndex";
    public final static String CONTEXT_PATH_PROP = "contextPath";
    public final static String ACTION_RENDERER_PROP = "actionRenderer";
	
	protected CallCascadeBinder() {
		// The array declares the context keys this binder supports, and they match the four
		// constants above.
		super(null, new String[] {OPTIONS_PROP, INDEX_PROP, CONTEXT_PATH_PROP, ACTION_RENDERER_PROP});
	}

	@Override
	protected JComponent createControl(Map context) {
        CallCascadeCombo ccCombo;
		if (context.containsKey(OPTIONS_PROP)) {
			Object options = context.get(OPTIONS_PROP);
			if (context.containsKey(INDEX_PROP)) {
				Integer index = (Integer) context.get(INDEX_PROP);
				// With an index present, options must be a two-dimensional CallAction array whose
				// row at that index holds the allowed actions; without an index it must be a flat
				// array. A mismatched type throws ClassCastException.
				ccCombo = new CallCascadeCombo(getComponentFactory(), (CallAction[][]) options, index.intValue());
			} else {
				ccCombo = new CallCascadeCombo(getComponentFactory(), (CallAction[]) options);
			}
		} else {
			// With no options key, the combo starts with an empty action list.
			ccCombo = new CallCascadeCombo(getComponentFactory(), new CallAction[] {});
		}
		//A cellrenderer for the action combobox
		if (context.containsKey(ACTION_RENDERER_PROP)) {
	        ListCellRenderer renderer = (ListCellRenderer) context.get(ACTION_RENDERER_PROP);
	        ccCombo.setActionComboRenderer(renderer);
        }
		return ccCombo;
	}

	@Override
	protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
	    if (context.containsKey(CONTEXT_PATH_PROP)) {
	        String contextPath = (String) context.get(CONTEXT_PATH_PROP);
	        // The control is cast without a check, so it must be the CallCascadeCombo made by
	        // createControl.
	        return new CallCascadeBinding((CallCascadeCombo) control, formModel, formPropertyPath, contextPath);
	    }
		return new CallCascadeBinding((CallCascadeCombo) control, formModel, formPropertyPath);
	}


}
