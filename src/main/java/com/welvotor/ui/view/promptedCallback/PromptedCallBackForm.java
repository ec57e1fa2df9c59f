/*
 * Edits the prompted callback settings as a child page at "callback.prompted" under the parent
 * form model. The constructor registers disable rules, per-field input filters and validations
 * before any control exists. createFormControl then stacks the number and prefix panel, a note
 * label and the account options panel, and adds a checked border bound to "active".
 */
package com.welvotor.ui.view.promptedCallback;

import com.welvotor.ui.component.filter.CustomCharTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.StringLengthConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.huntGroups.HuntGroupAccessForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;

public class PromptedCallBackForm extends PhoenixForm {

    public PromptedCallBackForm(HierarchicalFormModel parentModel) {
        // The child reuses the parent's id, so it is looked up under the same form id as the
        // view's model.
        super(FormModelHelper.createChildPageFormModel(parentModel, parentModel.getId(), "callback.prompted"));

        // Each rule pairs a field with a controlling boolean property and the value false. prefix
        // and password each get two rules: one for their own use flag and one for "active".
        addDisableRule("prefix", "usePrefix", false);
        addDisableRule("password", "usePassword", false);
        addDisableRule("allowCallbridge", "active", false);
        addDisableRule("useAnnouncement", "active", false);
        addDisableRule("number", "active", false);
        addDisableRule("usePrefix", "active", false);
        addDisableRule("prefix", "active", false);
        addDisableRule("usePassword", "active", false);
        addDisableRule("password", "active", false);

        // The value range 0 to 99999999 allows at most eight digits, which matches the upper bound
        // of the length check on password below.
        addComponentFilter("password", new LimitedValueNumberTextComponentFilter(0, 99999999));

        // Number and prefix accept the same character set: digits, '*', '#', ',', 'w' and '-'.
        // Each is capped at 24 digits.
        addComponentFilter("prefix", new CustomCharTextComponentFilter(new char[] {',', 'w', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'}));
        addComponentFilter("prefix", new LimitedDigitTextComponentFilter(24));

        addComponentFilter("number", new CustomCharTextComponentFilter(new char[] {',', 'w', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'}));
        addComponentFilter("number", new LimitedDigitTextComponentFilter(24));

        addValidation(new NotEmptyConstraint("number"));
        addValidation(new NotEmptyConstraint("prefix"));
        // A password must be 4 to 8 characters. For example, "123" fails and "12345678" passes.
        addValidation(new StringLengthConstraint("password", 4, 8));
    }

    @Override
    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gap 10");
        // The shared "sgx 1" constraint places the three stacked pieces in one width group so
        // their widths line up.
        builder.add(createMainPanel(), "sgx 1");
        builder.row();
        builder.add(componentFactory.createLabel("PromptedCallBackForm.note"), "sgx 1");
        builder.row();
        builder.add(createAccountOptionsPanel(), "sgx 1");
        builder.addCheckedBorder("active", "Help_PRMPTCB_ActivateCB");

        return builder.getForm();
    }

    private JComponent createMainPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add("number");
        builder.row();
        // The usePrefix checkbox is right-aligned in the first cell, and the prefix field follows
        // on the same row.
        builder.add("usePrefix", "", "alignx right, spanx 1");
        builder.addSingle("prefix");

        return builder.getForm();
    }

    private JComponent createAccountOptionsPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "fill, gapy 10");
        builder.add("useAnnouncement");
        builder.row();
        builder.add("usePassword", "", "split 2");
        builder.addSingle("password", "w 154");
        builder.row();
        builder.add("allowCallbridge");
        builder.row("0");
        // The hunt group access form shares this form's model and is given "active", the same
        // controlling property used by the disable rules.
        JComponent hgComp = new HuntGroupAccessForm(getFormModel(), "active").getControl();
        builder.add(hgComp, "span, grow");
        builder.addHelpBorder("PromptedCallBackForm.options.title", "Help_PRMPTCB_CBOptions");

        return builder.getForm();
    }
}
