/*
 * Shows a collection of validation messages in a dialog whose only button is an OK button, with
 * one label per message stacked in rows. Each message renders its own content into its label.
 * `resizeLabel` then fixes the label's preferred size so that long text wraps at about the width
 * of 60 characters instead of widening the dialog.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.springframework.binding.validation.ValidationMessage;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Dialog to show validation errors.
 */
public class ValidationErrorDialog extends ApplicationDialog {

    /**
     * Text longer than this many characters is wrapped at the pixel width of its first MAX_CHARS
     * characters in the label's font.
     */
    private static final int MAX_CHARS = 60;
    private static final String OK_FACE_DESCRIPTOR_ID = "okCommand";
    private Collection<ValidationMessage> messages;
    
    /**
     * The collection is only read when the content pane is built, so it must be non-null by then.
     */
    public ValidationErrorDialog(Collection<ValidationMessage> messages) {
        setTitle(getMessage("ERROR"));
        this.messages = messages;
    }
    
    protected JComponent createDialogContentPane() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder();
        for(ValidationMessage m : messages) {
            JLabel component = getComponentFactory().createLabel("");
            component.setVerticalTextPosition(SwingConstants.TOP);
            // The message sets the label's text here, and `resizeLabel` must run afterwards
            // because it measures that text.
            m.renderMessage(component);
            resizeLabel(component);
            builder.add(component);
            builder.row();
        }
        return builder.getPanel();
    }
    
    /**
     * The preferred size is the label's insets plus the preferred span of its HTML view. Null or
     * empty text leaves the preferred size untouched. Example: for an 80-character message,
     * `maxWidth` is the width of its first 60 characters; if the view is wider than that, it is
     * narrowed to `maxWidth` and grows in height to fit the wrapped lines.
     */
    public static void resizeLabel(JLabel label) {
        Font font = label.getFont();
        FontMetrics fm = label.getFontMetrics(font);
        Insets insets = label.getInsets();
        Dimension prefSize = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
        
        String text = label.getText();
        if(text != null && text.length() > 0) {
            int maxWidth = -1;
            if(text.length() > MAX_CHARS) {
                maxWidth = fm.charsWidth(text.toCharArray(), 0, MAX_CHARS);
            }
            // Swing keeps a View under this key only for HTML text, so plain text is wrapped in
            // html tags to make Swing build one that can wrap lines.
            View v = (View)label.getClientProperty(BasicHTML.propertyKey);
            if(v == null) {
                label.setText("<html>" + text + "</html>");
                v = (View)label.getClientProperty(BasicHTML.propertyKey);
            }
            if(v != null) {
                int width = (int)v.getPreferredSpan(View.X_AXIS);
                if(maxWidth != -1 && width > maxWidth) {
                    // Setting the view's width makes it lay out wrapped lines, and the width is
                    // read again because the wrapped text can be narrower than `maxWidth`.
                    v.setSize(maxWidth, 0f);
                    width = (int)v.getPreferredSpan(View.X_AXIS);
                }
                prefSize.width += (width + 6);
                prefSize.height += (int)v.getPreferredSpan(View.Y_AXIS);
                label.setPreferredSize(prefSize);
            }
        }
    }

    @Override
    protected String getCancelCommandId() {
        return OK_FACE_DESCRIPTOR_ID;
    }
    
    @Override
    protected Object[] getCommandGroupMembers() {
        return new AbstractCommand[] { getCancelCommand() }; 
    }

    @Override
    protected boolean onFinish() {
        return true;
    }
}
