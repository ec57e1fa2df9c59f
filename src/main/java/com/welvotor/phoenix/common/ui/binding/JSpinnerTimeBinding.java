/*
 * Binds a Date form property to a JSpinner that edits a time of day, using a DateEditor pattern
 * that defaults to 12-hour hours, minutes and AM/PM. Values from the form model reach the spinner
 * through valueModelChanged. Edits made in the spinner flow back through a change listener on the
 * spinner model to controlValueChanged. The valueModelChanging flag, shared by both paths, stops a
 * pushed-in value from being reported back. Losing focus commits half-typed text or reverts it.
 */
package com.welvotor.phoenix.common.ui.binding;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class JSpinnerTimeBinding extends CustomBinding implements FocusListener {
    private static final String DEFAULT_DATE_FORMAT = "hh:mm a";

    /**
     * Starts at the current time with no lower or upper bound, and the arrows step the minute
     * field.
     */
    private SpinnerModel spinnerModel = new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE);
    private DateEditor editor;
    private JSpinner spinner = new JSpinner();
    private boolean valueModelChanging = false;
    
    public JSpinnerTimeBinding(FormModel formModel, String formPropertyPath, String format) {      
        super(formModel, formPropertyPath, Date.class);      
        
        this.spinner.setModel(this.spinnerModel);
        
        // DateEditor requires the spinner to already hold a SpinnerDateModel, so the model is set
        // first; the pattern only formats the text, and the stored value stays a full Date.
        this.editor = new DateEditor(this.spinner, format);
        spinner.setEditor(this.editor);
        this.editor.getTextField().addFocusListener(this);
        
        Dimension size = this.spinner.getPreferredSize();
        // Adds 5 pixels to the preferred width, e.g. 80 becomes 85.
        size.width += 5;
        this.spinner.setPreferredSize(size);
    }
    
    public JSpinnerTimeBinding(FormModel formModel, String formPropertyPath) {            
        this(formModel, formPropertyPath, DEFAULT_DATE_FORMAT);      
    }    
    
    protected void valueModelChanged(Object newValue) {
    	// Raised while the form model pushes a value, so the change listener in doBindControl
    	// ignores the resulting spinner event instead of writing the same value back. A null value
    	// is skipped and the spinner keeps its previous date.
    	this.valueModelChanging = true;
    	
        if(this.spinnerModel != null && newValue != null) {
        	this.spinnerModel.setValue(newValue);
        }
        
        this.valueModelChanging = false;
    }
 
    protected JComponent doBindControl() {
        // The property value is loaded before the change listener is added, so this initial load
        // is not reported to the form model. A null value leaves the spinner's own date.
        if(getValue() != null) {
            this.spinnerModel.setValue(getValue());
        }
               
        this.editor.getComponent(0).addKeyListener(new KeyListener(){
        	public void keyTyped(KeyEvent e) {      		                
        		manualValueChanged();
        	}
        	public void keyReleased(KeyEvent e) {}
        	public void keyPressed(KeyEvent e) {}
        });
            
        this.editor.getComponent(0).addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {           
                manualValueChanged();
			}      	
        });
                
        this.spinnerModel.addChangeListener(new ChangeListener() {        	
        	public void stateChanged(ChangeEvent e) {      		                
                if(!valueModelChanging) {
                    manualValueChanged();
                    controlValueChanged(spinnerModel.getValue());
                }
        	}        	
        });
        
        return this.spinner;
    }
    
    /**
     * Empty hook for subclasses; one user edit can call it from several listeners.
     */
    protected void manualValueChanged() {
    }
    
    @SuppressWarnings("unchecked")
	protected void enabledChanged() {
        // Enabled only when the field is enabled and not read-only; readOnlyChanged applies the
        // same rule, so either event yields the same state.
        spinner.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());        
    }

    @SuppressWarnings("unchecked")
	protected void readOnlyChanged() {
        spinner.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
    }

	public void focusGained(FocusEvent e) {		
	}

	public void focusLost(FocusEvent e) {
		try {
			// Pushes the typed text into the model, which fires the change listener; unparsable
			// text is overwritten with the spinner's last valid value instead.
			this.spinner.commitEdit();
		}
		catch(ParseException exception) {
			this.editor.getTextField().setValue(this.spinner.getValue());
		}
	}
}
