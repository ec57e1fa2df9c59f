/*
 * Builds the directory lookup panel. An HTML message label spans the first row, the searchType
 * enum property sits on the next row, and a help border surrounds both, with rows spaced by "gapy
 * 10".
 */
package com.welvotor.phoenix.commands.optionsMenu.directoryLookup;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class DirectoryLookupSettingsForm extends AbstractForm {

    public DirectoryLookupSettingsForm(DirectoryLookupSettings voipTrunking) {
        // The form model id is DirectoryLookupSettingsForm; "searchType" below must match the bean
        // property.
        super(FormModelHelper.createFormModel(voipTrunking, "DirectoryLookupSettingsForm"));
    }

    @Override
    protected JComponent createFormControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

        MiGLayoutFormBuilder builder =
                new MiGLayoutFormBuilder(
                        bindingFactory,
                        "gapy 10");

        // The message key is first resolved with getMessage, then FormHelper turns that text into
        // an HTML label, with 300 passed as the second argument.
        builder.add(FormHelper.createHTMLLabel(getMessage("DirectoryLookupSettingsForm.message"), 300), "spanx");

        builder.row();

        // The binding factory chooses the editor for this enum-typed property.
        builder.add("searchType");

        builder.addHelpBorder("DirectoryLookupSettingsForm.title", "Help_Options_DialByName");

        return builder.getForm();
    }

}
