/*
 * Shows a table cell's value translated through a MessageSourceAccessor fetched from the
 * application services at construction, and falls back to the raw value when no message exists.
 */
package com.welvotor.ui.component.renderer;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class PropertiesTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer{
	private MessageSourceAccessor messageSource;
	private String context = null;
	
	/**
	 * Calls this() first so the accessor is fetched before the context is stored.
	 */
	public PropertiesTableCellRenderer(String context){
		this();
		this.context = context;
	}
	
	public PropertiesTableCellRenderer(){
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}

	@Override
	protected void setValue(Object value) {
		try{
			// With context "status" and value ACTIVE, this tries "status.ACTIVE" and then
			// "ACTIVE"; a null value looks up the key "null".
			if(context != null){
				try{
					value = messageSource.getMessage(context+"."+String.valueOf(value));
				} catch (NoSuchMessageException e) {
					value = messageSource.getMessage(String.valueOf(value));
				}
			} else {
				value = messageSource.getMessage(String.valueOf(value));
			}
		} catch(NoSuchMessageException e){
			// just set whatever is in value already..
		}
		
		super.setValue(value);
	}
}
