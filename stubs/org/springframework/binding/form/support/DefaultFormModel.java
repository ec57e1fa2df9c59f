// Stand-in for Spring Rich Client: DefaultFormModel, the form model that validates: each change of a field runs the
// validator (by default the rules of the RulesSource for the form object's class) while validating is on, and the
// results are kept in its validation results model (which also takes in those of validating child form models).
package org.springframework.binding.form.support;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationResultsModel;
import org.springframework.binding.validation.Validator;
import org.springframework.binding.validation.support.DefaultValidationResultsModel;
import org.springframework.binding.validation.support.RulesValidator;
import org.springframework.binding.value.ValueModel;

public class DefaultFormModel extends AbstractFormModel implements ValidatingFormModel {

    private final DefaultValidationResultsModel validationResults = new DefaultValidationResultsModel();

    private Validator validator;

    private boolean validating = true;

    private boolean oldHasErrors;

    public DefaultFormModel() {
        super();
        init();
    }

    public DefaultFormModel(Object formObject) {
        super(formObject);
        init();
    }

    public DefaultFormModel(Object formObject, boolean buffered) {
        super(formObject, buffered);
        init();
    }

    public DefaultFormModel(ValueModel formObjectHolder) {
        super(formObjectHolder, true);
        init();
    }

    public DefaultFormModel(ValueModel formObjectHolder, boolean buffered) {
        super(formObjectHolder, buffered);
        init();
    }

    public DefaultFormModel(PropertyAccessStrategy propertyAccessStrategy, boolean buffered) {
        super(propertyAccessStrategy, buffered);
        init();
    }

    private void init() {
        validationResults.addPropertyChangeListener(ValidationResultsModel.HAS_ERRORS_PROPERTY, evt -> {
            boolean hasErrors = hasErrors();
            boolean hadErrors = oldHasErrors;
            oldHasErrors = hasErrors;
            firePropertyChange("hasErrors", hadErrors, hasErrors);
            committableUpdated();
        });
    }

    public ValidationResultsModel getValidationResults() {
        return validationResults;
    }

    public boolean hasErrors() {
        return validationResults.getHasErrors();
    }

    public boolean isCommittable() {
        return super.isCommittable() && !hasErrors();
    }

    /** The validator; a RulesValidator over this form model when none was set. */
    public Validator getValidator() {
        if (validator == null) {
            validator = new RulesValidator(this);
        }
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
        validate();
    }

    public boolean isValidating() {
        return validating;
    }

    /** Turning validating off clears the validation results; turning it on validates again. */
    public void setValidating(boolean validating) {
        boolean old = this.validating;
        this.validating = validating;
        if (old != validating) {
            if (validating) {
                validate();
            } else {
                validationResults.clearAllValidationResults();
            }
            firePropertyChange(VALIDATING_PROPERTY, old, validating);
        }
    }

    public void validate() {
        if (isValidating()) {
            if (getFormObject() == null) {
                validationResults.clearAllValidationResults();
            } else {
                validationResults.updateMessages(getValidator().validate(getFormObject()));
            }
        }
    }

    protected void fieldValueChanged(String propertyName) {
        if (isValidating()) {
            Validator validator = getValidator();
            if (getFormObject() == null) {
                validationResults.clearAllValidationResults();
            } else if (validator instanceof RulesValidator) {
                validationResults.updateMessages(((RulesValidator) validator).validate(getFormObject(), propertyName));
            } else {
                validationResults.updateMessages(validator.validate(getFormObject()));
            }
        }
    }

    protected void formObjectChanged() {
        super.formObjectChanged();
        validate();
    }

    protected void childAdded(HierarchicalFormModel child) {
        if (child instanceof ValidatingFormModel) {
            validationResults.add(((ValidatingFormModel) child).getValidationResults());
        }
    }

    protected void childRemoved(HierarchicalFormModel child) {
        if (child instanceof ValidatingFormModel) {
            validationResults.remove(((ValidatingFormModel) child).getValidationResults());
        }
    }
}
