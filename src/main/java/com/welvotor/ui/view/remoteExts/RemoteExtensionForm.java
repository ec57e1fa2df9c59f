/*
 * Builds the editing form for a remote extension's own fields on a child page form model of the
 * parent. The constructor registers the same-line-connect listener and enables or disables that
 * field from the caller's flag. It also attaches input filters and dial-plan and phone-number
 * validation. The control stacks a details section above a call-handling section. Hunt group and
 * prompt language choices come from lists on the root form model.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.model.DialPlanNumberType;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.component.filter.PhoneNumberTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.DialPlanNumberConstraint;
import com.welvotor.ui.constraints.PhoneNumberConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.constraints.UniqueDialPlanNumberConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.form.callCascade.CallCascadeModeForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class RemoteExtensionForm extends PhoenixForm {

    public RemoteExtensionForm(HierarchicalFormModel parentFormModel, boolean sameLineConnectAllowed) {
        // The child page form model reuses the parent's id, so bindings resolve against the
        // parent's currently selected extension.
        super(FormModelHelper.createChildPageFormModel(parentFormModel, parentFormModel.getId()));
        EnablingSameLineConnectListener.initialize(getFormModel());
        // Only the field's enabled state changes; the listener registered above stays attached
        // either way.
        getFormModel().getFieldMetadata("sameLineConnect").setEnabled(sameLineConnectAllowed);
        // displayName is the extension number, filtered as a number limited to 0 to 99999, while
        // names and the phone number are capped at 24 characters.
        addComponentFilter("displayName", new LimitedValueNumberTextComponentFilter(0, 99999));
        addComponentFilter("firstName", new LimitedDigitTextComponentFilter(24));
        addComponentFilter("lastName", new LimitedDigitTextComponentFilter(24));
        addComponentFilter("number", new PhoneNumberTextComponentFilter(24));

        // The extension number must fall within the dial plan's REXT range and must not clash with
        // another REXT number.
        addValidation(new DialPlanNumberConstraint("displayName", DialPlanNumberType.REXT));
        addValidation(new UniqueDialPlanNumberConstraint("displayName", DialPlanNumberType.REXT));
        addValidation(new PhoneNumberConstraint("number"));
    }

    @Override
    protected JComponent createFormControl() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fillx");

        builder.add(createDetailsControl(), "growx");
        builder.row();
        builder.add(createCallHandlingControl(), "growx");

        return builder.getPanel();
    }

    private JComponent createDetailsControl() {
        // Shared lists such as hunt groups and languages live on the root model, not on this
        // extension's child model.
        FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());

        BindingFactory bindingFactory = getBindingFactory();
        // Four columns in two label/field pairs with a 20-unit gap between pairs, so firstName and
        // lastName share one row.
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10", "[][]20[][]");
        
        builder.add("firstName", "right", "sgx 1");
        builder.add("lastName", "right", "sgx 1");
        builder.row();
        builder.add("displayName", "right", "sgx 1");
        builder.row();
        builder.add("number", "right", "sgx 1");

        // HUNT GROUP
        Map<String, Object> context = new HashMap<String, Object>();
        // The combo offers only hunt groups whose "active" property equals true, taken from the
        // root model's list.
        context.put("selectableItems", parentFormModel.getValueModel("huntGroups.huntGroup"));
        context.put("filter", new PropertyEqualsConstraint("active", true));
        context.put("renderer", new TranslatedListRenderer(""));
        Binding binding = bindingFactory.createBinding(JComboBox.class, "huntGroup", context);
        builder.add(binding, "wmin 125lp");
        builder.row();

        // skip 3 places the checkbox in the fourth column under the second field column.
        builder.add("sameLineConnect", "", "skip 3");
        builder.row();
        
        // PROMPT LANGUAGE
        context = new HashMap<String, Object>();
        context.put("selectableItems", parentFormModel.getValueModel("languages.defaultLanguageOptions"));
        context.put("renderer", new TranslatedListRenderer());
        binding = bindingFactory.createBinding(JComboBox.class, "promptLang", context);
        // skip 1 and span 2 push the language combo right, starting in the second column across
        // two columns.
        builder.add(binding, "skip 1, span 2, right", "sgx 1");
        
        builder.addHelpBorder("Help_RExt_ActivateExt", "remoteextension.title", "displayName");

        return builder.getForm();
    }

    private JComponent createCallHandlingControl() {
        Form form = CallCascadeModeForm.createRemoteExtForm(getFormModel());
        // The call cascade form gets its own help border, separate from the details section's
        // border.
        FormHelper.addHelpBorder(form.getControl(), "CALL_HANDLING_BORDER", "Help_LExtFax_CallCascade");
        return form.getControl();
    }
}
