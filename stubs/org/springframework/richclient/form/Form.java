// Stand-in for Spring Rich Client: Form, a Swing control over a form model.
package org.springframework.richclient.form;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationListener;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.core.Guarded;
import org.springframework.richclient.dialog.Messagable;

public interface Form {

    String getId();

    ValidatingFormModel getFormModel();

    Object getFormObject();

    void setFormObject(Object formObject);

    Object getValue(String formProperty);

    ValueModel getValueModel(String formProperty);

    JComponent getControl();

    boolean hasErrors();

    boolean isDirty();

    void commit();

    void revert();

    void addValidationListener(ValidationListener listener);

    void removeValidationListener(ValidationListener listener);

    /** Shows the most severe validation message of the form (null when none) on the receiver, as it changes. */
    void newSingleLineResultsReporter(Messagable messageReceiver);

    /** Keeps the guarded object enabled while the form is enabled and has no errors. */
    void addGuarded(Guarded guarded);
}
