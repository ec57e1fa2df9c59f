package com.welvotor.phoenix.common.ui.binding;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.ui.NonSelectionModel;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.support.FormModelPropertyAccessStrategy;
import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.BindingFactoryProvider;
import org.springframework.richclient.form.binding.support.CustomBinding;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.util.Assert;

/**
 * Binds a List property of a form model to a JTable. Each list element gets its own child form model,
 * and each cell is rendered and edited through a lazily created binding of the column property on
 * that row's form model.
 * <p>
 * Column headers are looked up via {@link FormModel#getFieldFace(String)} using
 * "listProperty.columnProperty". A {@link TableBindingHelper} may be set to change how the columns
 * and their bindings are created.
 */
@SuppressWarnings("rawtypes")
public class TableBinding extends CustomBinding {

    /**
     * Looked up while the instance is being constructed, before any constructor body runs, so it
     * is already available when bindings are created.
     */
    private final BindingFactoryProvider bindingFactoryProvider = (BindingFactoryProvider) getService(BindingFactoryProvider.class);

    private final JTable table;
    private final BoundTableModel tableModel;
    /**
     * Grid indexed [model row][model column]. Cells stay null until first rendered or edited, and
     * the grid is rebuilt when the row count changes.
     */
    private Binding[][] bindings = null;
    /**
     * One child form model per list element, in list order. It is matched back to its element by
     * equals() when the list changes.
     */
    private HierarchicalFormModel[] rowFormModels = null;
    private TableCellRenderer[] customRenderers = null;
    private TableCellEditor[] customEditors = null;
    private Boolean[] editable = null;
    /**
     * Empty by default rather than null, because autoResizeTable is always given this array and
     * doBindControl asserts that it is non-null.
     */
    private Integer[] maximizedCols = new Integer[] { };
    private ValueModel selectedValueModel = null;
    
    private TableBindingHelper bindingHelper = new TableBindingHelper();
    private int headerSizePadding = 5;
    private int cellSizePadding = 5;

    public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties) {
        this(formModel, formPropertyPath, columnProperties, null, null);
    }


    public TableBinding(JTable table, FormModel formModel, String formPropertyPath, String[] columnProperties) {
        this(table, formModel, formPropertyPath, columnProperties, null, null);
    }


    public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties, TableCellRenderer[] customRenderers) {
        this(formModel, formPropertyPath, columnProperties, customRenderers, null);
    }


    public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties, Boolean[] editable) {
        this(formModel, formPropertyPath, columnProperties, null, editable);
    }


    public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties, TableCellRenderer[] customRenderers, Boolean[] editable) {
        this(null, formModel, formPropertyPath, columnProperties, customRenderers, editable);
    }


    /**
     * Column properties must be set before the table model is installed. JTable asks the model for
     * its column count, and the model reads that count from the helper.
     */
    public TableBinding(JTable table, FormModel formModel, String formPropertyPath, String[] columnProperties, TableCellRenderer[] customRenderers, Boolean[] editable) {
        super(formModel, formPropertyPath, List.class);
        setColumnProperties(columnProperties);
        setCustomRenderers(customRenderers);
        setEditable(editable);
        if (table == null) {
            table = getComponentFactory().createTable();
        }
        this.table = table;
        tableModel = new BoundTableModel();
        // Installing the model lets the JTable create its default columns. doBindControl expects
        // one TableColumn for each column property and fetches them by index.
        this.table.setModel(tableModel);
    }


    /**
     * Sets the list of bound parent form model properties representing columns in the JTable
     */
    public void setColumnProperties(String[] columnProperties) {
        bindingHelper.setColumnProperties(columnProperties);
    }


    /**
     * Sets custom renderers which should be used when rendering cells in the JTable instead
     * of the default generated binding controls
     */
    public void setCustomRenderers(TableCellRenderer[] customRenderers) {
        this.customRenderers = customRenderers;
    }


    /**
     * Sets custom editors which should be used when editing cells in the JTable instead
     * of the default generated binding controls
     */
    public void setCustomEditors(TableCellEditor[] customEditors) {
        this.customEditors = customEditors;
    }


    /**
     * Sets whether the JTable cells should be editable or not. An item which is
     * null in the specified array falls back to the field metadata of the cell
     * (editable when enabled and not read-only).
     */
    public void setEditable(Boolean[] editable) {
        this.editable = editable;
    }


    /**
     * Sets whether the JTable columns should be maximized on autoResize.
     * 
     * @param maximizedCols columns to maximize
     */
    public void setMaximizedColumns(Integer[] maximizedCols) {
        this.maximizedCols = maximizedCols;
    }


    /**
     * Sets whether columns of the JTable can be selected.
     */
    public void setColumnSelectionAllowed(boolean allowed) {
        table.getColumnModel().setColumnSelectionAllowed(allowed);
    }


    /**
     * Sets the property holding the selected row object (or a list of them for multiple
     * selection) and keeps it in sync with the table selection. A null property turns
     * selection off.
     * 
     * @param selectedProperty selected property to observer for changes.  Can be a list
     */
    public void setSelectedProperty(String selectedProperty) {
        if (selectedProperty != null) {
            if (selectedValueModel != null) {
                // The listener registered below cannot be removed, so a second call would leave
                // two listeners syncing the selection against different properties.
                throw new UnsupportedOperationException("Cannot set selectedProperty more then once");
            }
            selectedValueModel = getFormModel().getValueModel(selectedProperty);
            FieldMetadata metadata = getFormModel().getFieldMetadata(selectedProperty);
            Class<?> clazz = metadata.getPropertyType();
            // A List-typed property holds every selected row object, so it gets multiple
            // selection. Any other type, or a null type, holds a single row object.
            if (clazz != null && List.class.isAssignableFrom(clazz)) {
                table.setSelectionModel(new DefaultListSelectionModel());
                table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }
            else {
                table.setSelectionModel(new DefaultListSelectionModel());
                table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
            SelectedValueListener selectedListener = new SelectedValueListener(table, getFormModel(), getProperty(), selectedProperty);
            selectedValueModel.addValueChangeListener(selectedListener);
            table.getSelectionModel().addListSelectionListener(selectedListener);
        }
        else {
            // Wraps the current selection model so that the table offers no selectable rows.
            table.setSelectionModel(new NonSelectionModel(table.getSelectionModel()));
        }
    }


    /**
     * Set an optional size padding, typically 5
     * Used by autoresize
     */
    public void setHeaderSizePadding(int headerSizePadding) {
        this.headerSizePadding = headerSizePadding;
    }


    /**
     * Set an optional size padding, typically 5
     * Used by autoresize
     */
    public void setCellSizePadding(int cellSizePadding) {
        this.cellSizePadding = cellSizePadding;
    }


    /* TableRowFilter code *************************************************** */

    /**
     * Turns on (if not already) the rowsorter table functionality of JTable, and
     * sets the provided filter
     */
    public void setRowFilter(RowFilter<TableModel, Integer> filter) {
        TableRowSorter<TableModel> sorter = getRowSorter();
        sorter.setRowFilter(filter);
    }


    /**
     * Allow a spring Constraint to perform filtering on the row content
     */
    public void setRowFilter(Constraint filter) {
        TableRowSorter<TableModel> sorter = getRowSorter();
        sorter.setRowFilter(new ConstraintRowFilter(sorter, filter));
    }


    /**
     * Sets an initial sort column
     */
    public void setInitialSortColumn(int column) {
        TableRowSorter<TableModel> sorter = getRowSorter();
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);
    }


    /**
     * Set a series of row comparators that can be used when sorting the rows
     * Each of the elements can be null in which case the default is used
     */
    public void setRowComparators(Comparator<?>[] comparators) {
        TableRowSorter<TableModel> sorter = getRowSorter();
        for (int i = 0; i < comparators.length; i++) {
            Comparator<?> comparator = comparators[i];
            if (comparator != null) {
                sorter.setComparator(i, comparator);
            }
        }
    }


    /**
     * Column properties move from the old helper to the new one, so swapping helpers keeps the
     * columns. A subclass helper can therefore be set after construction.
     */
    public void setTableBindingHelper(TableBindingHelper bindingHelper) {
        TableBindingHelper oldValue = this.bindingHelper;
        this.bindingHelper = bindingHelper;
        if (oldValue != null) {
            bindingHelper.setColumnProperties(oldValue.getColumnProperties());
        }
    }


    /**
     * Creates the sorter on first use and reuses it afterwards. Filters, sort keys and comparators
     * all accumulate on this single sorter.
     */
    private TableRowSorter<TableModel> getRowSorter() {
        TableRowSorter<TableModel> sorter;
        if (table.getRowSorter() == null) {
            sorter = new TableRowSorter<TableModel>(table.getModel());
            sorter.setSortsOnUpdates(true);
            table.setRowSorter(sorter);
            // Header padding is widened to 21 once sorting is on, which leaves room for the sort
            // arrow. A padding set earlier is overwritten at this point.
            setHeaderSizePadding(21);
        }
        else {
            sorter = (TableRowSorter<TableModel>) table.getRowSorter();
        }
        return sorter;
    }


    /* CustomBinding code **************************************************** */

    @Override
    protected void valueModelChanged(Object newValue) {
        // Form models are rebuilt first because refreshBindings reads each row's form object to
        // reattach existing bindings.
        refreshFormModels();
        refreshBindings();
        if (tableModel != null) {
            tableModel.fireTableDataChanged();
        }
        FormHelper.autoResizeTable(table, maximizedCols, headerSizePadding, cellSizePadding);
    }


    @Override
    protected JComponent doBindControl() {
        TableColumnModel tcm = table.getColumnModel();
        TableCellEditor editor = new TableCellEditorBinding();
        TableCellRenderer renderer = new TableCellRendererBinding();
        // Columns are fetched by position from the column model, so the JTable must already hold
        // at least getColumnCount() columns.
        for (int i = 0; i < bindingHelper.getColumnCount(); i++) {
            TableColumn col = tcm.getColumn(i);
            // Either array may be shorter than the column count or contain nulls. Such columns
            // fall back to the shared binding-backed editor or renderer.
            boolean hasCustomEditor = customEditors != null && customEditors.length > i && customEditors[i] != null;
            boolean hasCustomRenderer = customRenderers != null && customRenderers.length > i && customRenderers[i] != null;
            col.setCellEditor(hasCustomEditor ? customEditors[i] : editor);
            col.setCellRenderer(hasCustomRenderer ? customRenderers[i] : renderer);
        }
        Assert.notNull(maximizedCols);
        FormHelper.autoResizeTable(table, maximizedCols, headerSizePadding, cellSizePadding);
        return table;
    }


    private Binding getBinding(int row, int column) {
        // check capacity
        if (bindings == null || row >= bindings.length || column >= bindings[row].length) {
            refreshBindings();
        }

        // load or create cell binding
        if (bindings[row][column] == null) {
            FormModel formModel = getFormModel(row);
            BindingFactory bindingFactory = bindingFactoryProvider.getBindingFactory(formModel);
            String field = bindingHelper.getColumnProperty(formModel, column);
            Binding binding = bindingHelper.createColumnBinding(formModel, bindingFactory, field);
            // Each value change repaints only its own cell, at the row its form model holds now.
            formModel.getValueModel(binding.getProperty()).addValueChangeListener(new ValueModelUpdatedListener(tableModel, formModel, column));
            bindings[row][column] = binding;
        }

        return bindings[row][column];
    }


    /**
     * Rebuilds the binding grid for the current rows, reusing the existing bindings
     * of the same form object and property.
     */
    private void refreshBindings() {
        // cache current bindings
        Map<Object, Map<String, Binding>> oldBindingMap = new HashMap<Object, Map<String, Binding>>();
        if (bindings != null) {
            for (int row = 0; row < bindings.length; row++) {
                for (int column = 0; column < bindings[row].length; column++) {
                    Binding binding = bindings[row][column];
                    // cells not yet rendered have no binding
                    if (binding == null) {
                        continue;
                    }
                    Object obj = binding.getFormModel().getFormObject();
                    String field = binding.getProperty();
                    if (!oldBindingMap.containsKey(obj)) {
                        oldBindingMap.put(obj, new HashMap<String, Binding>());
                    }
                    oldBindingMap.get(obj).put(field, binding);
                }
            }
        }
        // create sized list then reattach bindings if associated with same object
        int rowCount = tableModel.getRowCount();
        // Sized from the current list, so rows that were removed lose their bindings and new rows
        // start with null cells.
        bindings = new Binding[rowCount][bindingHelper.getColumnCount()];
        for (int row = 0; row < rowCount; row++) {
            FormModel formModel = getFormModel(row);
            Object formObject = formModel.getFormObject();
            Map<String, Binding> oldBindings = oldBindingMap.get(formObject);
            for (int column = 0; column < bindingHelper.getColumnCount(); column++) {
                String field = bindingHelper.getColumnProperty(formModel, column);
                Binding binding;
                if (oldBindings != null && oldBindings.containsKey(field)) {
                    binding = oldBindings.get(field);
                }
                else {
                    binding = null;
                }
                bindings[row][column] = binding;
            }
        }
    }


    /**
     * We lazy load form models -- only when needed, as need may have changed since the binding was configured.
     */
    private FormModel getFormModel(int row) {
        // Any row index past the cached array forces a full rebuild from the current list value.
        if (rowFormModels == null || row >= rowFormModels.length) {
            refreshFormModels();
        }
        return rowFormModels[row];
    }


    @SuppressWarnings("unchecked")
    private void refreshFormModels() {
        // take current form models, match each object with value object and reown formModel
        Map<Object, HierarchicalFormModel> oldFormModelMap = new HashMap<Object, HierarchicalFormModel>();
        if (rowFormModels != null) {
            for (int row = 0; row < rowFormModels.length; row++) {
                HierarchicalFormModel formModel = rowFormModels[row];
                Object obj = formModel.getFormObject();
                oldFormModelMap.put(obj, formModel);
            }
        }

        // regenerate all FormModels
        List<?> list = (List<Object>) getValue();
        // A null list value throws here. The bound property must always hold a List, even an empty
        // one.
        int rowCount = list.size();
        rowFormModels = new HierarchicalFormModel[rowCount];
        for (int row = 0; row < rowCount; row++) {
            Object object = list.get(row);
            HierarchicalFormModel newFormModel;
            if (oldFormModelMap.containsKey(object)) {
                // Removing the entry leaves only the form models of vanished objects in the map,
                // and these are detached from the parent below. For duplicate equal objects, the
                // second occurrence gets a new model.
                newFormModel = oldFormModelMap.remove(object);
            }
            else {
                // The child is registered with the parent form model so that its changes and
                // validation take part in the parent's state.
                newFormModel = FormModelHelper.createFormModel(object, getFormModel().getId());
                ((HierarchicalFormModel) getFormModel()).addChild(newFormModel);

                // Re-sort the row when its form object changes
                if (table.getRowSorter() != null && object instanceof PropertyChangePublisher) {
                    ((PropertyChangePublisher) object).addPropertyChangeListener(new FormObjectUpdatedListener(table.getRowSorter(), object));
                }
            }
            rowFormModels[row] = newFormModel;
        }

        // If an object is in the original map but not the recreated one, remove
        for (HierarchicalFormModel child : oldFormModelMap.values()) {
            ((HierarchicalFormModel) getFormModel()).removeChild(child);
        }

    }


    /**
     * Sets the colours of the cell component to match the table's selection state;
     * combo boxes are left as they are.
     */
    protected void updateTableCellComponent(boolean isSelected, int row, int column, JComponent component) {
        // Combo boxes are made non-opaque by TableBindingHelper, so their background is not
        // painted and is left unchanged.
        if (!(component instanceof JComboBox)) {
            Color bg;
            Color fg;
            if (isSelected) {
                bg = table.getSelectionBackground();
                fg = table.getSelectionForeground();
            }
            else {
                bg = table.getBackground();
                fg = table.getForeground();
            }
            component.setBackground(bg);
            component.setForeground(fg);
        }
    }

    public boolean isTableCellEditable(int rowIndex, int columnIndex) {
        // An explicit value in the editable array takes precedence. Null entries and columns past
        // the end of the array use the field metadata instead.
        if (editable != null && editable.length > columnIndex && editable[columnIndex] != null) {
            return editable[columnIndex];
        }
        else if (tableModel.getRowCount() > 0) {
            Binding binding = getBinding(rowIndex, columnIndex);
            FormModel formModel = binding.getFormModel();
            String property = binding.getProperty();
            FieldMetadata metaData = formModel.getFieldMetadata(property);
            return metaData.isEnabled() && !metaData.isReadOnly();
        }
        else {
            return false;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void enabledChanged() {
        // This setting and readOnlyChanged both write table.setEnabled, so whichever fired last
        // decides the state.
        table.setEnabled(fieldMetadata.isEnabled());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void readOnlyChanged() {
        table.setEnabled(!fieldMetadata.isReadOnly());
    }

    /* Sub-classes ********************************************************** */

    /**
     * A {@link TableCellEditor} that delegates all its work back to the
     * {@link TableBinding} which instantiated it.
     */
    private class TableCellEditorBinding extends AbstractCellEditor implements TableCellEditor {

        private Binding binding;


        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The JTable passes view indices. Bindings and form models are stored by model index,
            // so the indices are converted first.
            row = table.convertRowIndexToModel(row);
            column = table.convertColumnIndexToModel(column);
            binding = TableBinding.this.getBinding(row, column);
            JComponent comp = binding.getControl();
            TableBinding.this.updateTableCellComponent(isSelected, row, column, comp);
            return comp;
        }


        public Object getCellEditorValue() {
            // Reads the binding of the cell that was edited most recently. This must not be called
            // before getTableCellEditorComponent has run.
            String property = binding.getProperty();
            return binding.getFormModel().getValueModel(property).getValue();
        }

    }

    /**
     * A {@link TableCellRenderer} that delegates all its work back to the
     * {@link TableBinding} which instantiated it.
     */
    private class TableCellRendererBinding implements TableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            row = table.convertRowIndexToModel(row);
            column = table.convertColumnIndexToModel(column);
            Binding binding = TableBinding.this.getBinding(row, column);
            JComponent comp = binding.getControl();
            TableBinding.this.updateTableCellComponent(isSelected, row, column, comp);
            return comp;
        }

    }

    /**
     * An {@link AbstractTableModel} that is backed by a {@link TableBinding}
     * which provides all the data related to the table.
     */
    private class BoundTableModel extends AbstractTableModel {

        public Class<?> getColumnClass(int columnIndex) {

            // The column class is taken from the first row's metadata. Any failure there falls
            // back to Object.class.
            try {
                if (getRowCount() > 0) {

                    FormModel formModel = getFormModel(0);
                    // Only the column index is passed, so helpers that select a property per row
                    // get no form model here.
                    String property = bindingHelper.getColumnProperty(null, columnIndex);
                    return formModel.getFieldMetadata(property).getPropertyType();
                }

            } catch (Exception e) {

            }

            return super.getColumnClass(columnIndex);
        }

        public int getColumnCount() {
            return bindingHelper.getColumnCount();
        }


        public String getColumnName(int columnIndex) {
            String listId = getProperty();
            String colId = bindingHelper.getColumnProperty(null, columnIndex);
            FieldFace face = getFormModel().getFieldFace(listId + "." + colId);
            String text = face.getDisplayName();
            // If no display name is defined, the header falls back to the label text.
            if (text == null) {
                text = face.getLabelInfo().getText();
            }
            return text;
        }


        public int getRowCount() {
            // Reads the list straight from the form model rather than the cached form models, so
            // the count is always current.
            return ((List<?>) getFormModel().getValueModel(getProperty()).getValue()).size();
        }


        public Object getValueAt(int rowIndex, int columnIndex) {
            FormModel formModel = getFormModel(rowIndex);
            String property = bindingHelper.getColumnProperty(formModel, columnIndex);
            return formModel.getValueModel(property).getValue();
        }


        /**
         * Calls into the {@link TableBinding} and inquires about the
         * editing status of the specified cell.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return TableBinding.this.isTableCellEditable(rowIndex, columnIndex);
        }

        /**
         * Edits reach the form object through the cell binding's value model, so the table never
         * writes values itself.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Read only...
        }

    }

    private class ValueModelUpdatedListener implements PropertyChangeListener {

        private BoundTableModel tableModel;
        private FormModel formModel;
        private int col;


        public ValueModelUpdatedListener(BoundTableModel tableModel, FormModel formModel, int col) {
            this.tableModel = tableModel;
            this.formModel = formModel;
            this.col = col;
        }


        public void propertyChange(PropertyChangeEvent evt) {
            // The model row is looked up when the value changes; a form model no longer in use
            // refreshes nothing.
            int row = Arrays.asList(rowFormModels).indexOf(formModel);
            if (row != -1) {
                tableModel.fireTableCellUpdated(row, col);
            }
        }

    }


    private class FormObjectUpdatedListener implements PropertyChangeListener {

        private RowSorter<?> sorter;
        private Object object;


        public FormObjectUpdatedListener(RowSorter<?> sorter, Object object) {
            this.sorter = sorter;
            this.object = object;
        }


        public void propertyChange(PropertyChangeEvent evt) {
            // Asks the sorter to re-sort or re-filter only this object's current model row; an
            // object no longer in the list updates nothing.
            int row = ((List<?>) getValue()).indexOf(object);
            if (row != -1) {
                sorter.rowsUpdated(row, row);
            }
        }

    }

    /**
     * Listens to changes both in the selected object and the table object selection, and
     * syncs them up.
     */
    private static class SelectedValueListener implements PropertyChangeListener, ListSelectionListener {

        private final JTable table;
        private final ValueModel listVM;
        private final ValueModel selectedVM;
        /**
         * Guards against re-entry. Each direction of the sync changes the other side, which would
         * otherwise call back into this listener.
         */
        private boolean updating = false;


        public SelectedValueListener(JTable table, FormModel formModel, String listProperty, String selectedProperty) {
            this.table = table;
            listVM = formModel.getValueModel(listProperty);
            selectedVM = formModel.getValueModel(selectedProperty);
        }


        // Selected item changed on the object
        @SuppressWarnings("unchecked")
        public void propertyChange(PropertyChangeEvent evt) {
            if (updating) {
                return;
            }
            updating = true;
            List<?> list = (List<Object>) listVM.getValue();
            ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.clearSelection();
            if (selectionModel.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                Object selected = selectedVM.getValue();
                // Returns a view index, or -1 when the object is absent or filtered out of view.
                int objIndex = getTableRow(list, selected);
                if (objIndex != -1) {
                    table.getSelectionModel().addSelectionInterval(objIndex, objIndex);
                }
            }
            else {
                List<?> selected = (List<?>) selectedVM.getValue();
                // In multiple mode a null selected value selects no row.
                for (Object obj : selected != null ? selected : new ArrayList<Object>()) {
                    int objIndex = getTableRow(list, obj);
                    if (objIndex != -1) {
                        table.getSelectionModel().addSelectionInterval(objIndex, objIndex);
                    }
                }
            }
            updating = false;
        }


        private int getTableRow(List<?> list, Object obj) {
            for (int i = 0; i < list.size(); i++) {
                // Comparison is null-safe and based on equals(), so only the first matching
                // element is selected.
                if (obj == null && list.get(i) == null || obj != null && obj.equals(list.get(i))) {
                    return table.convertRowIndexToView(i);
                }
            }
            return -1;
        }


        // Selection changed on the table
        @SuppressWarnings("unchecked")
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while a drag is in progress, so the property is set once
            // per gesture.
            if (e.getValueIsAdjusting()) {
                return;
            }
            else if (updating) {
                return;
            }
            updating = true;
            List<?> list = (List) listVM.getValue();
            ListSelectionModel selectionModel = table.getSelectionModel();
            if (selectionModel.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                int index = table.getSelectedRow();
                if (index != -1) {
                    index = table.convertRowIndexToModel(index);
                    Object selected = list.get(index);
                    selectedVM.setValue(selected);
                }
                else {
                    selectedVM.setValue(null);
                }
            }
            else {
                List<Object> selected = new ArrayList<Object>();
                int[] indices = table.getSelectedRows();
                for (int index : indices) {
                    if (index != -1) {
                        index = table.convertRowIndexToModel(index);
                    }
                    // Selected rows are converted to model indices so the objects come from the
                    // underlying list, in view order.
                    selected.add(list.get(index));
                }
                selectedVM.setValue(selected);
            }

            updating = false;
        }
    }


    /**
     * Filters rows by testing a spring Constraint against the row's form object, or
     * against its form model for property constraints.
     */
    @SuppressWarnings({ "unchecked" })
    private class ConstraintRowFilter extends RowFilter<TableModel, Integer> implements Observer {
        private final Constraint constraint;
        private final TableRowSorter<TableModel> sorter;


        public ConstraintRowFilter(TableRowSorter<TableModel> sorter, Constraint constraint) {
            super();
            this.sorter = sorter;
            this.constraint = constraint;
            // Observable constraints trigger a full re-filter whenever they notify.
            if (constraint instanceof Observable) {
                ((Observable) constraint).addObserver(this);
            }
        }


        public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
            // The identifier is the model row index, so the form model lines up with the list
            // element.
            FormModel formModel = getFormModel(entry.getIdentifier());
            // Property constraints read values through the form model. Any other constraint is
            // tested against the raw form object.
            if (constraint instanceof PropertyConstraint) {
                FormModelPropertyAccessStrategy strategy = new FormModelPropertyAccessStrategy(formModel);
                return constraint.test(strategy);
            }
            Object obj = formModel.getFormObject();
            return constraint.test(obj);
        }

        /**
         * When the observed constraint changes, re-filter all rows
         */
        public void update(Observable o, Object arg) {
            sorter.allRowsChanged();
        }

    }

}
