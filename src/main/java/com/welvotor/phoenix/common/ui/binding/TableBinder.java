/*
 * Creates JTable controls and binds them to a form property through TableBinding, configured from
 * a context map keyed by the constants below. Only COLUMNS_PROP is required, and verifyContext
 * rejects a context without it before any binding is built. doBind casts each option that is
 * present to its expected type and passes it to the matching TableBinding setter. A
 * ClassCastException from a wrongly typed value becomes an UnsupportedOperationException.
 */
package com.welvotor.phoenix.common.ui.binding;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

@SuppressWarnings("unchecked")
public class TableBinder extends AbstractBinder {
    /**
     * Context keys; each value must have the type cast in doBind, e.g. String[] for COLUMNS_PROP
     * and Integer[] for MAXIMIZED_COLS_PROP.
     */
    public static final String 
    	COLUMNS_PROP = "COLUMNS_PROP",
    	CUSTOM_RENDERERS_PROP = "CUSTOM_RENDERERS_PROP",
    	EDITABLE_PROP = "EDITABLE_PROP",
    	COLUMN_SELECTION_ALLOWED_PROP = "COLUMN_SELECTION_ALLOWED_PROP",
    	SELECTED_PROP = "SELECTED_PROP",
    	MAXIMIZED_COLS_PROP = "MAXIMIZED_COLS_PROP",
    	FILTER_PROP = "FILTER_PROP",
    	COMPARATORS_PROP = "COMPARATORS_PROP",
    	INITIAL_SORT_COLUMN_PROP = "INITIAL_SORT_COLUMN_PROP",
    	TABLE_BINDING_HELPER_PROP = "TABLE_BINDING_HELPER_PROP",
    	CUSTOM_EDITORS_PROP = "CUSTOM_EDITORS_PROP";
    
    /**
     * Keys that every context must contain, checked by verifyContext.
     */
    private static final Collection<?> REQUIRED_KEYS = Arrays.asList(new String[] { COLUMNS_PROP });

    protected TableBinder() {
        // Passes null as the first argument, followed by all eleven option keys.
        super(null,
        		new String[] { 
        			COLUMNS_PROP, 
        			CUSTOM_RENDERERS_PROP, 
        			EDITABLE_PROP, 
        			SELECTED_PROP, 
        			MAXIMIZED_COLS_PROP, 
        			FILTER_PROP, 
        			COMPARATORS_PROP, 
        			TABLE_BINDING_HELPER_PROP, 
        			INITIAL_SORT_COLUMN_PROP, 
        			COLUMN_SELECTION_ALLOWED_PROP,
        			CUSTOM_EDITORS_PROP});
    }

    private void verifyContext(Map<?, ?> context) {
        // Only checks that the key is present, so a COLUMNS_PROP mapped to null passes this check.
        if (!context.keySet().containsAll(REQUIRED_KEYS)) {
            throw new UnsupportedOperationException("TableBinder context requires: " + REQUIRED_KEYS);
        }
    }

    protected JComponent createControl(Map context) {
        // The table comes from the component factory; doBind later casts it back to JTable.
        return getComponentFactory().createTable();
    }

    protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
        verifyContext(context);

        try {
            //the following casts will throw ClassCastException if the context param have an
            //incorrect type. These will be catched and a more friendly
            //exception message is thrown to the developper.
            JTable table = (JTable) control;
            String[] columns = (String[])context.get(COLUMNS_PROP);
            // Columns are given at construction; every later option is applied only if its key is
            // present, and a key present with a null value passes null to the setter.
            TableBinding binding = new TableBinding(table, formModel, formPropertyPath, columns);

            if (context.containsKey(CUSTOM_RENDERERS_PROP)) {
            	Object obj = context.get(CUSTOM_RENDERERS_PROP);
                binding.setCustomRenderers((TableCellRenderer[])obj);
            }

            if (context.containsKey(EDITABLE_PROP)) {
            	Object obj = context.get(EDITABLE_PROP);
                binding.setEditable((Boolean[])obj);
            }

            if (context.containsKey(MAXIMIZED_COLS_PROP)) {
            	Object obj = context.get(MAXIMIZED_COLS_PROP);
                binding.setMaximizedColumns((Integer[])obj);
            }

            if (context.containsKey(SELECTED_PROP)) {
            	Object obj = context.get(SELECTED_PROP);
                // Unlike most options, this one is a single String rather than an array.
                binding.setSelectedProperty((String)obj);
            }

            if (context.containsKey(COLUMN_SELECTION_ALLOWED_PROP)) {
            	Object obj = context.get(COLUMN_SELECTION_ALLOWED_PROP);
                binding.setColumnSelectionAllowed((Boolean)obj);
            }

            if (context.containsKey(FILTER_PROP)) {
            	Object obj = context.get(FILTER_PROP);

            	// Accepts either a Constraint or a Swing RowFilter; a value of any other type is
            	// skipped and raises no error.
            	if(obj instanceof Constraint) {
            		binding.setRowFilter((Constraint)obj);
            	}
            	else if(obj instanceof RowFilter) {
            		binding.setRowFilter((RowFilter)obj);
            	}
            }

            if (context.containsKey(COMPARATORS_PROP)) {
            	Object obj = context.get(COMPARATORS_PROP);
                binding.setRowComparators((Comparator[])obj);
            }

            if (context.containsKey(INITIAL_SORT_COLUMN_PROP)) {
            	Object obj = context.get(INITIAL_SORT_COLUMN_PROP);
                binding.setInitialSortColumn((Integer)obj);
            }

            if (context.containsKey(TABLE_BINDING_HELPER_PROP)) {
            	Object obj = context.get(TABLE_BINDING_HELPER_PROP);
                binding.setTableBindingHelper((TableBindingHelper)obj);
            }

            if (context.containsKey(CUSTOM_EDITORS_PROP)) {
            	Object obj = context.get(CUSTOM_EDITORS_PROP);
                binding.setCustomEditors((TableCellEditor[])obj);
            }

            return binding;
        }
        catch (ClassCastException e) {
        	// The message stays generic, while the original exception is kept as the cause and
        	// carries the mismatched class names.
        	throw new UnsupportedOperationException("Invalid context value", e);
        }
    }
}
