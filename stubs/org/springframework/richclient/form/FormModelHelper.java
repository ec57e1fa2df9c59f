// Stand-in for Spring Rich Client: FormModelHelper, makes the form models of forms: validating, buffered or not,
// and child form models (over a property of the parent's form object, or sharing the parent's form object).
package org.springframework.richclient.form;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.form.support.DefaultFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

public class FormModelHelper {

    public static ValidatingFormModel createFormModel(Object formObject) {
        return createFormModel(formObject, true, null);
    }

    public static ValidatingFormModel createFormModel(Object formObject, String formId) {
        return createFormModel(formObject, true, formId);
    }

    public static ValidatingFormModel createFormModel(Object formObject, boolean bufferChanges, String formId) {
        DefaultFormModel formModel = new DefaultFormModel(formObject, bufferChanges);
        formModel.setId(formId);
        return formModel;
    }

    public static ValidatingFormModel createUnbufferedFormModel(Object formObject) {
        return createFormModel(formObject, false, null);
    }

    public static ValidatingFormModel createUnbufferedFormModel(Object formObject, String formId) {
        return createFormModel(formObject, false, formId);
    }

    /** A child form model whose form object is the value of the holder. */
    public static ValidatingFormModel createChildFormModel(HierarchicalFormModel parentModel, String childId,
            ValueModel childFormObjectHolder) {
        DefaultFormModel child = new DefaultFormModel(childFormObjectHolder, true);
        child.setId(childId);
        parentModel.addChild(child);
        return child;
    }

    /** A child form model whose form object is the parent's property at the path. */
    public static ValidatingFormModel createChildPageFormModel(HierarchicalFormModel parentModel, String childPageName,
            String childFormObjectPropertyPath) {
        return createChildFormModel(parentModel, childPageName, parentModel.getValueModel(childFormObjectPropertyPath));
    }

    /** A child form model whose form object is the value of the holder. */
    public static ValidatingFormModel createChildPageFormModel(HierarchicalFormModel parentModel, String childPageName,
            ValueModel childFormObjectHolder) {
        return createChildFormModel(parentModel, childPageName, childFormObjectHolder);
    }

    /** A child form model ("page") over the same form object as the parent. */
    public static ValidatingFormModel createChildPageFormModel(HierarchicalFormModel parentModel, String childPageName) {
        return createChildFormModel(parentModel, childPageName, parentModel.getFormObjectHolder());
    }
}
