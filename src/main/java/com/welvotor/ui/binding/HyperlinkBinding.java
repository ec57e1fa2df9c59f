package com.welvotor.ui.binding;

import com.welvotor.ui.component.JHyperLinkButton;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/** 
 * A JHyperLinkButton, bound for a specified FormModel property.
 */
public class HyperlinkBinding extends CustomBinding {
	/**
	 * When used as the label key, the property value itself is resolved as the message key.
	 */
	public static final String FIELD_VALUE = "FIELD_VALUE";
	/** The actual hyperlink. */
	private final JHyperLinkButton hyperlink = new JHyperLinkButton();
	/** The key used to resolve the label. */
	private final String labelKey;
	/** Should we use the field to set the URL. */
	private final boolean useFieldForUrl;

	/**
	 * Constructs a new HyperlinkBinding, binding the URL to the specified
	 * FormModel property. The label will be the value of the property.
	 */
	public HyperlinkBinding(FormModel formModel, String formPropertyPath) {
		this(formModel, formPropertyPath, null, null);
	}

	/**
	 * Constructs a new HyperlinkBinding, binding the URL to the specified
	 * FormModel property. The label will be resolved with the specified key.
	 * If the key is blank, then the label will also be the value of the property.
	 */
	public HyperlinkBinding(FormModel formModel, String formPropertyPath, String labelKey) {
		this(formModel, formPropertyPath, labelKey, null);
	}

	/**
	 * Constructs a new HyperlinkBinding whose link notifies the given action
	 * listener. The label will be the value of the property.
	 */
	public HyperlinkBinding(FormModel formModel, String formPropertyPath, ActionListener actionListener) {
		this(formModel, formPropertyPath, null, actionListener);
	}

	/**
	 * Constructs a new HyperlinkBinding. Without an action listener the URL is
	 * bound to the specified FormModel property. The label will be resolved
	 * with the specified key. If the key is blank, then the label will be the
	 * value of the property.
	 */
	public HyperlinkBinding(FormModel formModel, String formPropertyPath, String labelKey, ActionListener actionListener) {
		// The bound property must be a String, because valueModelChanged casts to String.
		super(formModel, formPropertyPath, String.class);
		this.labelKey = labelKey;

		// With an action listener, clicks go to that listener and the URL is not taken from the
		// field.
		if (actionListener != null) {
			this.useFieldForUrl = false;
			this.hyperlink.addActionListener(actionListener);
		} else {
			this.useFieldForUrl = true;
		}
	}

	@Override
	protected JComponent doBindControl() {
		// The current value is shown before the listener is added, so this first setup is not
		// reported back.
		valueModelChanged(getValue());
		// Reports the hyperlink URL back to the value model whenever a property named after the
		// bound property changes.
		this.hyperlink.addPropertyChangeListener(getProperty(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				controlValueChanged(hyperlink.getUrl());
			}
		});
		return this.hyperlink;
	}

	@Override
	protected void enabledChanged() {
		this.hyperlink.setEnabled(fieldMetadata.isEnabled());
	}

	@Override
	protected void readOnlyChanged() {
		this.hyperlink.setEnabled(!fieldMetadata.isReadOnly());
	}

	@Override
	protected void valueModelChanged(Object newValue) {
		String stringValue = (String) newValue;
		if (this.useFieldForUrl) {
			this.hyperlink.setUrl(stringValue);
		}
		// A null or empty key shows the raw value. FIELD_VALUE resolves the value as a message
		// key. Any other key resolves that key.
		if (this.labelKey == null || this.labelKey.length() == 0) {
			this.hyperlink.setText(stringValue);
		} else if (FIELD_VALUE.equals(this.labelKey)) {
			this.hyperlink.setText(getMessage(stringValue));
		} else {
			this.hyperlink.setText(getMessage(this.labelKey));
		}
	}

}
