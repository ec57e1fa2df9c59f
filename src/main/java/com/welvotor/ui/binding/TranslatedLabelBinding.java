/*
 * Shows a form property as translated text in a JLabel, either one passed in or a new empty label.
 * Each value change is turned into text through the message source. A null value can show an
 * optional nullKey message, and lookups that find no message fall back to the value's own string
 * form.
 */
package com.welvotor.ui.binding;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class TranslatedLabelBinding extends CustomBinding
{
	private final JLabel component;
	private final String nullKey;

	public TranslatedLabelBinding(FormModel formModel, String property)
	{
		this(null, formModel, property, null);
	}

	public TranslatedLabelBinding(FormModel formModel, String property, String nullKey)
	{
		this(null, formModel, property, nullKey);
	}

	public TranslatedLabelBinding(JLabel component, FormModel formModel, String property)
	{
		this(component, formModel, property, null);
	}

	public TranslatedLabelBinding(JLabel component, FormModel formModel, String property, String nullKey)
	{
		super(formModel, property, null);

		if (component == null)
			this.component = getComponentFactory().createLabel("");
		else
			this.component = component;
		
		this.nullKey = nullKey;
	}

	@Override
	protected JComponent doBindControl()
	{
		// Renders the current value at bind time so the label is filled before any change event.
		valueModelChanged(getValue());
		
		return component;
	}

	@Override
	protected void enabledChanged()
	{
		component.setEnabled(fieldMetadata.isEnabled());
	}

	@Override
	protected void readOnlyChanged()
	{
		component.setEnabled(fieldMetadata.isReadOnly());
	}

	@Override
	protected void valueModelChanged(Object newValue)
	{
		if (component != null)
			component.setText(getTextValue(newValue));
	}

	protected String getTextValue(Object value)
	{
		try
		{
			// A null value without a nullKey goes on to a lookup of the key "null", and if that
			// misses, the text is "null".
			if (value == null && nullKey != null)
				return getMessage(nullKey);

			if (value instanceof MessageSourceResolvable)
			{
				return getMessages().getMessage((MessageSourceResolvable) value);
			}
			else
			{
				return getMessage(String.valueOf(value));
			}
		}
		catch (NoSuchMessageException e)
		{
			// When the nullKey message itself is missing, the key text is shown instead.
			if (value == null)
				value = nullKey;

			return String.valueOf(value);
		}
	}
}
