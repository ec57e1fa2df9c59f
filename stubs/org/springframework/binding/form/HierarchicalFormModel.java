// Stand-in for Spring Rich Client: HierarchicalFormModel, a form model with a parent and children.
package org.springframework.binding.form;

public interface HierarchicalFormModel extends FormModel {

    String PARENT_PROPERTY = "parent";

    HierarchicalFormModel getParent();

    void setParent(HierarchicalFormModel parent);

    FormModel[] getChildren();

    void addChild(HierarchicalFormModel child);

    void removeChild(HierarchicalFormModel child);
}
