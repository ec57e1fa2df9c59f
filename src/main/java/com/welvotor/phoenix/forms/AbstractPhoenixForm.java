/*
 * Base for forms that build or receive a ValidatingFormModel, set the form id, and then attach an
 * EnabledRulesValidator when the form object supplies its own rules through
 * ValidationRulesProvider. It also holds the ChangeDetails returned through ChangeSetProvider.
 */
package com.welvotor.phoenix.forms;

import com.welvotor.phoenix.application.EnabledRulesValidator;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.Validator;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;

public abstract class AbstractPhoenixForm extends AbstractForm implements ChangeSetProvider {

    public AbstractPhoenixForm(Object formObject) {
        super();
        // The model id is the concrete subclass's simple name, and setId below reuses it as the
        // form id.
        ValidatingFormModel formModel = FormModelHelper.createFormModel(
                formObject, getClass().getSimpleName());
        setFormModel(formModel);
        setId(formModel.getId());
        // Called last in each constructor because it reads the form object through the model just
        // set; an object without rules leaves the validator untouched.
        addValidationIfAvailable();
    }
    
    public AbstractPhoenixForm(ValidatingFormModel formModel) {
        super();
        setFormModel(formModel);
        setId(formModel.getId());
        addValidationIfAvailable();
    }    
    
    public AbstractPhoenixForm(ValidatingFormModel formModel, String formId) {
        super();
        setFormModel(formModel);
        setId(formId);
        addValidationIfAvailable();
    }
    
    private void addValidationIfAvailable() {
        if (getFormObject() instanceof ValidationRulesProvider) {
            ValidationRulesProvider ruleProvider = (ValidationRulesProvider) getFormObject();
            Validator v = new EnabledRulesValidator(getFormModel(), ruleProvider
                    .getValidationRules());
            getFormModel().setValidator(v);
        }
    }

    /**
     * Created with the form and returned as is by getDetailChanges, so all callers share this one
     * instance.
     */
    protected ChangeDetails detailChanges = new ChangeDetails();

    /* (non-Javadoc)
     * @see com.welvotor.phoenix.forms.ChangeSetProvider#getDetailChanges()
     */
    public ChangeDetails getDetailChanges() {
        return detailChanges;
    }
    
    protected void addChange(int index) {
        
    }

}
