package com.welvotor.phoenix.common.ui;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class PropertiesTableCellRenderer
    extends DefaultTableCellRenderer
    implements TableCellRenderer
{

    private MessageSourceAccessor	messageSource;
    private String context = null; //use a context to resolve ambiguously named properties


    /**
     * 
     * @param context use this prepended to the value to find properties. For example, a value of "Test" and a context
     * of "Item" would look for a properties mapping for Item.Test. If that fails, it will look for a mapping of just Test.
     */
    public PropertiesTableCellRenderer(String context) {
	this();
	this.context = context;
    }
    
    public PropertiesTableCellRenderer() {
	messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
    }

    @Override
    protected void setValue(Object value)
    {
	
	try {
	    // With context "Item" and value "Test", "Item.Test" is tried first and then "Test". If
	    // both are missing, the raw value is kept.
	    if (context != null) {
		try {
		    // A null value becomes the text "null" here, and if no message matches that key the
		    // null is passed through unchanged.
		    value = messageSource.getMessage(context + "." + String.valueOf(value));
		} catch (NoSuchMessageException e) {
		    value = messageSource.getMessage(String.valueOf(value));
		}
	    }
	    else {
		value = messageSource.getMessage(String.valueOf(value));
	    }
	} catch (NoSuchMessageException e) {
	    //if there is not properties entry, we leave it as is
	}
	
	super.setValue(value);
    }
}
