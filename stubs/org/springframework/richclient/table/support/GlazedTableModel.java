// Stand-in for Spring Rich Client: GlazedTableModel, a GlazedLists table model over a list of beans, one column
// per bean property; column names come from the field faces (see createColumnNames).
package org.springframework.richclient.table.support;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.binding.form.FieldFaceSource;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class GlazedTableModel extends EventTableModel {

    private final String[] columnPropertyNames;

    private final String modelId;

    private String[] columnNames;

    public GlazedTableModel(String[] columnPropertyNames) {
        this(new BasicEventList(), columnPropertyNames);
    }

    public GlazedTableModel(EventList rows, String[] columnPropertyNames) {
        this(rows, columnPropertyNames, null);
    }

    public GlazedTableModel(Class beanClass, EventList rows, String[] columnPropertyNames) {
        this(rows, columnPropertyNames, beanClass.getName());
    }

    public GlazedTableModel(EventList rows, String[] columnPropertyNames, String modelId) {
        this(rows, new BeanTableFormat(columnPropertyNames), columnPropertyNames, modelId);
    }

    private GlazedTableModel(EventList rows, BeanTableFormat format, String[] columnPropertyNames, String modelId) {
        super(rows, format);
        this.columnPropertyNames = columnPropertyNames;
        this.modelId = modelId;
        format.model = this;
    }

    public String getModelId() {
        return modelId;
    }

    public String[] getColumnPropertyNames() {
        return columnPropertyNames;
    }

    protected FieldFaceSource getFieldFaceSource() {
        return ApplicationServicesLocator.services().getService(FieldFaceSource.class);
    }

    /** The column names: the display names of the properties' field faces (with this model as context). */
    protected String[] createColumnNames(String[] propertyColumnNames) {
        String[] names = new String[propertyColumnNames.length];
        FieldFaceSource source = getFieldFaceSource();
        for (int i = 0; i < names.length; i++) {
            names[i] = source.getFieldFace(propertyColumnNames[i], this).getDisplayName();
        }
        return names;
    }

    private String[] getColumnNames() {
        if (columnNames == null) {
            columnNames = createColumnNames(columnPropertyNames);
        }
        return columnNames;
    }

    /** Whether the cell of the row object can be edited; it then sets the bean's property. */
    protected boolean isEditable(Object row, int column) {
        // This stub makes every cell editable, unlike Spring Rich Client's GlazedTableModel, which
        // finds a cell editable only when the row bean's property for that column is writable.
        return true;
    }

    private static class BeanTableFormat implements WritableTableFormat {

        private final String[] propertyNames;

        private GlazedTableModel model;

        BeanTableFormat(String[] propertyNames) {
            this.propertyNames = propertyNames;
        }

        public int getColumnCount() {
            return propertyNames.length;
        }

        public String getColumnName(int column) {
            return model != null ? model.getColumnNames()[column] : propertyNames[column];
        }

        public Object getColumnValue(Object baseObject, int column) {
            return baseObject == null ? null : new BeanWrapperImpl(baseObject).getPropertyValue(propertyNames[column]);
        }

        public boolean isEditable(Object baseObject, int column) {
            return model != null && model.isEditable(baseObject, column);
        }

        public Object setColumnValue(Object baseObject, Object editedValue, int column) {
            new BeanWrapperImpl(baseObject).setPropertyValue(propertyNames[column], editedValue);
            return baseObject;
        }
    }
}
