// Stand-in for Spring Rich Client: AbstractForm, a form over a validating form model; its Swing control is made
// once by the subclass (createFormControl) with bindings from the form model's binding factory.
package org.springframework.richclient.form;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.springframework.binding.form.CommitListener;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationListener;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.ValidationResults;
import org.springframework.binding.validation.ValidationResultsModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.core.Guarded;
import org.springframework.richclient.dialog.Messagable;
import org.springframework.richclient.factory.AbstractControlFactory;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.BindingFactoryProvider;

public abstract class AbstractForm extends AbstractControlFactory implements Form, CommitListener {

    private String formId;

    private ValidatingFormModel formModel;

    private HierarchicalFormModel parentFormModel;

    private BindingFactory bindingFactory;

    protected AbstractForm() {
    }

    protected AbstractForm(String formId) {
        this.formId = formId;
    }

    protected AbstractForm(Object formObject) {
        this(FormModelHelper.createFormModel(formObject));
    }

    protected AbstractForm(FormModel formModel) {
        this(formModel, formModel.getId());
    }

    protected AbstractForm(FormModel formModel, String formId) {
        this.formId = formId;
        setFormModel((ValidatingFormModel) formModel);
        init();
    }

    /** Called once the form model is set, for subclasses. */
    protected void init() {
    }

    /** A form over a child form model of the parent whose form object is the parent's property at the path. */
    protected AbstractForm(HierarchicalFormModel parentFormModel, String formId, String childFormObjectPropertyPath) {
        this(parentFormModel, formId, parentFormModel.getValueModel(childFormObjectPropertyPath));
    }

    /** A form over a child form model of the parent whose form object is the value of the holder. */
    protected AbstractForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder) {
        this.formId = formId;
        this.parentFormModel = parentFormModel;
        setFormModel(FormModelHelper.createChildFormModel(parentFormModel, formId, childFormObjectHolder));
    }

    public String getId() {
        return formId;
    }

    public void setId(String formId) {
        this.formId = formId;
    }

    public ValidatingFormModel getFormModel() {
        return formModel;
    }

    protected void setFormModel(ValidatingFormModel formModel) {
        if (this.formModel != null) {
            this.formModel.removeCommitListener(this);
        }
        this.formModel = formModel;
        this.bindingFactory = null;
        formModel.addCommitListener(this);
    }

    /** Called before the form model commits; subclasses may override. */
    public void preCommit(FormModel formModel) {
    }

    /** Called after the form model committed; subclasses may override. */
    public void postCommit(FormModel formModel) {
    }

    protected HierarchicalFormModel getParentFormModel() {
        return parentFormModel;
    }

    /** The parent of this form's form model. */
    protected HierarchicalFormModel getParent() {
        return formModel.getParent();
    }

    protected BindingFactory getBindingFactory() {
        if (bindingFactory == null) {
            BindingFactoryProvider provider = (BindingFactoryProvider) getService(BindingFactoryProvider.class);
            bindingFactory = provider.getBindingFactory(formModel);
        }
        return bindingFactory;
    }

    public Object getFormObject() {
        return formModel.getFormObject();
    }

    public void setFormObject(Object formObject) {
        formModel.setFormObject(formObject);
    }

    public Object getValue(String formProperty) {
        return formModel.getValueModel(formProperty).getValue();
    }

    public ValueModel getValueModel(String formProperty) {
        return formModel.getValueModel(formProperty);
    }

    public boolean isEnabled() {
        return formModel.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        formModel.setEnabled(enabled);
    }

    public boolean isDirty() {
        return formModel.isDirty();
    }

    public boolean hasErrors() {
        return formModel.hasErrors();
    }

    public void commit() {
        formModel.commit();
    }

    public void revert() {
        formModel.revert();
    }

    public void addValidationListener(ValidationListener listener) {
        formModel.getValidationResults().addValidationListener(listener);
    }

    public void removeValidationListener(ValidationListener listener) {
        formModel.getValidationResults().removeValidationListener(listener);
    }

    public void addFormObjectChangeListener(PropertyChangeListener listener) {
        formModel.getFormObjectHolder().addValueChangeListener(listener);
    }

    /**
     * Returns nothing in this stub, unlike Spring Rich Client, where this method returns the
     * validation results reporter it creates for the message receiver.
     */
    public void newSingleLineResultsReporter(final Messagable messageReceiver) {
        ValidationListener reporter = new ValidationListener() {
            public void validationResultsChanged(ValidationResults results) {
                ValidationMessage worst = null;
                for (ValidationMessage message : results.getMessages()) {
                    if (worst == null || message.getSeverity().compareTo(worst.getSeverity()) > 0) {
                        worst = message;
                    }
                }
                messageReceiver.setMessage(worst);
            }
        };
        formModel.getValidationResults().addValidationListener(reporter);
        reporter.validationResultsChanged(formModel.getValidationResults());
    }

    public void addGuarded(final Guarded guarded) {
        PropertyChangeListener guard = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                guarded.setEnabled(formModel.isEnabled() && !formModel.hasErrors());
            }
        };
        formModel.addPropertyChangeListener(FormModel.ENABLED_PROPERTY, guard);
        formModel.getValidationResults().addPropertyChangeListener(ValidationResultsModel.HAS_ERRORS_PROPERTY, guard);
        guard.propertyChange(null);
    }

    protected final JComponent createControl() {
        return createFormControl();
    }

    /** Makes the form's control; called once, on the first getControl(). */
    protected abstract JComponent createFormControl();
}
