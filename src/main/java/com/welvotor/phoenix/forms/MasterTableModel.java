package com.welvotor.phoenix.forms;

import ca.odell.glazedlists.EventList;

import org.springframework.binding.form.FieldFaceSource;
import org.springframework.richclient.table.support.GlazedTableModel;

/**
 * In general, the regular default implementations of the MVC elements of a
 * table will work well for working with Spring-managed objects typically
 * handled using the base {@link AbstractMasterForm} functionality. This
 * {@link GlazedTableModel} implementation just makes sure that no cell is
 * editable. The cell editor/renderer implementations are provided by each
 * <code>MasterForm</code> subclass in combination with the property names
 * provided.
 *
 */
public class MasterTableModel extends GlazedTableModel 
                               // exposes the model id as a character sequence
                               implements CharSequence {

    /**
     * Create and instance using <code>Class</code> and collection of
     * domain objects and the names of application model class properties,
     * relative to the given <code>Class</code> to show as columns in
     * the table.
     *  
     * @param beanClass the <code>Class</code> of the domain object being edited
     *                                in the master table and detail form
     * @param rows the collection of rows to show
     * @param columnPropertyNames the names of lineal properties to show as 
     *                            columns in the table
     */
    public MasterTableModel( Class<?> beanClass, EventList<?> rows, String[] columnPropertyNames) {
        super( beanClass, rows, columnPropertyNames);
    }

    /**
     * Create and instance using a collection of domain objects and the names
     * of application model class properties, relative to the beanClass property
     * of the MasterForm in which this model is used, to show as columns in
     * the table.
     *
     * @param rows the collection of rows to show
     * @param columnPropertyNames the names of lineal properties to show as
     *                            columns in the table
     */
    public MasterTableModel( EventList<?> rows, String[] columnPropertyNames) {
        super( rows, columnPropertyNames);
    }

    /**
     * The model id also serves as the text this model exposes as a CharSequence.
     */
    public MasterTableModel( EventList<?> rows, String[] columnPropertyNames, String modelId) {
        super( rows, columnPropertyNames, modelId);
    }

    public MasterTableModel( String[] columnPropertyNames) {
        super( columnPropertyNames);
    }

    /**
	 * There are no editable cells in this table model by default.
	 */
	protected boolean isEditable(Object row, int column) {
		return false;
	}

    /**
     * {@inheritDoc}
     */
    protected String[] createColumnNames( String[] propertyColumnNames) {
        // A null array causes a NullPointerException here.
        int size = propertyColumnNames.length;
        String[] columnNames = new String[ size];
        FieldFaceSource source = getFieldFaceSource();
        for( int i = 0; i < size; ++i) {
            // Each header label is looked up from the property name, with this model as its
            // context.
            columnNames[ i] = source.getFieldFace(
                            propertyColumnNames[ i], this).getLabelInfo().getText();
        }
        return columnNames;
    }

    public char charAt( int index) {
        // All CharSequence methods forward to the model id, so its index and range rules apply.
        return getModelId().charAt( index);
    }

    public int length() {
        return getModelId().length();
    }

    public CharSequence subSequence( int start, int end) {
        return getModelId().subSequence( start, end);
    }

    public String toString() {
        return getModelId();
    }
}
