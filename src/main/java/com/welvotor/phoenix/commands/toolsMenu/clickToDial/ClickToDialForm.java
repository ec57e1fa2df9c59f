/*
 * Builds the click-to-dial view. It has an intro label, two labels bound to the internal and WAN
 * address entries of the holder's valueMap, and a scrolling table of the holder's list. The table
 * context sets up three read-only columns: name, displayName and sipPassword. The whole form sits
 * inside a help border.
 */
package com.welvotor.phoenix.commands.toolsMenu.clickToDial;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ClickToDialForm extends AbstractPhoenixForm {

    public ClickToDialForm(Object formObject) {
        super(FormModelHelper.createFormModel(formObject, "ClickToDialForm"));
    }

    @Override
    protected JComponent createFormControl() {
        BindingFactory bindingFactory = getBindingFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
        builder.add(getComponentFactory().createLabel("ClickToDialForm.intro"), "spanx");
        builder.row();
        // ClickToDialLoader fills these entries and appends ":port" to both unless the trunk SIP
        // port is 5060.
        builder.add(bindingFactory.createBinding(JLabel.class, "valueMap[internalIP]"));
        builder.row();
        builder.add(bindingFactory.createBinding(JLabel.class, "valueMap[wanIP]"));
        builder.row();

        Map<String, Object> context = new HashMap<String, Object>();
        // Every array below is indexed by this column order, so adding a column means extending
        // each array to match.
        context.put("COLUMNS_PROP", new String[] {"name", "displayName", "sipPassword"});
        context.put("MAXIMIZED_COLS_PROP", new Integer[] {0});
        context.put("EDITABLE_PROP", new Boolean[] {false, false, false});
        context.put("COLUMN_SELECTION_ALLOWED_PROP", true);
        // Index 1 is displayName, so the table starts sorted by display name.
        context.put("INITIAL_SORT_COLUMN_PROP", 1);
        // Only the sipPassword column gets a comparator, String.CASE_INSENSITIVE_ORDER. The first
        // two entries are null.
        context.put("COMPARATORS_PROP", new Comparator<?>[] {null, null, String.CASE_INSENSITIVE_ORDER});

        Binding binding = bindingFactory.createBinding(JTable.class, "list", context);

        builder.addSingleInScrollPane(binding, "spanx");
        builder.addHelpBorder("ClickToDialForm.title", "Help_Tools_Click_To_Dial");

        return builder.getForm();
    }
}
