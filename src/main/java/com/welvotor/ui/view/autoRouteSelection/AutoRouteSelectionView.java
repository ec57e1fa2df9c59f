/*
 * Builds the route-selection screen from a form model loaded under "AutoRouteSelectionMasterForm"
 * and holds three forms that share it: the entry list, the emergency number notice and the global
 * settings. The layout puts the first form on its own full-width row and the other two side by
 * side.
 */
package com.welvotor.ui.view.autoRouteSelection;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class AutoRouteSelectionView extends CompositeFormLoadingView {

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "AutoRouteSelectionMasterForm");
    }

    @Override
    protected String getLayoutConstraints() {
        return "fillx, gap 10";
    }

    @Override
    protected String getComponentConstraints(int index) {
        String constraints = super.getComponentConstraints(index);

        if (index == 0) {
            // Form 0, the entry list, spans the row and wraps. Every later form takes half the
            // width, so the remaining two share the next row. The text is appended to the base
            // constraints.
            constraints += ", spanx, wrap";
        } else {
            constraints += ", w 50%";
        }
        
        return constraints;
    }

    @Override
    protected Form[] createForms() {
        return new Form[] { new AutoRouteSelectionMasterForm(getFormModel()), new EmergencyServiceForm(getFormModel()), new AutoRouteSelectionGlobalForm(getFormModel()) };
    }
}
