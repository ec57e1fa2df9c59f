/*
 * Renders each list cell as a check box: the list's selection drives the tick, and the text comes
 * from the message source. If the value's string is a message key, the looked-up message is shown;
 * otherwise the string itself is shown. The one-argument constructor first runs the no-argument
 * one, so the transparent look and default margin always apply.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class CheckBoxListCellRender extends JCheckBox implements ListCellRenderer {

    /**
     * Shared by every instance, and looked up once from the application services when the class is
     * first used.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
            .getService(MessageSourceAccessor.class);

    private static final Insets DEFAULT_MARGIN = new Insets(4, 5, 4, 5);

    private boolean isDisplayValueProvider = false;

    public CheckBoxListCellRender() {
        // Transparent, so the list's own background shows through behind the check box.
        setOpaque(false);
        setMargin(DEFAULT_MARGIN);
    }
    
    public CheckBoxListCellRender(boolean isDisplayValueProvider) {
        this();
        this.isDisplayValueProvider = isDisplayValueProvider;
    }
    
    /**
     * Custom setMargin implementation, allows for simpler margin setting.
     */
    public void setMargin(int top, int left, int bottom, int right) {
        super.setMargin(new Insets(top, left, bottom, right));
    }

    /**
     * The same component is reused for every cell, so each call must reset the selection, text and
     * enabled state it sets.
     */
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        setSelected(isSelected);
        setText(getDisplayValue(value));
        // Greys the check box out whenever the whole list is disabled.
        setEnabled(list.isEnabled());
        return this;
    }

    protected String getDisplayValue(Object value) {
        // With the flag set, every value must implement DisplayValueProvider, or this cast fails.
        if (isDisplayValueProvider)
            value = ((DisplayValueProvider) value).getDisplayValue();
        // A null value, or a null display value from a provider, shows as an empty label.
        if (value == null)
            return "";
        try {
            // For example, the string "Button_Add_Ellipses" shows its message if one exists; any
            // other string that has no message is shown as it is.
            return messageSource.getMessage(value.toString());
        } catch (NoSuchMessageException e) {
            return value.toString();
        }
    }
}
