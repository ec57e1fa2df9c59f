/*
 * Localizes table cell contents. setValue, which DefaultTableCellRenderer calls with each cell
 * value, routes that value through getTextValue and hands the resulting string to the parent. The
 * message code is nullKey for null cells, the value itself when it is a MessageSourceResolvable,
 * or else the value's string form. That string form is shown when no message exists.
 */
package com.welvotor.ui.component.renderer;

import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * This renderer will localize a table cell
 * 
 *
 */
public class TranslatedTableCellRenderer extends DefaultTableCellRenderer {

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	private final String nullKey;
	
	public TranslatedTableCellRenderer() {
		this(null);
	}
		
	public TranslatedTableCellRenderer(String nullKey) {
		this.nullKey = nullKey;
	}
	
	public String getNullKey() {
		return nullKey;
	}
	
	@Override
	protected void setValue(Object value) {
		super.setValue(getTextValue(value));
	}

	protected String getTextValue(Object value) {
		try {
			// A null cell without a nullKey is looked up under the code "null".
			if (value == null && nullKey != null) {
				return messageSource.getMessage(nullKey);
			} else if (value instanceof MessageSourceResolvable) {
				return messageSource.getMessage((MessageSourceResolvable)value);
			} else {
				return messageSource.getMessage(String.valueOf(value));
			}
		} catch (NoSuchMessageException e) {
			return String.valueOf(value);
		}
	}
	
}
