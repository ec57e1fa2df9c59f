// Stand-in for Spring Rich Client: TextComponentBinding, a text component showing the property's value as text;
// typed text goes back into the property, converted to its type (no text is null, also for a primitive type, until
// commit; text that doesn't convert is kept unapplied), also after the component is given another document.
package org.springframework.richclient.form.binding.swing;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class TextComponentBinding extends CustomBinding implements DocumentListener {

    private final JTextComponent textComponent;

    private boolean settingText;

    public TextComponentBinding(JTextComponent textComponent, FormModel formModel, String formPropertyPath) {
        super(formModel, formPropertyPath, String.class);
        this.textComponent = textComponent;
    }

    protected JComponent doBindControl() {
        setText(getValue());
        textComponent.getDocument().addDocumentListener(this);
        // a caller that gives the component a new document (a length limit, a filter) keeps it bound
        textComponent.addPropertyChangeListener("document", e -> {
            ((Document) e.getOldValue()).removeDocumentListener(this);
            ((Document) e.getNewValue()).addDocumentListener(this);
            setText(getValue());
        });
        return textComponent;
    }

    private void setText(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        if (!text.equals(textComponent.getText())) {
            settingText = true;
            try {
                textComponent.setText(text);
            } finally {
                settingText = false;
            }
        }
    }

    private void textChanged() {
        if (settingText) {
            return;
        }
        String text = textComponent.getText();
        Class type = getPropertyType();
        Object value = text;
        if (type != null && type != String.class && type != Object.class) {
            if (text.trim().length() == 0) {
                value = null;
            } else {
                try {
                    value = DefaultConversionService.getSharedInstance().convert(text.trim(), type);
                } catch (ConversionException e) {
                    return;
                }
            }
        }
        controlValueChanged(value);
    }

    protected void valueModelChanged(Object newValue) {
        setText(newValue);
    }

    protected void enabledChanged() {
        textComponent.setEnabled(isEnabled());
    }

    protected void readOnlyChanged() {
        textComponent.setEditable(!isReadOnly());
    }

    public void insertUpdate(DocumentEvent e) {
        textChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        textChanged();
    }

    public void changedUpdate(DocumentEvent e) {
        textChanged();
    }
}
