// Stand-in for Spring Rich Client: ComboBoxBinder, binds combo boxes; context keys "selectableItems", "comparator",
// "filter", "renderer", "editor", "emptySelectionValue".
package org.springframework.richclient.form.binding.swing;

import java.util.Map;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;

public class ComboBoxBinder extends AbstractListBinder {

    public static final String EDITOR_KEY = "editor";

    public static final String EMPTY_SELECTION_VALUE = "emptySelectionValue";

    public ComboBoxBinder() {
        this(null, new String[] { SELECTABLE_ITEMS_KEY, COMPARATOR_KEY, RENDERER_KEY, EDITOR_KEY, FILTER_KEY,
                EMPTY_SELECTION_VALUE });
    }

    public ComboBoxBinder(Class requiredSourceClass, String[] supportedContextKeys) {
        super(requiredSourceClass, supportedContextKeys);
    }

    /** Made here: without selectable items, its choices are the values of an enum property. */
    protected JComponent createControl(Map context) {
        JComboBox comboBox = getComponentFactory().createComboBox();
        comboBox.putClientProperty(ComboBoxBinder.class, Boolean.TRUE);
        return comboBox;
    }

    protected AbstractListBinding createListBinding(JComponent control, FormModel formModel, String formPropertyPath) {
        return new ComboBoxBinding((JComboBox) control, formModel, formPropertyPath, getRequiredSourceClass());
    }

    protected void applyContext(AbstractListBinding binding, Map context) {
        super.applyContext(binding, context);
        ComboBoxBinding comboBoxBinding = (ComboBoxBinding) binding;
        if (context.containsKey(RENDERER_KEY)) {
            comboBoxBinding.setRenderer((ListCellRenderer) context.get(RENDERER_KEY));
        }
        if (context.containsKey(EDITOR_KEY)) {
            comboBoxBinding.setEditor((ComboBoxEditor) context.get(EDITOR_KEY));
        }
        if (context.containsKey(EMPTY_SELECTION_VALUE)) {
            comboBoxBinding.setEmptySelectionValue(context.get(EMPTY_SELECTION_VALUE));
        }
    }
}
