/*
 * A read-only Glazed Lists table model: its column headers come from the label text of each
 * property's field face, and as a CharSequence it stands for its model id. Every character method
 * and toString delegate to getModelId, so the model can be passed where text is expected.
 */
package com.welvotor.ui.form;

import ca.odell.glazedlists.EventList;

import org.springframework.binding.form.FieldFaceSource;
import org.springframework.richclient.table.support.GlazedTableModel;

public class MasterTableModel extends GlazedTableModel implements CharSequence {

	public MasterTableModel(String[] columnPropertyNames) {
		super(columnPropertyNames);
	}
	
	public MasterTableModel(Class<?> beanClass, EventList<?> rows,
			String[] columnPropertyNames) {
		super(beanClass, rows, columnPropertyNames);
	}
	
	public MasterTableModel(EventList<?> rows,
			String[] columnPropertyNames) {
		super(rows, columnPropertyNames);
	}
	
	public MasterTableModel(EventList<?> rows,
			String[] columnPropertyNames, String modelId) {
		super(rows, columnPropertyNames, modelId);
	}

	/**
	 * No cell can be edited, whatever the row or column.
	 */
	protected boolean isEditable(Object row, int column) {
		return false;
	}
	
	protected String[] createColumnNames(String[] propertyColumnNames) {
		int size = propertyColumnNames.length;
		String[] columnNames = new String[size];
		// Each header is the label text the field face source gives for that property name, with
		// this model as the context; the result keeps the order of the property names.
		FieldFaceSource source = getFieldFaceSource();
		
		for (int i=0; i < size; i++) {
			columnNames[i] = source.getFieldFace(propertyColumnNames[i], this).getLabelInfo().getText();
		}
		
		return columnNames;
	}
	
	
	/* CharSequence methods */
	
	public char charAt(int index) {
		// All CharSequence methods delegate to the model id, so index and range rules are those of
		// that string.
		return getModelId().charAt(index);
	}

	public int length() {
		return getModelId().length();
	}

	public CharSequence subSequence(int start, int end) {
		return getModelId().subSequence(start, end);
	}

	@Override
	public String toString() {
		return getModelId();
	}
	
}
