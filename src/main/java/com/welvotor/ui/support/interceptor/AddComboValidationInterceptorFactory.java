/*
 * Adds an error to a form's validation results whenever a combo box bound to a form property shows
 * a selected item that is not among its list entries. The factory gives each form model an
 * interceptor. For each component, after unwrapping, a plain combo box gets one constraint, and
 * the two composite combo types get one for each of their action and target combos. Each
 * constraint listens to the form's validating flag, the property's validation results, the combo's
 * list model and its enabled state, re-runs its check on those events, and adds or removes a
 * single message it owns.
 */
package com.welvotor.ui.support.interceptor;

import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.LineAppearanceCombo;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationListener;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.ValidationResults;
import org.springframework.binding.validation.support.DefaultValidationMessage;
import org.springframework.binding.validation.support.DefaultValidationResultsModel;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.core.Severity;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;
import org.springframework.richclient.form.builder.support.AbstractFormComponentInterceptor;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;

/**
 * Interceptor factory that adds a value-exists validation to combo boxes.
 */
public class AddComboValidationInterceptorFactory implements FormComponentInterceptorFactory {
    /*
     * Create new ComboBoxValidationInterceptor
     */
    public FormComponentInterceptor getInterceptor(FormModel formModel) {
        // The cast means only validating form models are supported.
        return new AddComboValidationInterceptor((ValidatingFormModel)formModel);
    }
    
    /*
     * Interceptor class that adds ComboBoxValueExistsConstraint to each
     * JComboxBox found on each page of formbuilder panel
     */
    @SuppressWarnings("unused")
    private class AddComboValidationInterceptor extends AbstractFormComponentInterceptor  {
        /**
         * Held weakly so the interceptor does not keep the form model alive.
         */
        private WeakReference<ValidatingFormModel> formModelRef;
        
        public AddComboValidationInterceptor(ValidatingFormModel formModel) {
            this.formModelRef = new WeakReference<ValidatingFormModel>(formModel);
        }
        
        public void processComponent(String propertyName, JComponent component) {
            JComponent innerComponent = getInnerComponent(component);
            
            if (innerComponent instanceof JComboBox)
                addValidationForCombo(propertyName, (JComboBox)innerComponent);
            
            // A composite combo is checked through both of its inner combos, and both constraints
            // report under the same property name.
            if (innerComponent instanceof CallCascadeCombo) {
                CallCascadeCombo ccombo = (CallCascadeCombo)innerComponent;
                addValidationForCombo(propertyName, ccombo.getActionCombo());
                addValidationForCombo(propertyName, ccombo.getTargetCombo());
            }
            
            if (innerComponent instanceof LineAppearanceCombo) {
                LineAppearanceCombo lacombo = (LineAppearanceCombo)innerComponent;
                addValidationForCombo(propertyName, lacombo.getActionCombo());
                addValidationForCombo(propertyName, lacombo.getTargetCombo());
            }
        }
        
        /**
         * The constraint is not stored here; it stays reachable through the listeners it registers
         * on the form model and the combo.
         */
        private void addValidationForCombo(String propertyName, JComboBox component) {
            // attaches a comboboxvalueexistsconstraint to the field name
            new ComboBoxValueExistsConstraint(formModelRef.get(), propertyName, component);
        }
    }
    
    /**
     * Validation constraint for comboboxes. Catches invalid selections
     */
    private static class ComboBoxValueExistsConstraint extends AbstractPhoenixConstraint
    implements ListDataListener, ItemListener, ValidationListener, PropertyChangeListener, ObjectNameResolver {
        private MessageTranslator messageTranslator;
        /**
         * Weak reference: once the form model is collected, test reports no error and
         * runValidation does nothing.
         */
        private WeakReference<ValidatingFormModel> formModelRef;
        private final JComboBox component;
        /**
         * The one message this constraint puts into the results; it is null while no error is
         * reported.
         */
        private ValidationMessage message = null;
        private boolean updating = false;
        
        /**
         * Registers on the form's validating property, on the validation results for this
         * property, on the combo's list model and on the combo's enabled property. It then
         * validates once, so an invalid initial selection is reported at once.
         */
        public ComboBoxValueExistsConstraint(ValidatingFormModel formModel, String propertyName, JComboBox component) {
            super(propertyName);
            MessageTranslatorFactory messageTranslatorFactory = (MessageTranslatorFactory)
                    ApplicationServicesLocator.services().getService(MessageTranslatorFactory.class);
            messageTranslator = messageTranslatorFactory.createTranslator(this);
            formModelRef = new WeakReference<ValidatingFormModel>(formModel);
            this.component = component;
            
            formModel.addPropertyChangeListener("validating", this);
            formModel.getValidationResults().addValidationListener(propertyName, this);
            component.getModel().addListDataListener(this);
            component.addItemListener(null);
            component.addPropertyChangeListener("enabled", this);
            runValidation();
        }
        
        private ValidationMessage constructMessage() {
            String propertyName = getPropertyName();
            // The translator calls back resolveObjectName to turn the property name into the
            // field's display name.
            String msg = messageTranslator.getMessage(propertyName, this);
            return new DefaultValidationMessage(propertyName, Severity.ERROR, msg);
        }
        
        /**
         * Falls back to the raw name once the form model is gone.
         */
        public String resolveObjectName(String objectName) {
            ValidatingFormModel formModel = formModelRef.get();
            if (formModel != null)
                return formModel.getFieldFace(objectName).getDisplayName();
            return objectName;
        }
        
        /**
         * The access strategy argument is not used, because the check reads the combo directly.
         */
        protected boolean test(PropertyAccessStrategy domainObjectAccessStrategy) {
            boolean hasError = false;
            ValidatingFormModel formModel = formModelRef.get();
            // don't run the test if the formModel is not being validated or the component is disabled
            if (formModel != null && formModel.isValidating() && component.isEnabled()) {
                Object item = component.getSelectedItem();
                // A null selection counts as valid; otherwise the item must equal one of the model
                // entries. Example: with entries A and B, selecting C gives true and selecting B
                // gives false; with an empty model, any non-null selection gives true.
                if (item != null) {
                    hasError = true;
                    ComboBoxModel model = component.getModel();
                    for (int i = 0; i < model.getSize(); i++) {
                        Object obj = model.getElementAt(i);
                        if (item != null && item.equals(obj)) {
                            hasError = false;
                            break;
                        }
                    }
                }
            }
            return hasError;
        }
        
        /*
         * add message if hasError == true otherwise remove message. Also note the flag
         * updating. This flag's sole purpose is to stop ValidatingFormModel
         * from procesing revalidation events found by runValidation called by implemented
         * interface methods. Note other methods are also used as part of revalidation. This
         * flag will ensure only one revalidation is issued per set of events.
         */
        private void runValidation() {
            if (!updating) {
                // Set before the results are touched, because addMessage and removeMessage notify
                // validation listeners, and this constraint is one of them; the nested call then
                // returns at once.
                updating = true;
                ValidatingFormModel formModel = formModelRef.get();
                if (formModel != null) {
                    DefaultValidationResultsModel results = (DefaultValidationResultsModel)formModel.getValidationResults();
                    boolean hasError = test(null);
                    if (hasError) {
                        if (message == null)
                            message = constructMessage();
                        // Removing before adding keeps the results from holding the same message
                        // twice when the error is reported again.
                        results.removeMessage(message);
                        results.addMessage(message);
                    } else {  
                        results.removeMessage(message);
                        // Dropping the reference means the next error builds a fresh message.
                        message = null;
                    }
                }
                updating = false;
            }
        }
        
        public void itemStateChanged(ItemEvent e) {
            // Only selection, not deselection, triggers a check, so one selection change validates
            // once.
            if (e.getStateChange() == ItemEvent.SELECTED)
                runValidation();
        }
        
        public void contentsChanged(ListDataEvent e) {
            runValidation();
        }
        
        public void intervalAdded(ListDataEvent e) {
            runValidation();
        }
        
        public void intervalRemoved(ListDataEvent e) {
            runValidation();
        }
        
        public void validationResultsChanged(ValidationResults results) {
            runValidation();
        }
        
        /**
         * Called for both the form's validating flag and the combo's enabled flag, which are the
         * two conditions that gate test.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            runValidation(); 
        }
    }  
}
