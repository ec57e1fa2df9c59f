/*
 * Presents a list of extension line items filtered to those whose string form is among a set of
 * active keys. Keys arrive through update as a List, replace the previous keys and are then passed
 * on to the superclass update. Until the first such list arrives the key set is empty, so no item
 * passes.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.forms.ExtensionLineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.springframework.binding.value.support.ListListModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.list.FilteredListModel;

public class ExtensionLineItemFilterModel extends FilteredListModel {

    private final ExtensionLineItemFilter filter; 
    private final List<ExtensionLineItem> lineItems;
    
    /**
     * Matches on toString, so items with equal string forms pass or fail together; any object that
     * is not an ExtensionLineItem fails.
     */
    private static final class ExtensionLineItemFilter implements Constraint {

        private final List<String> activeKeys = new ArrayList<String>();
        
        public boolean test(Object value) {

            if (value instanceof ExtensionLineItem) {
                ExtensionLineItem li = (ExtensionLineItem) value;
                return activeKeys.contains(li.toString());
            }
            
            return false;
        }
    }
    
    public ExtensionLineItemFilterModel(List<ExtensionLineItem> lineItems) {
        this(lineItems, new ExtensionLineItemFilter());
    }
    
    /**
     * The public constructor creates the filter and passes it here, so the one instance goes both
     * to the superclass and into the field, which cannot be set before super runs.
     */
    private ExtensionLineItemFilterModel(List<ExtensionLineItem> lineItems, Constraint constraint) {
        
        super(new ListListModel(lineItems), constraint);
        this.filter = (ExtensionLineItemFilter) constraint;
        this.lineItems = lineItems;
    }
    
    
    /**
     * Returns the full list given to the constructor, not the filtered view.
     */
    public List<ExtensionLineItem> getLineItems() {
        return lineItems;
    }
    
    @SuppressWarnings("unchecked")
    public void update(Observable changed, Object arg) {
        
        // Any other argument leaves the current keys in place; a new list replaces them as given,
        // duplicates included.
        if (arg instanceof List) {
            List<String> actives = (List<String>) arg;
            filter.activeKeys.clear();
            filter.activeKeys.addAll(actives);
        }
        
        super.update(changed, arg);
    }
}
