/*
 * Renders a table cell by using its value as a message key and showing the localized message, or
 * the key itself when no message exists. A DisplayValueProvider supplies the key through
 * getDisplayValue; any other value uses toString.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.model.DisplayValueProvider;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class DisplayValueProviderTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

	private MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	@Override
	protected void setValue(Object value) {

		// A null value renders as an empty cell, with no lookup.
		if (value == null) {
			super.setValue("");
			return;
		}

		String key = ""; //$NON-NLS-1$
		if (value instanceof DisplayValueProvider) {
			key = ((DisplayValueProvider) value).getDisplayValue();
		} else {
			key = value.toString();
		}

		String strValue;
		try {
			strValue = messageSource.getMessage(key);
		} catch (NoSuchMessageException e) {
			strValue = key;
		}
		super.setValue(strValue);
	}
}
