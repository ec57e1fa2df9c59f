/*
 * Detail form base that, once the superclass has wired the form model to the master list, installs
 * an EnabledRulesValidator built from the form object's rules when that object implements
 * ValidationRulesProvider. A cleared master selection (index -1) also empties the form by setting
 * the form object to null.
 */
package com.welvotor.phoenix.forms;

import com.welvotor.phoenix.application.EnabledRulesValidator;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.validation.Validator;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public abstract class AbstractPhoenixDetailForm extends AbstractDetailForm {

    public AbstractPhoenixDetailForm(FormModel formModel, String formId,
            ObservableList masterList) {
        super(formModel, formId, masterList);
        // Runs after super so the form model and its form object exist; the rules check happens
        // only in the constructors, so a later form object does not change the validator.
        addValidationIfAvailable();
    }

    public AbstractPhoenixDetailForm(HierarchicalFormModel parentFormModel,
            String formId, ValueModel childFormObjectHolder,
            ObservableList masterList) {
        super(parentFormModel, formId, childFormObjectHolder, masterList);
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

    public void postCommit(FormModel formModel) {
        
    }

    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        // -1 means no row is selected, and the form object is cleared only after the superclass
        // has handled that index.
        if (index == -1) {
            setFormObject(null);
        }
    }

}
