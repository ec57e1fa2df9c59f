/*
 * Paints each list entry by reconfiguring and returning one shared radio button, which is selected
 * when the cell is selected and enabled when the list is. The label text comes from a
 * DisplayValueProvider's display value when configured to, otherwise from the value itself. That
 * text is looked up as a message key, with the raw string as fallback.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * Cell renderer for showing list entries as JRadioButtons. A button is shown
 * selected when its list cell is selected.
 */
public class RadioButtonListCellRender extends JRadioButton implements ListCellRenderer{

	private static MessageSourceAccessor messageSource;
	
	static{
		// Resolved once when the class loads.
		messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	private static final Insets DEFAULT_MARGIN = new Insets(4,5,4,5);
	private boolean isDisplayValueProvider = false;

	public RadioButtonListCellRender(){
		super();
		// Not opaque, so the list's own cell background shows behind the button.
		setOpaque(false);
		setMargin(new Insets(4,5,4,5));
	}

	/**
	 * @param isDisplayValueProvider set to true if the list values are
	 * DisplayValueProviders. 
	 */
	public RadioButtonListCellRender(boolean isDisplayValueProvider){
		this();
		// When true, every list value must be a non-null DisplayValueProvider, or the cast or call
		// in getDisplayValue fails.
		this.isDisplayValueProvider = isDisplayValueProvider;
	}

	/**
	 * Sets the margin (Padding) with custom values to this JRadioButton.
	 */
	public void setMargin(int top, int left, int bottom, int right){		
		super.setMargin(new Insets(top,left,bottom,right));
	}


	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		// State is reset on every call because the same button paints every row.
		setSelected(isSelected);
		setText(getDisplayValue(value));
		setEnabled(list.isEnabled());
		
		return this;
	}
	
	private String getDisplayValue(Object value){
		
		if (isDisplayValueProvider) {
			// The provider's display value replaces value before the null check, so a null display
			// value renders as empty text.
			value = ((DisplayValueProvider)value).getDisplayValue();
		}

		if (value == null) {
			return "";
		}
		
		String returnValue = null;
		
		try
        {
            returnValue = messageSource.getMessage(value.toString());
        }
        catch(NoSuchMessageException exception)
        {
            // With no message for the key, the raw string is shown.
            returnValue = value.toString();
        }

		return returnValue;
	}
}
