/*
 * Binds a PhoenixMonthView calendar to a form property that holds one Date in single-selection
 * mode, or a List of dates otherwise. Form-model values are pushed into the view through setValue,
 * which raises inSetValue so the selection listener ignores the events this causes. User
 * selections go the other way through controlValueChanged. The view is enabled only when the field
 * is enabled and not read-only.
 */
package com.welvotor.phoenix.common.ui.binding;

import com.welvotor.phoenix.common.ui.PhoenixMonthView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JComponent;

import org.jdesktop.swingx.event.DateSelectionEvent;
import org.jdesktop.swingx.event.DateSelectionListener;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class PhoenixMonthViewBinding extends CustomBinding {
    private PhoenixMonthView monthView;
    
    public PhoenixMonthViewBinding(FormModel formModel, String formPropertyPath, boolean isSingleSelection) {            
        // The expected property class follows the selection mode chosen here, and it must match
        // what the form property holds.
        super(formModel, formPropertyPath, isSingleSelection ? Date.class : List.class);
        this.monthView = new PhoenixMonthView(isSingleSelection);                
    }
    
    @SuppressWarnings("unchecked")
    protected void valueModelChanged(Object newValue) {    	
    	this.setValue(newValue);
    }
    
    /**
     * True only while setValue updates the view, so programmatic selections are not echoed back to
     * the form model.
     */
    private boolean inSetValue = false;
    
    @SuppressWarnings("unchecked")
	private void setValue(Object value) {
    	this.inSetValue = true;
    	
        if(this.monthView != null) {
            if(this.monthView.isSingleSelection()) {
                this.monthView.setSelectedDate((Date)value);
            }
            else {
                // The cast does not check the elements, so the property value must be a List of
                // Date.
                this.monthView.setSelectedDates((List<Date>)value);
            }            
        }
        
        this.inSetValue = false;
    }
    
    @SuppressWarnings("unchecked")
	protected JComponent doBindControl() {
        this.setValue(getValue());

        this.monthView.addDateSelectionListener(new DateSelectionListener() {
            public void valueChanged(DateSelectionEvent ev) {
            	if(PhoenixMonthViewBinding.this.inSetValue) {
            		return;
            	}
            	
                SortedSet<Date> dates = ev.getSelection();
                
                if(PhoenixMonthViewBinding.this.monthView.isSingleSelection()) {
                    // An empty selection reports null; otherwise first() gives the earliest date
                    // of the sorted set.
                    Date d = null;
                    if(dates.size() > 0)
                        d = dates.first();
                    controlValueChanged(d);
                }
                else {
                    // Copies the selection into a new list, so the form model receives a List
                    // rather than the event's set.
                    controlValueChanged(new ArrayList<Date>(dates));
                }
            }
        });
        return this.monthView;
    }
    
    @SuppressWarnings("unchecked")
    protected void enabledChanged() {
        this.monthView.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
    }

    @SuppressWarnings("unchecked")
    protected void readOnlyChanged() {
        this.monthView.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
    }
}
