// Stand-in for Spring Rich Client: ValidationListener, told when validation results change.
package org.springframework.binding.validation;

public interface ValidationListener {

    void validationResultsChanged(ValidationResults results);
}
