package com.welvotor.ui.binding;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class TableBindingHelper {

	/**
	 * An array of strings that represent property names for each column
	 */
	private String[] columnProperties;

	public final void setColumnProperties(String[] columnProperties) {
		this.columnProperties = columnProperties;
	}

	public final String[] getColumnProperties() {
		return columnProperties;
	}

	public int getColumnCount() {
		return columnProperties.length;
	}

	/**
	 * The form model argument is ignored here; subclasses may use it, but callers can pass null.
	 */
	public String getColumnProperty(FormModel formModel, int column) {
		return columnProperties[column];
	}

	/**
	 * Create a form model for the specified row using the supplied object
	 * 
	 * @param rowObject The backing object for the row
	 * @param parentFormId The id of the parent form model, if the form model is hierarchical
	 * @return The form model for the supplied object
	 */
	public HierarchicalFormModel createFormModel(Object rowObject, String parentFormId) {
		return FormModelHelper.createFormModel(rowObject, parentFormId);
	}

	/**
	 * Create a binding for a column component using the supplied binding factory and field name
	 * 
	 * @param formModel The form model to create the binding for
	 * @param bindingFactory The factory to use to generate the binding
	 * @param fieldName The name of the field to bind to
	 * @return The binding for this row/column
	 */
	public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory,
			String fieldName) {
		Binding binding = bindingFactory.createBinding(fieldName);
		updateBindingControl(binding.getControl());
		return binding;
	}

	/**
	 * Sets component characteristic to make it a suitable rendering component.
	 */
	protected final void updateBindingControl(JComponent component) {
		// Clearing the preferred size lets the table size the control to the cell rather than the
		// form's layout.
		component.setPreferredSize(null);
		if (component instanceof JComboBox) {
			component.setOpaque(false);
		} else {
			component.setOpaque(true);
			// The look-and-feel border is applied only when one is defined, so controls match
			// plain table cells.
			Border border = UIManager.getBorder("Table.cellNoFocusBorder");
			if (border != null) {
				component.setBorder(border);
			}
		}
	}
}
