/*
 * Binds a String property to a hyperlink button. Without an action listener, the value becomes the
 * link's URL. With one, the listener handles clicks and the value only drives the text. The text
 * is the raw value, the message for `labelKey`, or, when `labelKey` is FIELD_VALUE, the message
 * whose key is the value itself.
 */
package com.welvotor.phoenix.common.ui.binding;

import com.welvotor.phoenix.common.ui.JHyperLinkButton;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class HyperlinkBinding extends CustomBinding {
    
    /**
     * Passing this as `labelKey` makes the field's value serve as the message key for the link
     * text.
     */
    public static final String FIELD_VALUE = "FIELD_VALUE";
    
    private final JHyperLinkButton hyperlink = new JHyperLinkButton();
    private final String labelKey;
    private final boolean useFieldForUrl;

    public HyperlinkBinding(FormModel formModel, String formPropertyPath) {
        this(formModel, formPropertyPath, null, null);
    }

    public HyperlinkBinding(FormModel formModel, String formPropertyPath, String labelKey) {
        this(formModel, formPropertyPath, labelKey, null);
    }

    public HyperlinkBinding(FormModel formModel, String formPropertyPath, ActionListener actionListener) {
        this(formModel, formPropertyPath, null, actionListener);
    }
    
    public HyperlinkBinding(FormModel formModel, String formPropertyPath, String labelKey, ActionListener actionListener) {
        super(formModel, formPropertyPath, String.class);
        this.labelKey = labelKey;
        // A supplied listener turns off setting the URL from the field, so the URL keeps whatever
        // the button had.
        if(actionListener != null) {
            useFieldForUrl = false;
            hyperlink.addActionListener(actionListener);
        } else {
            useFieldForUrl = true;
        }
    }

    @Override
    protected JComponent doBindControl() {
        valueModelChanged(getValue());
        // Writes the link's URL back as the form value whenever a button property named after the
        // form property changes.
        hyperlink.addPropertyChangeListener(getProperty(), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                controlValueChanged(hyperlink.getUrl());
            }
        });
        return hyperlink;
    }

    @Override
    protected void enabledChanged() {
        // `enabledChanged` and `readOnlyChanged` each consider only their own flag, so whichever
        // runs last decides; for example, enabled and then read-only leaves the link disabled.
        hyperlink.setEnabled(fieldMetadata.isEnabled());
    }

    @Override
    protected void readOnlyChanged() {
        hyperlink.setEnabled(!fieldMetadata.isReadOnly());
    }

    @Override
    protected void valueModelChanged(Object newValue) {
        String stringValue = (String)newValue;
        if(useFieldForUrl) {
            hyperlink.setUrl(stringValue);
        }
        // A null or empty `labelKey` shows the raw value as the text.
        if(labelKey == null || labelKey.length() == 0) {
            hyperlink.setText(stringValue);            
        } else {
            if(FIELD_VALUE.equals(labelKey)) {
                hyperlink.setText(getMessage(stringValue));
            } else {
                hyperlink.setText(getMessage(labelKey));            
            }
        }
    }
}
