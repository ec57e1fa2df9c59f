/*
 * Displays a form property as JLabel text, in a caller-supplied label or in one of its own,
 * treating the value as a message key. The label only displays, so enabled and read-only changes
 * do nothing.
 */
package com.welvotor.phoenix.common.ui.binding;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class PropertiesLabelBinding extends CustomBinding {
    private JLabel component = new JLabel();
            
    public PropertiesLabelBinding(JLabel component, FormModel formModel, String formPropertyPath) {            
    	super(formModel, formPropertyPath, null);
        this.component = component;
    }
    
    public PropertiesLabelBinding(FormModel formModel, String formPropertyPath) {            
        super(formModel, formPropertyPath, null);
    }

    @SuppressWarnings("unchecked")
	protected JComponent doBindControl() {        
        valueModelChanged(getValue());
    	
        return this.component;
    }
    
    protected void enabledChanged() {
    
    }

    protected void readOnlyChanged() {
    	
    }
    
    protected void valueModelChanged(Object newValue) {  
    	if(this.component != null) {
    		try {
    			// The value becomes a string key first, so null looks up the key "null"; if the
    			// lookup throws, the raw string is shown instead.
    			this.component.setText(getMessage(String.valueOf(newValue)));
    		}
    		catch(Exception ex) {
    			this.component.setText(String.valueOf(newValue));
    		}
    	}
    }
}
