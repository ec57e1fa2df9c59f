/*
 * Renders list values by mapping each through a Map held in a value model, then translating the
 * mapped object's string as a message key. A value missing from the map, or any value when the map
 * is null, is translated itself. A null value with no mapping renders as empty text, and a key
 * with no message renders as the literal string.
 */
package com.welvotor.phoenix.common.ui;

import java.util.Map;

import org.springframework.binding.value.ValueModel;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.list.TextValueListRenderer;

public class PropertiesMapListRenderer extends TextValueListRenderer
{
    private static final long	serialVersionUID	= 2269550396525130507L;
    private static MessageSourceAccessor	messageSource;
    private final ValueModel valueModel; //value model must contain a Map<Object,Object>
    
    static {
	messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
    }
    
    public PropertiesMapListRenderer(ValueModel valueModel) {
	// A null model value is accepted and treated later as an empty map; only a non-Map value is
	// rejected. The value is read again on every render, so later map changes show up.
	if (valueModel.getValue() != null && !(valueModel.getValue() instanceof Map))
	{
	    throw new UnsupportedOperationException("Must be initialized with a Map value model");
	}
	this.valueModel = valueModel;
    }

    @Override
    protected String getTextValue(Object value)
    {
	@SuppressWarnings("unchecked")
	Map<Object,Object> propertyMap = (Map<Object,Object>)valueModel.getValue();
	Object property = null;
	if (propertyMap != null)
	{
	    property = propertyMap.get(value);
	}
	if (null == property && null == value) //unmapped null is shown as empty text
	{
	    return "";
	}
	else if (null == property) //no mapping for object, use the object itself
	{
	    property = value;
	}
	String translated;
	try
	{
	    // Example: if a value maps to STATUS_OPEN, the message for STATUS_OPEN is shown, or the
	    // text STATUS_OPEN if there is no such message.
	    translated = messageSource.getMessage(property.toString());
	}
	catch (NoSuchMessageException e)
	{
	    // A missing key leads to the same literal fallback below.
	    translated = null;
	}
	if (null == translated) //there is no mapping in properties to return the literal string
	{
	    return property.toString();
	}
	return translated;
    }
}
