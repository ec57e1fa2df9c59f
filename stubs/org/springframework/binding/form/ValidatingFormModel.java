// Stand-in for Spring Rich Client: ValidatingFormModel, a form model that validates its values on each change.
package org.springframework.binding.form;

import org.springframework.binding.validation.ValidationResultsModel;
import org.springframework.binding.validation.Validator;

public interface ValidatingFormModel extends ConfigurableFormModel, HierarchicalFormModel {

    String VALIDATING_PROPERTY = "validating";

    ValidationResultsModel getValidationResults();

    boolean hasErrors();

    Validator getValidator();

    void setValidator(Validator validator);

    boolean isValidating();

    void setValidating(boolean validating);

    /** Runs the validator over the whole form object. */
    void validate();
}
