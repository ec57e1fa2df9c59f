// Stand-in for Spring Rich Client: AbstractListBinder, a binder for list-like controls; it passes the context
// ("selectableItems", "comparator", "filter") on to the list binding it makes.
package org.springframework.richclient.form.binding.swing;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public abstract class AbstractListBinder extends AbstractBinder {

    public static final String SELECTABLE_ITEMS_KEY = "selectableItems";

    public static final String COMPARATOR_KEY = "comparator";

    public static final String FILTER_KEY = "filter";

    public static final String RENDERER_KEY = "renderer";

    protected AbstractListBinder(Class requiredSourceClass, String[] supportedContextKeys) {
        super(requiredSourceClass, supportedContextKeys);
    }

    protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
        AbstractListBinding binding = createListBinding(control, formModel, formPropertyPath);
        applyContext(binding, context);
        return binding;
    }

    protected abstract AbstractListBinding createListBinding(JComponent control, FormModel formModel,
            String formPropertyPath);

    protected void applyContext(AbstractListBinding binding, Map context) {
        if (context.containsKey(SELECTABLE_ITEMS_KEY)) {
            binding.setSelectableItems(context.get(SELECTABLE_ITEMS_KEY));
        }
        if (context.containsKey(COMPARATOR_KEY)) {
            binding.setComparator((Comparator) context.get(COMPARATOR_KEY));
        }
        if (context.containsKey(FILTER_KEY)) {
            binding.setFilter((Constraint) context.get(FILTER_KEY));
        }
    }
}
