// Stand-in for Spring Rich Client: ValidationResultsModel, validation results that tell listeners when they change.
package org.springframework.binding.validation;

import org.springframework.binding.value.PropertyChangePublisher;

public interface ValidationResultsModel extends ValidationResults, PropertyChangePublisher {

    String HAS_ERRORS_PROPERTY = "hasErrors";

    String HAS_WARNINGS_PROPERTY = "hasWarnings";

    String HAS_INFO_PROPERTY = "hasInfo";

    void addValidationListener(ValidationListener listener);

    void removeValidationListener(ValidationListener listener);

    /** The listener is told only when the messages of this property change. */
    void addValidationListener(String propertyName, ValidationListener listener);

    void removeValidationListener(String propertyName, ValidationListener listener);
}
