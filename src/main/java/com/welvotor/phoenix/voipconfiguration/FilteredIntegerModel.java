/*
 * Offers combo choices from 0 to a maximum while sharing one static pool between every model.
 * available and reserved are static, and each model's IntegerFilter remembers its own selection.
 * update moves the difference between the old and new selection between the two counters before
 * passing the value on to the superclass. createFilteredIntegerModel resets both counters, so it
 * resets the pool for models created earlier as well.
 */
package com.welvotor.phoenix.voipconfiguration;

import java.util.Observable;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.list.FilteredComboBoxListModel;

public class FilteredIntegerModel extends FilteredComboBoxListModel {

    private static final Log LOG = LogFactory.getLog(FilteredIntegerModel.class);
    private static int available;
    private static int reserved;
    private final IntegerFilter filter;

    private static class IntegerFilter extends Observable implements Constraint {

        private int selected = 0;

        @Override
        public boolean test(Object argument) {
            boolean rv = false;
            if (argument instanceof Integer) {
                int value = ((Integer) argument).intValue();
                // A model may keep its own selection plus whatever is still free: with available 1
                // and selected 3, it accepts 0 to 4.
                if (value <= FilteredIntegerModel.available + selected) {
                    rv = true;
                }
            }
            return rv;
        }
    }

    private FilteredIntegerModel(ComboBoxModel filteredModel) {
        this(filteredModel, new IntegerFilter());
    }

    private FilteredIntegerModel(ComboBoxModel filteredModel, Constraint filter) {
        super(filteredModel, filter);
        this.filter = (IntegerFilter) filter;
    }

    public static FilteredIntegerModel createFilteredIntegerModel(int maxAvailable) {
        available = maxAvailable;
        reserved = 0;
        // The array has maxAvailable + 1 entries, so both 0 and maxAvailable itself are choices.
        Integer[] integers = new Integer[maxAvailable + 1];
        for (int i = 0; i < (maxAvailable + 1); i++) {
            integers[i] = Integer.valueOf(i);
        }
        return new FilteredIntegerModel(new DefaultComboBoxModel(integers));
    }

    public static void setAvailable(int available) {
        FilteredIntegerModel.available = available;
    }

    public int getAvailable() {
        return available;
    }

    public int getReserved() {
        return reserved;
    }

    @Override
    public void update(Observable target, Object value) {
        if (value instanceof Integer) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("enter update(" + value + ")");
            }
            int selected = ((Integer) value).intValue();
            // Example: with available 4, this model at 0 and new value 3, available becomes 1 and
            // reserved becomes 3; another model at 0 then accepts only 0 and 1.
            FilteredIntegerModel.available += (filter.selected - selected);
            FilteredIntegerModel.reserved += (selected - filter.selected);
            // Reserved is floored at 0, while available is not clamped.
            FilteredIntegerModel.reserved = FilteredIntegerModel.reserved < 0 ?
                0 : FilteredIntegerModel.reserved;
            filter.selected = selected;
            if (LOG.isDebugEnabled()) {
                LOG.debug("exit update(" + selected + "): " +
                "available=" + FilteredIntegerModel.available + ", " +
                "reserved=" + FilteredIntegerModel.reserved);
            }
        }
        super.update(target, value);
    }
}
