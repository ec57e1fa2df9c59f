/*
 * Shows a Date form property on a PhoenixAnalogClock built with the given radius. The clock only
 * displays values: the initial value and every form-model change are passed to updateTime, and
 * nothing is reported back to the form model.
 */
package com.welvotor.phoenix.common.ui.binding;

import com.welvotor.phoenix.common.ui.PhoenixAnalogClock;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class PhoenixAnalogClockBinding extends CustomBinding {
    private PhoenixAnalogClock analogClock;
    
    public PhoenixAnalogClockBinding(FormModel formModel, String formPropertyPath, int radius) {            
        super(formModel, formPropertyPath, Date.class);
        this.analogClock = new PhoenixAnalogClock(Calendar.getInstance(), radius);
    }
    
    @SuppressWarnings("unchecked")
    protected void valueModelChanged(Object newValue) {
        if(this.analogClock != null) {
            this.analogClock.updateTime((Date)newValue);
        }
    }
    
    protected JComponent doBindControl() {
        // The value is cast directly, so the property must hold a Date or null.
        this.analogClock.updateTime((Date)getValue());
                
        return this.analogClock;
    }
    
    @SuppressWarnings("unchecked")
    protected void enabledChanged() {
        this.analogClock.setEnabled(fieldMetadata.isEnabled());
    }

    @SuppressWarnings("unchecked")
    protected void readOnlyChanged() {
        this.analogClock.setEnabled(!fieldMetadata.isReadOnly());
    }    
}
