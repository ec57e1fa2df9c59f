/*
 * Keeps a CallCascadeCombo and a CallCascadeItem form property in step in both directions.
 * doBindControl shows the current value, subscribes to the combo's item events, and, when a
 * context path is given, feeds that property's string to the combo now and on each later change.
 * It also registers with CallCascadeManager for activation events, which it forwards to the combo.
 * Selections in the combo are written to the value model, and form value changes are pushed back
 * to the combo.
 */
package com.welvotor.phoenix.common.callcascade;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/**
 * Binding for CallCascadeCombo
 * 
 */
public class CallCascadeBinding extends CustomBinding implements ItemListener, ActivationListener {
	
    private final CallCascadeCombo control;
    private final String contextPath;

    public CallCascadeBinding(CallCascadeCombo control, FormModel formModel, String formPropertyPath) {
    	// A null context path means no context property is watched.
    	this(control, formModel, formPropertyPath, null);
    }

    public CallCascadeBinding(CallCascadeCombo control, FormModel formModel, String formPropertyPath, String contextPath) {
    	super(formModel, formPropertyPath, CallCascadeItem.class);
        this.control = control;
        this.contextPath = contextPath;
    }

    @Override
    protected JComponent doBindControl() {
    	CallCascadeItem item = (CallCascadeItem) getFormModel().getValueModel(getProperty()).getValue();
        // The current value is shown before this binding subscribes, so the SELECTED event fired
        // here is not written back to the form.
        control.setSelectedItem(item);
        control.addItemListener(this);
        
        // An empty path is treated like null.
        if (null != contextPath && contextPath.length() > 0) {
        	// Applies the context at bind time; the listener below follows later changes.
        	control.setContext((String) formModel.getValueModel(contextPath).getValue());
        	formModel.getValueModel(contextPath).addValueChangeListener(new PropertyChangeListener() {
        		@Override
				public void propertyChange(PropertyChangeEvent evt) {
 					String context = (String) evt.getNewValue();
 					control.setContext(context);
				}
        	});
        }
        
        CallCascadeManager.getInstance().addActivationListener(this);
        
        return control;
    }

    @Override
    protected void enabledChanged() {
        control.setEnabled(fieldMetadata.isEnabled());
    }

    @Override
    protected void readOnlyChanged() {
    }

    @Override
    protected void valueModelChanged(Object newValue) {
    	// A null form value leaves the current selection in place instead of clearing the combo.
    	if (null == newValue) return;
        CallCascadeItem item = (CallCascadeItem) newValue;
        control.setSelectedItem(item);
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
    	if (ItemEvent.SELECTED == evt.getStateChange()) {
    		controlValueChanged(evt.getItem());
    		getValueModel().setValue(evt.getItem());
    	}
    }
        
    @Override
	public void activate(String key, boolean activate) {
    	control.activate(key, activate);
	}
    
    public void setActionComboRenderer(ListCellRenderer renderer) {
        control.setActionComboRenderer(renderer);
    }

}
