// Stand-in for Spring Rich Client: ListBinder, binds lists; context keys "selectableItems", "comparator", "filter",
// "renderer", "selectionMode".
package org.springframework.richclient.form.binding.swing;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;

public class ListBinder extends AbstractListBinder {

    public static final String SELECTION_MODE_KEY = "selectionMode";

    public ListBinder() {
        this(null, new String[] { SELECTABLE_ITEMS_KEY, COMPARATOR_KEY, RENDERER_KEY, FILTER_KEY, SELECTION_MODE_KEY });
    }

    public ListBinder(Class requiredSourceClass, String[] supportedContextKeys) {
        super(requiredSourceClass, supportedContextKeys);
    }

    protected JComponent createControl(Map context) {
        return getComponentFactory().createList();
    }

    protected AbstractListBinding createListBinding(JComponent control, FormModel formModel, String formPropertyPath) {
        return new ListBinding((JList) control, formModel, formPropertyPath, getRequiredSourceClass());
    }

    protected void applyContext(AbstractListBinding binding, Map context) {
        super.applyContext(binding, context);
        ListBinding listBinding = (ListBinding) binding;
        if (context.containsKey(RENDERER_KEY)) {
            listBinding.setRenderer((ListCellRenderer) context.get(RENDERER_KEY));
        }
        if (context.containsKey(SELECTION_MODE_KEY)) {
            listBinding.setSelectionMode(((Number) context.get(SELECTION_MODE_KEY)).intValue());
        }
    }
}
