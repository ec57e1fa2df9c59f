/*
 * Marks form fields that have validation errors by tinting them and showing the error text as a
 * tooltip. For each created component, the interceptor unwraps it and registers a BorderChanger
 * and a ToolTipChanger against the property's validation messages. For the two composite combo
 * types it does this on both inner combos; for text fields and combo boxes it does this on the
 * component itself. BorderChanger wraps the component's border with a ValidationErrorBorder while
 * an error is present and decides, from focus, text and enabled state, when that border actually
 * paints.
 */
package com.welvotor.ui.support.interceptor;

import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.LineAppearanceCombo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.JTextComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.core.Guarded;
import org.springframework.richclient.core.Message;
import org.springframework.richclient.dialog.Messagable;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;
import org.springframework.richclient.form.builder.support.ValidationInterceptor;
import org.springframework.util.Assert;

/**
 * A {@link FormComponentInterceptorFactory} that constructs a {@link ValidationInterceptor} to register
 * components to react to field validation messages.
 */
public class ValidationInterceptorFactory implements FormComponentInterceptorFactory {
    
    /** The default pale error message color. */
    private static final Color DEFAULT_ERROR_COLOR = new Color(255, 0, 0, 50);
    
    /** Color used to highlight error state situations. */
    private Color errorColor = DEFAULT_ERROR_COLOR;
    
    /**
     * Constructor.
     */
    public ValidationInterceptorFactory() {
    }
    
    /**
     * Sets the error color to the given one to highlight error localtions.
     * @param errorColor The error color. 
     */
    public void setErrorColor(Color errorColor) {
        // Rejects null so the painted border always has a color. The color is read when each
        // BorderChanger is built, so a change affects only components processed afterwards.
        Assert.notNull(errorColor);
        this.errorColor = errorColor;
    }
    
    /**
     * Constructs the {@link ValidationInterceptor} and registers the components against the field validation messages
     * so that the components can react to changes in the validation result.
     */
    public FormComponentInterceptor getInterceptor(FormModel formModel) {
        return new PhoenixValidationInterceptor(formModel);
    }
    
    @SuppressWarnings("unused")
    private class PhoenixValidationInterceptor extends ValidationInterceptor {
        public PhoenixValidationInterceptor(FormModel formModel) {
            super(formModel);
        }
        
        /**
         * Processes the components and registeres them to listen to the field ValidationResult changes.
         * 
         * @param propertyName
         *            The field property name.
         * @param component
         *            The component corresponding to the property.
         */
        public void processComponent(String propertyName, JComponent component) {
            JComponent innerComponent = getInnerComponent(component);
            
            // The composite combos are checked first, so their marking goes on their two inner
            // combos; component types not named in these branches get no marking.
            if (innerComponent instanceof CallCascadeCombo) {
                CallCascadeCombo combo = (CallCascadeCombo)innerComponent;
                // register error border and tooltip on both inner combos
                registerGuarded(propertyName,
                        new BorderChanger(combo.getActionCombo(), errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(combo.getActionCombo()));
                registerGuarded(propertyName,
                        new BorderChanger(combo.getTargetCombo(), errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(combo.getTargetCombo()));
                
            } else if (innerComponent instanceof LineAppearanceCombo) {
                LineAppearanceCombo combo = (LineAppearanceCombo)innerComponent;
                // register error border and tooltip on both inner combos
                registerGuarded(propertyName,
                        new BorderChanger(combo.getActionCombo(), errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(combo.getActionCombo()));
                registerGuarded(propertyName,
                        new BorderChanger(combo.getTargetCombo(), errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(combo.getTargetCombo()));
                
            } else if (innerComponent instanceof JTextComponent || innerComponent instanceof JComboBox) {
                registerGuarded(propertyName,
                        new BorderChanger(innerComponent, errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(innerComponent));
            }
        }
    }
    
    /**
     * Shows the text of the property's current validation message as the tooltip, and a null
     * message clears it; property change registration is accepted and ignored.
     */
    private static class ToolTipChanger implements Messagable {
        private JComponent component;
        
        public ToolTipChanger(JComponent component) {
            this.component = component;
        }
        
        public void setMessage(Message message) {
            if (message != null)
                component.setToolTipText(message.getMessage());
            else
                component.setToolTipText(null);
        }
        
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            /* do nothing */
        }
        
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            /* do nothing */
        }
        
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            /* do nothing */
        }
        
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
            /* do nothing */
        }
    }
    
    /**
     * A worker class that registers a component for the field validation messages, and paints an error
     * color over it if an error validation message is reported.
     */
    private static class BorderChanger implements Guarded, FocusListener {
        /**
         * True only for text components, whose tint is then hidden while the text is empty.
         */
        private boolean suppressIfNoText = false;
        private JComponent component;
        /**
         * The border installed while in error, with the component's previous border outside and
         * errorBorder inside.
         */
        private CompoundBorder compoundBorder;
        private ValidationErrorBorder errorBorder;
        private boolean hasError;
        private boolean hasFocus;
        
        public BorderChanger(JComponent component, Color errorColor) {
            suppressIfNoText = component instanceof JTextComponent;
            this.component = component;
            this.errorBorder = new ValidationErrorBorder(errorColor);
            component.addFocusListener(this);
            hasFocus = component.hasFocus();
        }
        
        /**
         * Guarded is used inversely: disabled means the field has an error.
         */
        public boolean isEnabled() {
            return !hasError;
        }
        
        /**
         * Example: a field with border B and no error gets setEnabled(false); B is wrapped into
         * CompoundBorder(B, errorBorder) and hasError becomes true. A later setEnabled(true)
         * restores B only if the component still shows that compound border, so a border set by
         * other code in the meantime is kept.
         */
        public void setEnabled(boolean enabled) {
            if (enabled && hasError) {
                Border border = component.getBorder();
                if (compoundBorder != null && border == compoundBorder)
                    component.setBorder(compoundBorder.getOutsideBorder());
            } else if (!enabled && !hasError) {
                Border border = component.getBorder();
                // Skips the wrapping when the compound border is already installed, so borders do
                // not nest.
                if (border != compoundBorder) {
                    compoundBorder = new CompoundBorder(component.getBorder(), errorBorder);
                    component.setBorder(compoundBorder);
                }
            }
            hasError = !enabled;
            // Refreshes the paint state on every call, even when the error state did not change.
            paintBorderIfRequired();
        }
        
        public void focusGained(FocusEvent e) {
            // Focus changes repaint because the tint is hidden while the field has focus.
            hasFocus = true;
            paintBorderIfRequired();
        }
        
        public void focusLost(FocusEvent e) {
            hasFocus = false;
            paintBorderIfRequired();
        }
        
        /**
         * Example: an enabled text field with an error, no focus and the text "abc" paints the
         * tint. Empty text, focus or a disabled component each suppress the tint, while the error
         * border stays installed.
         */
        private void paintBorderIfRequired() {
            boolean hasText = true;
            if (suppressIfNoText) {
                String text = ((JTextComponent)component).getText();
                hasText = text != null && text.length() > 0;
            }
            errorBorder.setPaintBorder(hasError && !hasFocus && hasText && component.isEnabled());
            component.revalidate();
            component.repaint();
        }
    }
    
    /**
     * Takes no space because its insets are zero. When switched on, it fills the component area
     * with the error color on top of the component's own painting; the default color is a
     * translucent red.
     */
    private static class ValidationErrorBorder implements Border {
        private Color errorColor;
        private boolean paintBorder = false;
        
        public ValidationErrorBorder(Color errorColor) {
            this.errorColor = errorColor;
        }
        
        public void setPaintBorder(boolean paintBorder) {
            this.paintBorder = paintBorder;
        }
        
        public Insets getBorderInsets(Component c) {
            return new Insets(0, 0, 0, 0);
        }
        
        public boolean isBorderOpaque() {
            return true;
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (paintBorder) {
                g.setColor(errorColor);
                // Fills from the component's origin, ignoring x and y, and stops one pixel short
                // of the right and bottom edges.
                g.fillRect(0, 0, c.getBounds().width - 1, c.getBounds().height - 1);
            }
        }
    }
}
