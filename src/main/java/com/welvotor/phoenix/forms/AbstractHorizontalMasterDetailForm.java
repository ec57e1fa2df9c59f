package com.welvotor.phoenix.forms;

import com.welvotor.phoenix.application.EnabledRulesValidator;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.ui.ValidationErrorDialog;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.Validator;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModelWrapper;
import org.springframework.binding.value.support.BufferedValueModel;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.table.ListSelectionListenerSupport;

/**
 * Horizontal master table with a detail form beside it; records changes per row and commits
 * pending edits when the selection moves.
 */
public abstract class AbstractHorizontalMasterDetailForm extends AbstractHorizontalMasterForm implements ChangeSetProvider {
	/* Suggested minimum width for table - too narrow looks crappy...*/
	private static final int DEFAULT_TABLE_WIDTH = 180;

	private static class HeaderRenderer implements TableCellRenderer {

		private JLabel control = new JLabel();

		@Override
		public Component getTableCellRendererComponent(	final JTable table, 
														final Object	value,
														final boolean	isSelected,
														final boolean	hasFocus,
														final int		row, final int column) {
			control.setText((String)value);
			control.setBorder(new CompoundBorder(new EtchedBorder(),
						      new EmptyBorder(0, 3, 0, 3)));
			control.setBackground(TABLE_TL_BG);
			control.setOpaque(true);
			return control;
		}
	}

	private static class MasterTableRenderer extends TextValueTableCellRenderer {
        @Override
		protected String getTextValue(Object value) {
        	return (null == value) ? null : value.toString();
        }
    }

	protected static final Color TABLE_TL_BG = new Color(153,200,241);

	protected ChangeDetails detailChanges;

		
	
	/**
	 * Static, so the saved selection is shared across instances with the same id and is consumed
	 * by restoreSelectedIndex.
	 */
	private static Map<String, Integer> lastSelectedIndex = new HashMap<String, Integer>(0);
	
	private ListSelectionListenerSupport masterListSelectionListener = 
		new ListSelectionListenerSupport() {
			// Set while revertSelection resets the model, so the listener does not react to its
			// own change.
			private boolean changingSelection = false;

			@Override
			protected void onNoSelection() {
				onSingleSelection(-1);
			}

			@Override
			protected void onSingleSelection(int index) {
				if (!changingSelection) {
					// A detail with errors keeps the old row selected and shows the errors after
					// this event finishes; with no row selected there is none to keep.
					if (getDetailForm().getSelectedIndex() > -1 && getDetailForm().hasErrors()) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								new ValidationErrorDialog(getFormModel().getValidationResults().getMessages()).showDialog();
							}
						});
						revertSelection();
					} else {
						// record and commit pending edits of the previously selected detail
						int oldSelection = getDetailForm().getSelectedIndex();
						// Edits of the old row are recorded and committed before the detail form
						// switches to the new index.
						if (oldSelection > -1 && getDetailFormModel().isDirty()) {
							addChange(oldSelection);
							getDetailForm().commit();
						}

						preSelectionChange();
						// -1, from onNoSelection, clears the detail without loading anything.
						if (index > -1) {
							loadNextDetail(index);
						}
						getDetailForm().setSelectedIndex(index);
						// call get table+repaint - need this to update ancestors
						// so they repaint also!
						getMasterTable().repaint();
					}
				}
			}

			private void revertSelection() {
				int oldIndex = getDetailForm().getSelectedIndex();
				changingSelection = true;
				getSelectionModel().setSelectionInterval(oldIndex, oldIndex);
				changingSelection = false;
			}
	};
	
	private ValidatingFormModel parentFormModel;
	
	public AbstractHorizontalMasterDetailForm(ValidatingFormModel parentFormModel,
			String detailIdentifier,
											  String formId,
											  Class<?> detailType) {
		super(parentFormModel, detailIdentifier, formId, detailType);
		detailChanges = new ChangeDetails();
		this.parentFormModel = parentFormModel;
		addValidationIfAvailable(parentFormModel);
	}

	@Override
	public ChangeDetails getDetailChanges() {
		return detailChanges;
	}

	@Override
	public AbstractDetailForm getDetailForm() {
		return (AbstractDetailForm)super.getDetailForm();
	}
	
	@Override
	public boolean hasErrors() {
		// Commits and revalidates the parent only when the detail has no errors, so invalid detail
		// values are never committed.
		if (!getDetailForm().hasErrors()) {
			getDetailForm().commit();
			parentFormModel.validate();
		}		
		return parentFormModel.getValidationResults().getHasErrors() || super.hasErrors();
	}

	public void preSelectionChange() {
	}

	protected void addChange(int index) {
	}
	

	protected JComponent createButtonBar() {

		return new JLabel();
	}

	@Override
	protected JComponent createFormControl() {
		JComponent comp = super.createFormControl();
		comp.setOpaque(false);

		installTableRenderer();

		prepareTable();

		getMasterTable().validate();

		// wrap the table's mouse listeners so right-clicks over table elements are ignored
		MouseListener[] listeners = getMasterTable().getMouseListeners();
		for (MouseListener listener : listeners) {
			getMasterTable().removeMouseListener(listener);
		}
		for (MouseListener listener : listeners) {
			getMasterTable().addMouseListener(new RightClickConsumingMouseListener(listener));
		}

		
		// only single selection is supported
		getMasterTable().getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		restoreSelectedIndex();

		getMasterTable().setOpaque(false);

		// For example, three columns with minimum widths 40, 50 and 60 sum to 150, so the divider
		// goes at 180.
		getSplitter().setDividerLocation(getTableWidth(getMasterTable()));

		updateControlsForState();

		addColumnPropertyChangeListeners();

		return comp;
	}

	protected int getTableWidth(JTable table) {
		TableColumnModel  columnModel = table.getColumnModel();
		int minSizeTotal = 0;
		for (int i = 0; i < columnModel.getColumnCount(); i++ ) {
			TableColumn column = columnModel.getColumn(i);
			minSizeTotal += column.getMinWidth();
		}
		return Math.max(minSizeTotal, DEFAULT_TABLE_WIDTH);
	}

	private void restoreSelectedIndex() {
		// Falls back to row 0 when no index was saved or the saved index is past the last row; an
		// empty table gets no selection.
		Integer i = lastSelectedIndex.get(getId());
		if (i != null && getMasterTable().getRowCount() > i.intValue()) {
			getMasterTable().getSelectionModel().setSelectionInterval(i, i);
		} else if (getMasterTable().getRowCount() > 0){
			getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
		}
		// Removed so a saved index is restored only once.
		lastSelectedIndex.remove(getId());
	}

	public void rememberSelectedIndex() {
		int index = getDetailForm().getSelectedIndex();
		// -1 means no selection and clears the saved index for this id.
		if(index == -1) {
			lastSelectedIndex.remove(getId());
		} else {
			lastSelectedIndex.put(getId(), index);
		}
	}
	
	protected ListSelectionListener getSelectionHandler() {
		return masterListSelectionListener;
	}

	protected void installTableRenderer() {
		getMasterTable().setDefaultRenderer(Object.class, new MasterTableRenderer());
	    getMasterTable().getTableHeader().setDefaultRenderer(new HeaderRenderer());
	}

	protected void loadNextDetail(int newIndex) {
	}

	/**
	 * Override this method to choose which columns are fixed-sized; by default only column zero is.
	 */
	protected boolean isFixedSizeColumn(int column) {
		return column == 0;
	}

	/**
	 * This method is used by <tt>resizeTableColumns</tt> - subclasses may do with this as they
	 * wish.
	 * 
	 * @return an array as wide as the number of properties corresponding to preferred column widths.
	 * @see #getColumnPropertyNames
	 */
	@Override
	protected int[] getColumnPreferredWidths() {
		return null;
	}




	/**
	 * This method is used by <tt>prepareTable</tt> - subclasses may do with this as they
	 * wish.
	 * 
	 * @return an array as wide as the number of properties corresponding to col cell renderers.
	 * @see #getColumnPropertyNames
	 */
	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		return null;
	}



	private final void prepareTable() {
		TableCellRenderer[] renderers = getColumnCellRenderers();
		JTable table = getMasterTable();
		TableColumnModel tcm = table.getColumnModel();
		// Loops over property names, not renderers; a missing or null renderer keeps the column's
		// default.
		for (int ix = 0; ix < getColumnPropertyNames().length; ix++) {
			if (renderers != null && renderers.length > ix) {
				if (renderers[ix] != null) {
					tcm.getColumn(ix).setCellRenderer(renderers[ix]);
				}
			}

		}
		resizeTableColumns();
	}

	/**
	 * Called to auto-size and, optionally, fix the size of table columns. Necessary to handle the fact that when a cell is changed,
	 * the size of the column should change - this can have a significant impact on other columns of the table.
	 */
	protected final void resizeTableColumns() {
		int[] columnWidths = getColumnPreferredWidths();

		JTable table = getMasterTable();
		TableColumnModel tcm = table.getColumnModel();
		int rowHeight = table.getRowHeight();
		
		// Auto-resizing can change the row height, so the height is saved first and restored
		// afterwards.
		FormHelper.autoResizeTable(table, new Integer[0], 2, 2);
		// keep the row height uniform after auto-resizing
		table.setRowHeight(rowHeight);
		for (int ix = 0; ix < getColumnPropertyNames().length; ix++) {
			if (isFixedSizeColumn(ix)) {
				TableColumn col = tcm.getColumn(ix);
				col.setResizable(false);
				
				int  preferredWidth = col.getPreferredWidth();
				// Setting max and min to the preferred width stops the user from resizing a fixed
				// column.
				col.setMaxWidth (preferredWidth);
				col.setMinWidth (preferredWidth);
			} else {
				// Preferred widths only apply to non-fixed columns that have a matching array
				// entry.
				if (columnWidths != null && columnWidths.length > ix) {
					tcm.getColumn(ix).setPreferredWidth(columnWidths[ix]);
				}
			}
		}
	}

	private void addColumnPropertyChangeListeners() {
		for (String column : getColumnPropertyNames()) {
			addOnPropertyChangeCommitListener(getDetailFormModel(), column);
		}
	}

	public void addOnPropertyChangeCommitListener(FormModel formModel, String propertyName) {
		final ValueModel valueModel = formModel.getValueModel(propertyName);
		valueModel.addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Each property change is recorded against the row selected at that moment.
				int row = getDetailForm().getSelectedIndex();
				addChange(row);

				// unwrap to the underlying buffered model and commit it
				ValueModel model = valueModel;
				// Follows wrappers down to the first BufferedValueModel and commits it; any other
				// model stops the walk without committing.
				while (model != null) {
					if (model instanceof AbstractValueModelWrapper) {
						model = ((AbstractValueModelWrapper) model).getWrappedValueModel();
					} else if (model instanceof BufferedValueModel) {
						((BufferedValueModel) model).commit();
						model = null;
					} else {
						model = null;
					}
				}

				resizeTableColumns();
				getControl().repaint();
			}
		});
	}

	private void addValidationIfAvailable(ValidatingFormModel formModel) {
		Object formObject = formModel.getFormObject();
		if (formObject instanceof ValidationRulesProvider) {
			ValidationRulesProvider ruleProvider = (ValidationRulesProvider) formObject;
			// A validator is only set when the form object supplies its own rules.
			Validator validator = new EnabledRulesValidator(formModel, ruleProvider.getValidationRules());
			formModel.setValidator(validator);
		}
	}

}
