package com.welvotor.ui.binding;

import com.welvotor.phoenix.common.ui.NoListSelectionModel;
import com.welvotor.ui.form.FormHelper;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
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
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.BindingFactoryProvider;
import org.springframework.richclient.form.binding.support.CustomBinding;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.util.Assert;

/**
 * A gui component binder for lists of objects and is used to bind them to a JTable.
 */
public class TableBinding extends CustomBinding {

	/**
	 * Provides the binding factory used to create the bindings for each row
	 */
	private final BindingFactoryProvider bindingFactoryProvider = (BindingFactoryProvider) getService(BindingFactoryProvider.class);

	/**
	 * The table to bind the list of objects to
	 */
	private final JTable table;

	/**
	 * The data model of the table
	 */
	private final BoundTableModel tableModel;

	/**
	 * A 2D array holding bindings for each row and column. This will be null until a valid table value is set.
	 */
	private Binding[][] bindings = null;

	/**
	 * An array of form models to include in each row, corresponds to the rows of the list. This will be null until a
	 * valid table value is set.
	 */
	private HierarchicalFormModel[] rowFormModels = null;

	/**
	 * Allow for custom renderers.
	 */
	private TableCellRenderer[] customRenderers = null;

	/**
	 * Allow for custom editors.
	 */
	private TableCellEditor[] customEditors = null;

	/**
	 * Allow for overriding the table cell editability.
	 */
	private Boolean[] editable = null;

	/**
	 * The columns to maximize
	 */
	private Integer[] maximizedCols = new Integer[0];

	/**
	 * An optional value model for setting the selected value
	 */
	private ValueModel selectedValueModel = null;

	/**
	 * The bindingHelper responsible for creating and modifying bindings
	 */
	private TableBindingHelper bindingHelper = new TableBindingHelper();

	/**
	 * How much to pad the column size to account for the header rendering
	 */
	private int headerSizePadding = FormHelper.DEFAULT_TABLE_HEADER_PADDING;

	/**
	 * How much to pad the size of a cell to account for the spacing around it
	 */
	private int cellSizePadding = FormHelper.DEFAULT_TABLE_CELL_PADDING;
	
	private EditableFilter editableFilter = null;

	/**
	 * Create a new table binder
	 * 
	 * @param formModel The form model to bind to
	 * @param formPropertyPath The property path in the form model
	 * @param columnProperties An array of column name property paths on the same value model, relative to the list itself
	 */
	public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties) {
		this(formModel, formPropertyPath, columnProperties, null, null);
	}

	/**
	 * Create a new binder using a previously created JTable
	 * 
	 * @param table The table to bind to
	 * @param formModel The form model to bind to
	 * @param formPropertyPath The property path in the form model
	 * @param columnProperties An array of column name property paths on the same value model, relative to the list itself
	 */
	public TableBinding(JTable table, FormModel formModel, String formPropertyPath, String[] columnProperties) {
		this(table, formModel, formPropertyPath, columnProperties, null, null);
	}

	/**
	 * Create a new binder that uses custom renderers for each column. Any null entries in the array will have a default
	 * binding renderer used.
	 * 
	 * @param formModel The form model to bind to
	 * @param formPropertyPath The property path in the form model
	 * @param columnProperties An array of column name property paths on the same value model, relative to the list itself
	 * @param customRenderers The custom renderers to use, default bindings will be used for null column entries
	 */
	public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties,
			TableCellRenderer[] customRenderers) {
		this(formModel, formPropertyPath, columnProperties, customRenderers, null);
	}

	/**
	 * Create a new binder that uses custom editable flags for each column. Any null entries in the array will have a default
	 * editable status, based on property metadata enabled and readonly status and the table enabled property.
	 *  
	 * @param formModel The form model to bind to
	 * @param formPropertyPath The property path in the form model
	 * @param columnProperties An array of column name property paths on the same value model, relative to the list itself
	 * @param editable The custom editable flags, default editable behaviour will be used for null column entries
	 */
	public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties, Boolean[] editable) {
		this(formModel, formPropertyPath, columnProperties, null, editable);
	}

	/**
	 * Create a new binder that uses custom renderers for each column. Any null entries in the array will have a default
	 * binding renderer used.
	 * 
	 * @param formModel The form model to bind to
	 * @param formPropertyPath The property path in the form model
	 * @param columnProperties An array of column name property paths on the same value model, relative to the list itself
	 * @param customRenderers The custom renderers to use, default bindings will be used for null column entries
	 * @param editable The custom editable flags, default editable behaviour will be used for null column entries
	 */
	public TableBinding(FormModel formModel, String formPropertyPath, String[] columnProperties,
			TableCellRenderer[] customRenderers, Boolean[] editable) {
		this(null, formModel, formPropertyPath, columnProperties, customRenderers, editable);
	}

	/**
	 * Create a new binder
	 * 
	 * @param table The table to bind to
	 * @param formModel The form model to bind to
	 * @param formPropertyPath The property path in the form model
	 * @param columnProperties An array of column name property paths on the same value model, relative to the list itself
	 * @param customRenderers The custom renderers to use, default bindings will be used for null column entries
	 * @param editable The custom editable flags, default editable behaviour will be used for null column entries
	 */
	public TableBinding(JTable table, FormModel formModel, String formPropertyPath, String[] columnProperties,
			TableCellRenderer[] customRenderers, Boolean[] editable) {

		// The form model is expected to contains a List as the value for the formProperty (column properties are used to
		// get values for each column in each object)
		super(formModel, formPropertyPath, List.class);

		// Set the column properties
		setColumnProperties(columnProperties);

		// Set the custom renderers
		setCustomRenderers(customRenderers);

		// Allow overriding of editable status
		setEditable(editable);

		// Create a default table if none was supplied
		if (table == null) {
			table = getComponentFactory().createTable();
		}
		this.table = table;

		// Set the table model
		tableModel = new BoundTableModel();
		this.table.setModel(tableModel);
	}

	/**
	 * The column properties identify the form model property for each column. These are used to create a new value model
	 * for each column in the table. Use "." separated strings for nested properties (eg: "address.desc").
	 * 
	 * @param columnProperties used to create column header text and return values for a row in the list.
	 */
	public void setColumnProperties(String[] columnProperties) {
		bindingHelper.setColumnProperties(columnProperties);
	}

	/**
	 * You can set this property with an array of table cell renderers. Entries in this array can be null, in which case the
	 * default binding renderer will be used. If you do not supply renderes at the time of binding creation, you can use
	 * this method later to add customRenderers.
	 * 
	 * @param customRenderers the renderers to use for each column
	 */
	public void setCustomRenderers(TableCellRenderer[] customRenderers) {
		this.customRenderers = customRenderers;
	}

	/**
	 * You can set this property with an array of table cell editors. Entries in this array can be null, in which case the
	 * default binding editor will be used.
	 * 
	 * @param customEditors the editors to use for each column
	 */
	public void setCustomEditors(TableCellEditor[] customEditors) {
		this.customEditors = customEditors;
	}

	/**
	 * You can set this property with an array of editable flags that can be used to override default table cell editable
	 * status. Entries in this array can be TRUE, allowing editing, FALSE, disabling editing, or null, keeping the default
	 * behaviour, on a column level. You can also use entries in this array to enable editing of a table cell that was
	 * disabled by the default editable status determination mechanism. It is important to note that any table cell set
	 * to editable, using this mechanism, must also have custom editors specified for the column, since the default table
	 * cell editor is probably not well suited to the values in the column in question.<br>
	 * 
	 * @param editable the editable flags for each column
	 */
	public void setEditable(Boolean[] editable) {
		this.editable = editable;
	}

	/**
	 * Set an editable column filter.
	 * 
	 * @param filter
	 */
	public void setEditableFilter(EditableFilter filter) {
		this.editableFilter = filter;
	}
	
	/**
	 * Set the column indices to maximize in the table.
	 * 
	 * @param maximizedCols The indices of the columns to maximize
	 */
	public void setMaximizedColumns(Integer[] maximizedCols) {
		this.maximizedCols = maximizedCols;
	}

	public void setColumnSelectionAllowed(boolean allowed) {
		table.getColumnModel().setColumnSelectionAllowed(allowed);
	}

	/**
	 * Set the valuemodel for the property used to represent selected values. A property name can be provided for the
	 * property to store the selected object in, this is two way binded between the table list selection and the specified
	 * property on the formobject.
	 * 
	 * @param selectedProperty
	 */
	public void setSelectedProperty(String selectedProperty) {

		if (selectedProperty != null) {
			if (selectedValueModel != null) {
				throw new UnsupportedOperationException("Cannot set selectedProperty more then once");
			}

			// Determine selection mode
			selectedValueModel = getFormModel().getValueModel(selectedProperty);
			FieldMetadata metadata = getFormModel().getFieldMetadata(selectedProperty);
			Class<?> clazz = metadata.getPropertyType();
			if (clazz != null && List.class.isAssignableFrom(clazz)) {
				table.setSelectionModel(new DefaultListSelectionModel());
				table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			} else {
				table.setSelectionModel(new DefaultListSelectionModel());
				table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			}

			// Add valuechange listener
			SelectedValueListener selectedListener = new SelectedValueListener(table, getFormModel(), getProperty(),
					selectedProperty);
			selectedValueModel.addValueChangeListener(selectedListener);

			// Add list selection listener
			table.getSelectionModel().addListSelectionListener(selectedListener);

		} else {

			// Remove any selection for this table
			table.setSelectionModel(new NoListSelectionModel());
		}
	}

	/**
	 * How much to pad the column size to account for the header rendering (default = 5)
	 */
	public void setHeaderSizePadding(int headerSizePadding) {
		this.headerSizePadding = headerSizePadding;
	}

	/**
	 * How much to pad the column size of each cell. A negative amount will make in shrink (default = 5)
	 */
	public void setCellSizePadding(int cellSizePadding) {
		this.cellSizePadding = cellSizePadding;
	}

	/**
	 * Determine which rows are displayed using a row filter.
	 * 
	 * @param filter
	 */
	public void setRowFilter(RowFilter<TableModel, Integer> filter) {
		TableRowSorter<TableModel> sorter = getRowSorter();
		sorter.setRowFilter(filter);
	}

	/**
	 * Set a constraint as a row filter for the table, this will allow the table to filter out any objects not matching the
	 * filter constraint.
	 * 
	 * @param filter
	 */
	public void setRowFilter(Constraint filter) {
		TableRowSorter<TableModel> sorter = getRowSorter();
		sorter.setRowFilter(new ConstraintRowFilter(sorter, filter));
	}

	/**
	 * Set the column initially used for sorting, objects need to be sortable to use this
	 * 
	 * @param column
	 */
	public void setInitialSortColumn(int column) {
		TableRowSorter<TableModel> sorter = getRowSorter();
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		sortKeys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
	}

	/**
	 * Set the comparators used to compare entries in the table
	 * 
	 * @param comparators The comparators for each column, null entries are skipped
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
	 * Set a TableBindingHelper to use
	 * 
	 * @param bindingHelper The bindingHelper responsible for creating and modifying bindings
	 */
	public void setTableBindingHelper(TableBindingHelper bindingHelper) {
		TableBindingHelper oldValue = this.bindingHelper;
		this.bindingHelper = bindingHelper;
		if (oldValue != null) {
			bindingHelper.setColumnProperties(oldValue.getColumnProperties());
		}
	}

	/**
	 * Returns the JTable rowsorter object used for this table, if none exists, one will be created
	 * 
	 * @return The table rowsorter
	 */
	private TableRowSorter<TableModel> getRowSorter() {
		TableRowSorter<TableModel> sorter;
		if (table.getRowSorter() == null) {
			sorter = new TableRowSorter<TableModel>(table.getModel());
			// Without sorts-on-updates, a value edited in a sorted column would leave the row in
			// its old position.
			sorter.setSortsOnUpdates(true);
			table.setRowSorter(sorter);
			setHeaderSizePadding(FormHelper.DEFAULT_TABLE_SORTING_HEADER_PADDING);
		} else {
			sorter = (TableRowSorter<TableModel>) table.getRowSorter();
		}
		return sorter;
	}

	@Override
	protected void valueModelChanged(Object newValue) {
		// re-initializes the row form models and bindings from the value model
		refreshFormModels();
		refreshBindings();

		// fire the resulting rows as changed
		if (tableModel != null) {
			tableModel.fireTableDataChanged();
		}

		// Resize table after the table changes
		FormHelper.autoResizeTable(table, maximizedCols, headerSizePadding,
				cellSizePadding);
	}

	@Override
	protected JComponent doBindControl() {

		// Set the editor and renderer
		TableColumnModel tcm = table.getColumnModel();
		TableCellEditor editor = new TableCellEditorBinding();
		TableCellRenderer renderer = new TableCellRendererBinding();

		for (int i = 0; i < bindingHelper.getColumnCount(); i++) {
			TableColumn col = tcm.getColumn(i);
			boolean hasCustomEditor = customEditors != null && customEditors.length > i && customEditors[i] != null;
			boolean hasCustomRenderer = customRenderers != null && customRenderers.length > i && customRenderers[i] != null;
			col.setCellEditor(hasCustomEditor ? customEditors[i] : editor);
			col.setCellRenderer(hasCustomRenderer ? customRenderers[i] : renderer);
		}

		// Resize table
		Assert.notNull(maximizedCols);
		FormHelper.autoResizeTable(table, maximizedCols, headerSizePadding,
				cellSizePadding);

		return table;
	}

	/**
	 * Returns the binding for the specified row and column, creating it if needed.
	 * 
	 * @param row The table row
	 * @param column The table column
	 * @return The binding for the row/col
	 */
	private Binding getBinding(int row, int column) {

		// A list that grew since the last refresh leaves this row or column outside the array, so
		// the array is rebuilt before indexing; a row past the list size still fails here.
		if (bindings == null || row >= bindings.length || column >= bindings[row].length) {
			refreshBindings();
		}

		// Bindings are created lazily on first render or edit, so rows never shown never build
		// controls.
		if (bindings[row][column] == null) {

			// Get the form model for this row
			FormModel formModel = getFormModel(row);
			BindingFactory bindingFactory = bindingFactoryProvider.getBindingFactory(formModel);

			// Create the binding for this row/col
			String field = bindingHelper.getColumnProperty(formModel, column);
			Binding binding = bindingHelper.createColumnBinding(formModel, bindingFactory, field);

			// Add listener to update the table model for the row/col this binding currently occupies on any changes
			final FormModel rowFormModel = formModel;
			final int col = column;
			formModel.getValueModel(binding.getProperty()).addValueChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					int currentRow = indexOfFormModel(rowFormModel);
					if (currentRow != -1) {
						tableModel.fireTableCellUpdated(currentRow, col);
					}
				}
			});

			bindings[row][column] = binding;
		}
		return bindings[row][column];
	}

	/**
	 * Returns the current row of the specified form model, or -1 if it is not in use.
	 */
	private int indexOfFormModel(FormModel formModel) {
		if (rowFormModels != null) {
			for (int i = 0; i < rowFormModels.length; i++) {
				if (rowFormModels[i] == formModel) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Refresh the bindings to match the table bindings that are available.
	 */
	private void refreshBindings() {

		// Get map of existing bindings and create a map
		Map<Object, Map<String, Binding>> oldBindingMap = new HashMap<Object, Map<String, Binding>>();
		if (bindings != null) {
			for (int row = 0; row < bindings.length; row++) {
				for (int column = 0; column < bindings[row].length; column++) {
					Binding binding = bindings[row][column];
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

		// Iterate the new table model to create bindings
		int rowCount = tableModel.getRowCount();
		// Every cell starts null and is refilled from the old map only; cells with no prior
		// binding are rebuilt on demand in getBinding.
		bindings = new Binding[rowCount][bindingHelper.getColumnCount()];
		for (int row = 0; row < rowCount; row++) {

			// Get the form model for this row
			FormModel formModel = getFormModel(row);
			Object formObject = formModel.getFormObject();

			// Get the bindings, if any, for this row
			Map<String, Binding> oldBindings = oldBindingMap.get(formObject);

			// Update the bindings for this row
			for (int column = 0; column < bindingHelper.getColumnCount(); column++) {
				// Get the existing binding (if available)
				String field = bindingHelper.getColumnProperty(formModel, column);
				Binding binding;
				if (oldBindings != null && oldBindings.containsKey(field)) {
					binding = oldBindings.get(field);
				} else {
					binding = null;
				}
				bindings[row][column] = binding;
			}
		}
	}

	/**
	 * Returns the formModel for the specified row, creating it if it has not yet been added.
	 * 
	 * @param row The table row
	 * @return The hierarchical model for the row
	 */
	private FormModel getFormModel(int row) {
		// Same growth check as getBinding: a list that got longer forces a rebuild before
		// indexing.
		if (rowFormModels == null || row >= rowFormModels.length) {
			refreshFormModels();
		}
		return rowFormModels[row];
	}

	/**
	 * Refresh the form models for each row to match the table values that are available.
	 */
	private void refreshFormModels() {

		// Create a map of any formModels currently in use
		Map<Object, HierarchicalFormModel> oldFormModelMap = new HashMap<Object, HierarchicalFormModel>();
		if (rowFormModels != null) {
			for (int row = 0; row < rowFormModels.length; row++) {
				HierarchicalFormModel formModel = rowFormModels[row];
				Object obj = formModel.getFormObject();
				oldFormModelMap.put(obj, formModel);
			}
		}

		// Add a formModel for every object in the list (but reuse existing ones)
		List<?> list = (List<?>) getValue();
		int rowCount = list.size();
		rowFormModels = new HierarchicalFormModel[rowCount];

		for (int row = 0; row < rowCount; row++) {

			// See if a formModel exists for this row, retrieve it if so
			Object object = list.get(row);
			HierarchicalFormModel newFormModel;
			if (oldFormModelMap.containsKey(object)) {
				// Removing the reused model leaves in the map only models whose objects left the
				// list, which are detached from the parent below.
				newFormModel = oldFormModelMap.remove(object);
			} else {
				// Otherwise create a new form model for this object
				newFormModel = bindingHelper.createFormModel(object, getFormModel().getId());
				((HierarchicalFormModel) getFormModel()).addChild(newFormModel);

				// Add a listener for any properties that change on the object, so the row sorter is notified
				if (table.getRowSorter() != null && object instanceof PropertyChangePublisher) {
					final RowSorter<?> sorter = table.getRowSorter();
					final Object rowObject = object;
					((PropertyChangePublisher) object).addPropertyChangeListener(new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							int currentRow = ((List<?>) getValue()).indexOf(rowObject);
							if (currentRow != -1) {
								sorter.rowsUpdated(currentRow, currentRow);
							}
						}
					});
				}
			}

			// Add the formModel
			rowFormModels[row] = newFormModel;
		}

		// Any formModels left in the old map, were no longer in use and can be discarded
		for (HierarchicalFormModel child : oldFormModelMap.values()) {
			((HierarchicalFormModel) getFormModel()).removeChild(child);
		}
	}

	/**
	 * Applies any common settings to the cell editor or renderer, given as param 'component'. Override in your subclass to
	 * apply custom settings. This is needed to refresh selection appearance.
	 * 
	 * @param isSelected
	 * @param row The model index of the row
	 * @param column The model index of the column
	 * @param component the component being updated.
	 */
	protected void updateTableCellComponent(boolean isSelected, int row, int column,
			JComponent component) {
		// Combo boxes keep their own look so their popup button renders normally; other components
		// take the table's selection colours.
		if (!(component instanceof JComboBox)) {
			Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
			Color fg = isSelected ? table.getSelectionForeground() : table.getForeground();
			component.setBackground(bg);
			component.setForeground(fg);
			component.setOpaque(true);
		}
	}

	/**
	 * Determine if the specified column is editable for the specified row. Uses default behaviour (based on form model field
	 * metadata enabled and readonly status and the table enabled status) if no override is specified.
	 * 
	 * @param rowIndex The table row, based on the model
	 * @param columnIndex The table column, based on the model
	 */
	public boolean isTableCellEditable(int rowIndex, int columnIndex) {

		// See if the filter allows the cell to be edited
		if (editableFilter != null) {
			return editableFilter.isCellEditable(rowIndex, columnIndex);
		}

		// See if the editable flag overrides the default behaviour
		if (editable != null && editable.length > columnIndex && editable[columnIndex] != null) {
			// An explicit TRUE still yields false while the table is disabled.
			return editable[columnIndex] && table.isEnabled();
		}

		// Default behaviour
		if (tableModel.getRowCount() > 0) {
			Binding binding = getBinding(rowIndex, columnIndex);
			FormModel formModel = binding.getFormModel();
			String property = binding.getProperty();
			FieldMetadata metaData = formModel.getFieldMetadata(property);
			return metaData.isEnabled() && !metaData.isReadOnly() && table.isEnabled();
		}

		// Default behaviour for no elements is non-editable
		return false;
	}

	@Override
	protected void enabledChanged() {
		// Enabled and read-only both drive the single table enabled flag, so whichever changed
		// last wins.
		table.setEnabled(fieldMetadata.isEnabled());
	}

	@Override
	protected void readOnlyChanged() {
		table.setEnabled(!fieldMetadata.isReadOnly());
	}

	/**
	 * Defines a cell editor for the JTable representing this binder.
	 */
	private class TableCellEditorBinding extends AbstractCellEditor implements TableCellEditor {

		private Binding binding;

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
				int row, int column) {

			// Convert row/col and column indexes from view to model
			row = table.convertRowIndexToModel(row);
			column = table.convertColumnIndexToModel(column);

			// Get the binding for the specified row/col and return it for editing
			binding = TableBinding.this.getBinding(row, column);
			JComponent comp = binding.getControl();
			TableBinding.this.updateTableCellComponent(isSelected, row, column, comp);
			return comp;
		}

		@Override
		public Object getCellEditorValue() {
			// Returns the value already written through the bound control rather than the value
			// JTable passed in.
			String property = binding.getProperty();
			return binding.getFormModel().getValueModel(property).getValue();
		}
	}

	/**
	 * Defines a cell renderer for the JTable representing this binder.
	 */
	private class TableCellRendererBinding implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Get the binding for the specified row/col and return it for rendering
			row = table.convertRowIndexToModel(row);
			column = table.convertColumnIndexToModel(column);
			Binding binding = TableBinding.this.getBinding(row, column);
			JComponent comp = binding.getControl();
			TableBinding.this.updateTableCellComponent(isSelected, row, column, comp);
			comp.setEnabled(table.isEnabled());
			return comp;
		}

	}

	/**
	 * Defines a table model for the JTable representing this binder.
	 */
	private class BoundTableModel extends AbstractTableModel {

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			try {
				// Column class is taken from the first row's property type; any failure falls back
				// to Object via the superclass.
				if (getRowCount() > 0) {
					FormModel formModel = TableBinding.this.getFormModel(0);
					// Properties are looked up with a null form model, so helpers that vary the
					// property per row must still accept null.
					String property = TableBinding.this.bindingHelper.getColumnProperty(null, columnIndex);
					return formModel.getFieldMetadata(property).getPropertyType();
				}
			} catch (Exception e) {
				// Swallow exception and use default super definition
			}
			return super.getColumnClass(columnIndex);
		}

		@Override
		public int getColumnCount() {
			return TableBinding.this.bindingHelper.getColumnCount();
		}

		@Override
		public String getColumnName(int columnIndex) {
			String listId = TableBinding.this.getProperty();
			String colId = TableBinding.this.bindingHelper.getColumnProperty(null, columnIndex);
			// Headers come from the nested field face on the parent form, e.g. list "items" and
			// column "address.desc" give "items.address.desc".
			FieldFace face = TableBinding.this.getFormModel().getFieldFace(listId + "." + colId);

			String text = face.getDisplayName();
			if (text == null) {
				text = face.getLabelInfo().getText();
			}
			return text;
		}

		@Override
		public int getRowCount() {
			// Row count reads the live list each time, so it can run ahead of rowFormModels and
			// bindings until they are refreshed.
			return ((List<?>) TableBinding.this.getFormModel().getValueModel(
					TableBinding.this.getProperty()).getValue()).size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FormModel formModel = TableBinding.this.getFormModel(rowIndex);
			String property = TableBinding.this.bindingHelper.getColumnProperty(formModel, columnIndex);
			return formModel.getValueModel(property).getValue();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return TableBinding.this.isTableCellEditable(rowIndex, columnIndex);
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			FormModel formModel = TableBinding.this.getFormModel(rowIndex);
			String property = TableBinding.this.bindingHelper.getColumnProperty(formModel, columnIndex);
			formModel.getValueModel(property).setValue(value);
		}
	}

	/**
	 * Listens for changes in values to fire table cell updated events for the affected row and column.
	 */
	private static class ValueModelUpdatedListener implements PropertyChangeListener {

		private BoundTableModel tableModel;
		private int row;
		private int col;

		public ValueModelUpdatedListener(BoundTableModel tableModel, int row, int col) {
			this.tableModel = tableModel;
			this.row = row;
			this.col = col;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			tableModel.fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Listens for changes in objects to notify the rowSorter that rows have been updated, by specifying row index changes
	 * to update as single row updates.
	 */
	private static class FormObjectUpdatedListener implements PropertyChangeListener {

		private RowSorter<?> sorter;
		private int row;

		public FormObjectUpdatedListener(RowSorter<?> sorter, int row) {
			this.sorter = sorter;
			this.row = row;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			sorter.rowsUpdated(row, row);
		}
	}

	/**
	 * Listens for changes and updates the selection model of a table
	 */
	private static class SelectedValueListener implements PropertyChangeListener,
			ListSelectionListener {

		private final JTable table;
		private final ValueModel listVM;
		private final ValueModel selectedVM;
		private boolean updating = false;

		public SelectedValueListener(JTable table, FormModel formModel, String listProperty,
				String selectedProperty) {
			this.table = table;
			this.listVM = formModel.getValueModel(listProperty);
			this.selectedVM = formModel.getValueModel(selectedProperty);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Ignore if we are updating
			if (updating) {
				return;
			}
			updating = true;

			// Retrieve the list of values from the table value model
			List<?> list = (List<?>) listVM.getValue();

			// Update selection
			ListSelectionModel selectionModel = table.getSelectionModel();
			// Selection is rebuilt from scratch, so rows hidden by a filter map to view index -1
			// and are skipped.
			selectionModel.clearSelection();
			if (selectionModel.getSelectionMode() == DefaultListSelectionModel.SINGLE_SELECTION) {

				// Determine the index of the value model
				Object selected = selectedVM.getValue();
				int objIndex = getTableRow(list, selected);
				if (objIndex != -1) {
					table.getSelectionModel().addSelectionInterval(objIndex, objIndex);
				}

			} else {

				// Determine the index of the value model; a null value selects no row
				List<?> selected = (List<?>) selectedVM.getValue();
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
				if ((obj == null && list.get(i) == null) || (obj != null && obj.equals(list.get(i)))) {
					// Returns a view index because the selection model works in view coordinates.
					return table.convertRowIndexToView(i);
				}
			}
			return -1;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {

			// Ignore if we are updating
			if (e.getValueIsAdjusting() || updating) {
				return;
			}
			updating = true;

			// Retrieve the list of values from the table value model
			List<?> list = (List<?>) listVM.getValue();

			// Update selection
			ListSelectionModel selectionModel = table.getSelectionModel();
			if (selectionModel.getSelectionMode() == DefaultListSelectionModel.SINGLE_SELECTION) {

				// Determine the selected object
				int index = table.getSelectedRow();
				if (index != -1) {
					index = table.convertRowIndexToModel(index);
					Object selected = list.get(index);
					selectedVM.setValue(selected);
				} else {
					selectedVM.setValue(null);
				}

			} else {

				// Update selected objects
				List<Object> selected = new ArrayList<Object>();
				int[] indices = table.getSelectedRows();
				for (int index : indices) {
					if (index != -1) {
						index = table.convertRowIndexToModel(index);
					}
					// Each selected view row is converted to a model index before reading the
					// list, since sorting may reorder rows.
					selected.add(list.get(index));
				}
				selectedVM.setValue(selected);
			}
			updating = false;
		}
	}

	/**
	 * A row filter extension for filtering bound tables using constraints. This row filter will filter out any rows that
	 * do not match the supplied constraint. Property constraints are tested against a property access strategy on each
	 * row's form model, all other constraints against each row's backing object.
	 */
	private class ConstraintRowFilter extends RowFilter<TableModel, Integer> implements Observer {

		private final Constraint constraint;
		private final TableRowSorter<TableModel> sorter;

		public ConstraintRowFilter(TableRowSorter<TableModel> sorter, Constraint constraint) {
			this.sorter = sorter;
			this.constraint = constraint;

			// Register as observer if the filter is observable
			if (constraint instanceof Observable) {
				((Observable) constraint).addObserver(this);
			}
		}

		@Override
		public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {

			// Get the backing model object for the specified row
			FormModel formModel = TableBinding.this.getFormModel(entry.getIdentifier());

			if (constraint instanceof PropertyConstraint) {

				// Use a property access strategy for property constraints
				FormModelPropertyAccessStrategy strategy = new FormModelPropertyAccessStrategy(formModel);
				return constraint.test(strategy);

			} else {

				// For all other constraints, the object will be tested directly
				Object obj = formModel.getFormObject();
				return constraint.test(obj);
			}
		}

		@Override
		public void update(Observable o, Object arg) {
			sorter.allRowsChanged();
		}
	}

}
