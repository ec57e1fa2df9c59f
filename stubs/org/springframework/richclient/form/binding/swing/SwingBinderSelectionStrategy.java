// Stand-in for Spring Rich Client: SwingBinderSelectionStrategy, picks the binder for a control type (the most
// specific registered super type) or, without a control type, for the property's type. Binders for the program's
// own controls are registered through setBindersForControlTypes (e.g. in the application context).
package org.springframework.richclient.form.binding.swing;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.springframework.richclient.form.binding.Binder;

public class SwingBinderSelectionStrategy {

    private final Map<Class, Binder> bindersForControlTypes = new LinkedHashMap<Class, Binder>();

    private final Map<Class, Binder> bindersForPropertyTypes = new LinkedHashMap<Class, Binder>();

    public SwingBinderSelectionStrategy() {
        bindersForControlTypes.put(JTextComponent.class, new TextComponentBinder());
        bindersForControlTypes.put(JComboBox.class, new ComboBoxBinder());
        bindersForControlTypes.put(JList.class, new ListBinder());
        bindersForControlTypes.put(JToggleButton.class, new ToggleButtonBinder());
        bindersForControlTypes.put(JLabel.class, new LabelBinder());
        bindersForPropertyTypes.put(Boolean.class, bindersForControlTypes.get(JToggleButton.class));
        bindersForPropertyTypes.put(boolean.class, bindersForControlTypes.get(JToggleButton.class));
        bindersForPropertyTypes.put(Enum.class, bindersForControlTypes.get(JComboBox.class));
    }

    public void setBindersForControlTypes(Map<Class, Binder> binders) {
        bindersForControlTypes.putAll(binders);
    }

    public void setBindersForPropertyTypes(Map<Class, Binder> binders) {
        bindersForPropertyTypes.putAll(binders);
    }

    public Binder selectBinderForControlType(Class controlType) {
        Binder binder = findBinder(bindersForControlTypes, controlType);
        if (binder == null) {
            throw new IllegalArgumentException("No binder registered for control type " + controlType.getName());
        }
        return binder;
    }

    /** The binder registered for the property type (or a super type); a text component binder otherwise. */
    public Binder selectBinderForPropertyType(Class propertyType) {
        Binder binder = propertyType != null ? findBinder(bindersForPropertyTypes, propertyType) : null;
        return binder != null ? binder : bindersForControlTypes.get(JTextComponent.class);
    }

    private static Binder findBinder(Map<Class, Binder> binders, Class type) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            if (binders.containsKey(c)) {
                return binders.get(c);
            }
            for (Class i : c.getInterfaces()) {
                if (binders.containsKey(i)) {
                    return binders.get(i);
                }
            }
        }
        return null;
    }
}
