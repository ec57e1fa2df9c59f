// Stand-in for Spring Rich Client: ValidationInterceptor, an interceptor that lets guarded objects and message
// receivers follow the validation results of one property: a guarded object is disabled while the property has an
// error, a receiver gets the property's most severe message (null when there is none).
package org.springframework.richclient.form.builder.support;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationListener;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.ValidationResults;
import org.springframework.binding.validation.ValidationResultsModel;
import org.springframework.richclient.core.Guarded;
import org.springframework.richclient.core.Severity;
import org.springframework.richclient.dialog.Messagable;

public class ValidationInterceptor extends AbstractFormComponentInterceptor {

    public ValidationInterceptor(FormModel formModel) {
        super(formModel);
    }

    private ValidationResultsModel getValidationResults() {
        FormModel formModel = getFormModel();
        return formModel instanceof ValidatingFormModel ? ((ValidatingFormModel) formModel).getValidationResults()
                : null;
    }

    protected void registerGuarded(final String propertyName, final Guarded guarded) {
        ValidationResultsModel results = getValidationResults();
        if (results == null) {
            return;
        }
        ValidationListener listener = new ValidationListener() {
            public void validationResultsChanged(ValidationResults results) {
                guarded.setEnabled(mostSevere(results, propertyName) == null
                        || mostSevere(results, propertyName).getSeverity() != Severity.ERROR);
            }
        };
        results.addValidationListener(propertyName, listener);
        listener.validationResultsChanged(results);
    }

    protected void registerMessageReceiver(final String propertyName, final Messagable messageReceiver) {
        ValidationResultsModel results = getValidationResults();
        if (results == null) {
            return;
        }
        ValidationListener listener = new ValidationListener() {
            public void validationResultsChanged(ValidationResults results) {
                messageReceiver.setMessage(mostSevere(results, propertyName));
            }
        };
        results.addValidationListener(propertyName, listener);
        listener.validationResultsChanged(results);
    }

    private static ValidationMessage mostSevere(ValidationResults results, String propertyName) {
        ValidationMessage worst = null;
        for (ValidationMessage message : results.getMessages(propertyName)) {
            if (worst == null || message.getSeverity().compareTo(worst.getSeverity()) > 0) {
                worst = message;
            }
        }
        return worst;
    }
}
