/*
 * Builds the form for the auto attendant fall-through time, shown as an HTML help label above a
 * combo box. The combo box is bound to the form model's fallThroughTime property and offers a
 * fixed set of millisecond values. A help border wraps the panel.
 */
package com.welvotor.ui.commands.troubleshootingMenu.autoAttendants;

import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AutoAttendantsSettingsForm extends AbstractForm {
    /**
     * Nine choices in milliseconds, from 0 to 4000 in steps of 500; a model value outside this
     * list is not among the selectable items.
     */
    private static final Long[] OPTIONS = { 0l, 500l, 1000l, 1500l, 2000l, 2500l, 3000l, 3500l, 4000l };

    public AutoAttendantsSettingsForm(final FormModel formModel) {
        super(formModel);
    }

    @Override
    protected JComponent createFormControl() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, ins 0, gap 10");

        builder.add(createFallThroughControl(), "grow, sgx 1");

        return builder.getPanel();
    }

    private JComponent createFallThroughControl() {
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

        // The label text wraps at a width of 450 and spans both layout columns, so the combo box
        // starts on the next row.
        JLabel label = FormHelper.createHTMLLabel(getMessage("AutoAttendantsSettingsForm.Label1"), 450);
        builder.add(label, "spanx 2");
        builder.row();

        Map<String, Object> context = new HashMap<String, Object>();
        context.put("selectableItems", OPTIONS);
        // The renderer gets false and the text "IMMEDIATELY" as its arguments.
        context.put("renderer", new MillisecondsRenderer(false, "IMMEDIATELY"));

        // The context map passes the fixed choices and the renderer to the binding factory, which
        // builds the JComboBox bound to fallThroughTime.
        Binding binding = bindingFactory.createBinding(JComboBox.class, "fallThroughTime", context);
        builder.add(binding);

        builder.addHelpBorder("AutoAttendantsSettingsForm.Panel1", "Help_TRBLShoot_AA");

        return builder.getForm();
    }
}
