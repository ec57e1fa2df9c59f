// Stand-in for Spring Rich Client: Validator, checks an object and reports the results.
package org.springframework.binding.validation;

public interface Validator {

    ValidationResults validate(Object object);
}
