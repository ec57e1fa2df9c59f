/*
 * Builds form component interceptors that mark fields failing validation with a translucent
 * colored overlay and show the validation message as the field's tooltip. For each bound component
 * the interceptor works on the inner component and registers a BorderChanger as the guarded object
 * and a ToolTipChanger as the message receiver for the property. For a CallCascadeCombo, both of
 * its combos get their own pair. BorderChanger treats setEnabled(false) as an error and wraps the
 * component's border in a CompoundBorder whose inner part is a ValidationErrorBorder. It then
 * switches that overlay's painting on or off from the error, focus, enabled and text state.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;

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
 * A variation of the FormComponentInterceptorFactory that paints
 * red on failed validation rules
 *
 */
public class ValidationInterceptorFactory implements FormComponentInterceptorFactory {

    /**
     * Pure red with alpha 50 of 255, so the field's contents stay visible under the overlay.
     */
    private static final Color DEFAULT_ERROR_COLOR = new Color(255, 0, 0, 50);

    /**
     * Read each time processComponent creates a BorderChanger, so a change affects only components
     * processed afterwards.
     */
    private Color errorColor = DEFAULT_ERROR_COLOR;

    public void setErrorColor(Color errorColor) {
        // Null is rejected so every later BorderChanger gets a usable color.
        Assert.notNull(errorColor);
        this.errorColor = errorColor;
    }

	/**
	 * Each form model gets a new interceptor, and all of them share this factory's errorColor.
	 */
	public FormComponentInterceptor getInterceptor(FormModel formModel) {
		return new PhoenixValidationInterceptor(formModel);
	}

    private class PhoenixValidationInterceptor extends ValidationInterceptor {

		public PhoenixValidationInterceptor(FormModel formModel) {
			super(formModel);
		}

		/**
		 * Components that are not a CallCascadeCombo, JTextComponent or JComboBox get no overlay
		 * and no tooltip. Both combos of a CallCascadeCombo are registered against the same
		 * property, so the error shows on each of them.
		 */
		public void processComponent(String propertyName, JComponent component) {
            JComponent innerComponent = getInnerComponent(component);
            if ( innerComponent instanceof CallCascadeCombo ) {
            	CallCascadeCombo ccombo = (CallCascadeCombo)innerComponent;
                registerGuarded(propertyName, new BorderChanger(ccombo.getActionCombo(), errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(ccombo.getActionCombo()));
                registerGuarded(propertyName, new BorderChanger(ccombo.getResourceCombo(), errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(ccombo.getResourceCombo()));
            } else if ( innerComponent instanceof JTextComponent || innerComponent instanceof JComboBox) {
                registerGuarded(propertyName, new BorderChanger(innerComponent, errorColor));
                registerMessageReceiver(propertyName, new ToolTipChanger(innerComponent));
            }
        }
    }

    /**
     * A null message clears the tooltip. The property change listener methods do nothing, so no
     * listener is ever notified through this object.
     */
    private static class ToolTipChanger implements Messagable {

        private JComponent component;

        public ToolTipChanger(JComponent component) {
            this.component = component;
        }

        public void setMessage(Message message) {
            if (message != null) {
                component.setToolTipText(message.getMessage());
            } else {
                component.setToolTipText(null);
            }
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        }
    }

    /**
     * Draws the overlay only while the component has an error, lacks focus and is enabled, and,
     * for text components, holds some text.
     */
    private static class BorderChanger implements Guarded, FocusListener {

        private boolean suppressIfNoText = false;

        private JComponent component;

        private CompoundBorder compoundBorder;

        private ValidationErrorBorder errorBorder;
        
        private boolean hasError;
        private boolean hasFocus;

        public BorderChanger(JComponent component, Color errorColor) {
        	// suppress that red overlay if no text is in the component
        	suppressIfNoText = component instanceof JTextComponent;
            this.component = component;
            errorBorder = new ValidationErrorBorder(errorColor);
            // Listening for focus lets the overlay hide while the user works in the field and
            // return when they leave it.
            component.addFocusListener(this);
            // The listener only reports later focus changes, so the current focus state is sampled
            // here.
            hasFocus = component.hasFocus();
        }

        /**
         * Under the Guarded contract, enabled means no validation error.
         */
        public boolean isEnabled() {
            return !hasError;
        }

        public void setEnabled(boolean enabled) {
        	
        	// The border is touched only on a change of state. Clearing an error restores the
        	// outside border only if the component still carries this compound border, so a border
        	// replaced elsewhere is left alone.
        	if(enabled && hasError) {
                Border border = component.getBorder();
                if (compoundBorder != null && border == compoundBorder) {
                    component.setBorder(compoundBorder.getOutsideBorder());
                }
        		
        	} else if(!enabled && !hasError) {
                Border border = component.getBorder();
                // Skips re-wrapping when the compound border is already installed, so repeated
                // errors do not nest borders.
                if (border != compoundBorder) {
                    compoundBorder = new CompoundBorder(component.getBorder(), errorBorder);
                    component.setBorder(compoundBorder);
                }
        	}

        	// Updated after the border handling, because the checks above compare against the
        	// previous state.
        	hasError = !enabled;
        	
        	paintBorderIfRequired();
        }
        
        public void focusGained(FocusEvent e) {
        	hasFocus = true;
        	paintBorderIfRequired();
        }

        public void focusLost(FocusEvent e) {
        	hasFocus = false;
        	paintBorderIfRequired();
        }
        
        private void paintBorderIfRequired() {
        	
        	boolean hasText = true;
        	if(suppressIfNoText) {
        		// The text is read only when the error or focus state changes, not on each edit.
        		String text = ((JTextComponent)component).getText();
        		hasText = text != null && text.length() > 0;
        	}

            errorBorder.setPaintBorder(hasError && !hasFocus && hasText && component.isEnabled());
            // Revalidates and repaints so the new paint flag shows at once.
            component.revalidate();
            component.repaint();
        }
    }

    /**
     * Zero insets keep the layout unchanged; the overlay paints over the component instead of
     * taking space.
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
				// Ignores the given x, y, width and height and fills in the component's own
				// coordinates from its origin. For example, a 100x20 component gets a 99x19
				// rectangle at (0,0), which covers nearly all of it.
				g.fillRect(0, 0, c.getBounds().width - 1,
						c.getBounds().height - 1);
			}
		}
    }
}
