/*
 * Edits one String property through several text fields, with subclasses deciding how the string
 * is cut into parts by split and rebuilt by join. doBindControl creates one field per part of the
 * current value. Each field's document listener rejoins the text of every field and reports it to
 * the form model. Form-model changes are split back into the fields under the valueChanging flag,
 * so those writes are not reported back. The returned control is an empty placeholder, and callers
 * reach the real fields through getComponents.
 */
package com.welvotor.phoenix.common.ui.binding;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.support.CustomBinding;

abstract public class SplitTextBinding extends CustomBinding {
	private boolean valueChanging = false;
	private JTextField[] components;
	
    protected SplitTextBinding(FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath, String.class);
	}

	protected abstract String[] split(String text);
	protected abstract String join(String[] parts);
	
	public JTextField[] getComponents() {
		// The fields exist only after doBindControl has run, so the first call goes through
		// getControl to build them.
		if(this.components == null) {
			this.getControl();
		}
		
		return this.components;
	}

    protected void valueModelChanged(Object newValue) {    	    	
    	if(this.components != null) {
        	this.valueChanging = true;
        	
	    	// The number of fields is fixed when the control is built, so split must not return
	    	// more parts than there are fields; with fewer parts, the remaining fields keep their
	    	// text.
	    	String[] split = this.split((String)newValue);
	    	for(int i = 0; i < split.length; i++) {
	    		this.components[i].setText(split[i]);
	    	}
	    	
        	this.valueChanging = false;
    	}
    }
    
    private String getValueFromComponents() {
		String[] split = new String[this.components.length];
    
		for(int i = 0; i < this.components.length; i++) {
			split[i] = this.components[i].getText();
		}
		
		return this.join(split);
    }
    
    @SuppressWarnings("serial")
	protected JComponent doBindControl() {
        ComponentFactory componentFactory = this.getComponentFactory();
        
        // The number of parts at bind time sets how many fields are created, e.g. a split giving
        // three parts makes three fields.
        String[] split = this.split((String)getValue());
        
        this.components = new JTextField[split.length];
        
        for(int i = 0; i < split.length; i++) {
	        JTextField component = componentFactory.createTextField();
	        component.setText(split[i]);
	        
	        component.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					if(!SplitTextBinding.this.valueChanging) {
						// Any keystroke in any field rejoins all fields, so the form model always
						// receives the whole string.
						SplitTextBinding.this.controlValueChanged(SplitTextBinding.this.getValueFromComponents());
					}
				}
				
				public void insertUpdate(DocumentEvent e) {
					if(!SplitTextBinding.this.valueChanging) {
						SplitTextBinding.this.controlValueChanged(SplitTextBinding.this.getValueFromComponents());
					}
				}
				
				public void changedUpdate(DocumentEvent e) {
					if(!SplitTextBinding.this.valueChanging) {
						SplitTextBinding.this.controlValueChanged(SplitTextBinding.this.getValueFromComponents());
					}
				}
	        });
	        
	        this.components[i] = component;
        }
        
        return new JComponent() {};
    }

    @SuppressWarnings("unchecked")
    protected void enabledChanged() {
    	boolean enabled = fieldMetadata.isEnabled();

    	for(JTextField component : this.components) {
    		component.setEnabled(enabled);
    	}
    }

    @SuppressWarnings("unchecked")
    protected void readOnlyChanged() {
        boolean readOnly = fieldMetadata.isReadOnly();

    	for(JTextField component : this.components) {
    		component.setEditable(!readOnly);
    	}
    }
}
