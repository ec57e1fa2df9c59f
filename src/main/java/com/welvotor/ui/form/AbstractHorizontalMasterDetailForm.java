/*
 * Adds to the horizontal master form a guard on changing the selected row. Before another row's
 * detail loads, the current detail is committed, or, if it has errors, the selection is put back
 * and a validation dialog is shown. The new detail loads with an error interceptor registered on
 * the data manager of a lazily looked-up communication manager, so request errors are collected
 * and shown afterwards. Edits to column properties are committed straight through so the master
 * table redraws them. A static map keeps the selected row per form id across re-creation of the
 * control.
 */
package com.welvotor.ui.form;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.impl.DefaultingDataEntryErrorInterceptor;
import com.welvotor.phoenix.common.ui.ValidationErrorDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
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
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModelWrapper;
import org.springframework.binding.value.support.BufferedValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.table.ListSelectionListenerSupport;

/**
 * Master Detail view with the master view displayed to the left and the detail view to the
 * right. This form catches user data validation errors, displays a dialog describing
 * the problem(s) and keeps the previous selection so the user does not lose changes.
 */
public abstract class AbstractHorizontalMasterDetailForm  extends AbstractHorizontalMasterForm{

	/**
	 * Lower bound in pixels for the divider position computed by getTableWidth.
	 */
	private static final int DEFAULT_TABLE_WIDTH 	= 180;

	/**
	 * Paints every header cell with one shared label, so each call overwrites the text and styling
	 * left by the previous one; header values must be Strings or the cast fails.
	 */
	protected static class HeaderRenderer implements TableCellRenderer{

		private JLabel control = new JLabel();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			control.setText((String) value);
			control.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(0, 3, 0, 3)));
			control.setBackground(TABLE_TL_BG);
			control.setOpaque(true);
			return control;
		}

	}

	/**
	 * Shows a cell as its toString text, leaving null as null.
	 */
	private static class MasterTableRenderer extends TextValueTableCellRenderer{
		@Override
		protected String getTextValue(Object value) {
			return null == value ? null : value.toString();
		}
	}

	/**
	 * Header background colour applied by HeaderRenderer.
	 */
	protected static final Color TABLE_TL_BG 	= new Color(153, 200, 241);

	/**
	 * Static, so the remembered row of each form id outlives the form instance;
	 * rememberSelectedIndex fills it and restoreSelectedIndex reads and removes the entry.
	 */
	private static Map<String, Integer> lastSelectedIndex = new HashMap<String, Integer>(0);
	/**
	 * Reused on every selection change; it is cleared before each detail load so only errors from
	 * that load are reported.
	 */
	private DefaultingDataEntryErrorInterceptor errorInterceptor = new DefaultingDataEntryErrorInterceptor();
	private static final String COMMUNICATION_MANAGER_NAME 		= "communicationManager";
	private CommunicationManager communicationManager;

	/**
	 * Handles selection changes of the master table, allowing a row change only when the current
	 * detail has no errors.
	 */
	private ListSelectionListenerSupport masterListSelectionListener = new ListSelectionListenerSupport(){

		// True while revertSelection moves the selection back in code, so the selection event this
		// causes is ignored instead of being handled again.
		private boolean changingSelection = false;

		// Treated as selecting index -1, which skips loadNextDetail and clears the detail form's
		// selection.
		protected void onNoSelection() {
			onSingleSelection(-1);
		}

		protected void onSingleSelection(final int index) {
			if( !changingSelection ){
				if( getDetailForm().hasErrors() ){
					// The dialog is deferred to a later event-dispatch turn so it does not open
					// inside the selection event; the revert below runs first.
					SwingUtilities.invokeLater(new Runnable() {
						public void run(){
							ValidationErrorDialog dialog = new ValidationErrorDialog(getFormModel().getValidationResults().getMessages());
							dialog.showDialog();
						}
					});
					revertSelection();
				} else {
					// The detail form still points at the row being left, so that row's edits are
					// recorded and committed before moving away.
					int oldSelection = getDetailForm().getSelectedIndex();
					if(oldSelection > -1){
						addChange(oldSelection);
						getDetailForm().commit();	
					}
					preSelectionChange();

					if( index > -1)
						loadNextDetail(index);

					errorInterceptor.clearErrors();
					// The interceptor is registered only around setSelectedIndex, so request
					// errors raised while the new detail loads are collected and reported once,
					// after it is removed.
					getCommunicationManager().getDataManager().addRequestErrorInterceptor(errorInterceptor);
					getDetailForm().setSelectedIndex(index);
					getCommunicationManager().getDataManager().removeRequestErrorInterceptor(errorInterceptor);
					errorInterceptor.displayErrorDialogIfRequired();
					getMasterTable().repaint();
				}
			}
		}

		private void revertSelection() {
			// The detail form has not moved yet, so its index is the row to return to.
			int oldIndex = getDetailForm().getSelectedIndex();
			changingSelection = true;
			getSelectionModel().setSelectionInterval(oldIndex,  oldIndex);
			changingSelection = false;
		}
	};

	private ValidatingFormModel parentFormModel;

	/**
	 * Creates the form for the given property of the parent form model.
	 * 
	 * @param parentFormModel
	 * @param property
	 * @param formId
	 * @param detailType
	 */
	public AbstractHorizontalMasterDetailForm(ValidatingFormModel parentFormModel, String property, String formId, Class<?> detailType){
		super(parentFormModel, property, formId, detailType);
		this.parentFormModel = parentFormModel;
	}

	public AbstractDetailForm getDetailForm() {
		return super.getDetailForm();
	}

	/**
	 * When the detail is valid, its values are committed and the parent revalidated first, so the
	 * parent's results include them; an invalid detail is not committed and the parent's results
	 * are read as they stand.
	 */
	@Override
	public boolean hasErrors() {
		if (getDetailForm() != null) {
			if (!getDetailForm().hasErrors()) {
				getDetailForm().commit();
	
				// so we make sure parent formModel is changed by detail form;
				parentFormModel.validate();
			}
		}
		return parentFormModel.getValidationResults().getHasErrors() || super.hasErrors();
	}

	public void preSelectionChange(){
	}

	/**
	 * Hook called with the row being left on a selection change and with the selected row on each
	 * column-property edit; the index can be -1 when nothing is selected.
	 */
	protected void addChange(int index){
	}

	/**
	 * Initializes the button bar above the detail and master forms.
	 * By default an empty JLabel is created.
	 * 
	 * @return
	 */
	protected JComponent createButtonBar(){
		return new JLabel();
	}

	@Override
	protected JComponent createFormControl() {
		JComponent comp = super.createFormControl();
		comp.setOpaque(false);

		installTableRenderer();

		prepareTable();
		getMasterTable().validate();

		// Each existing mouse listener is removed and re-added wrapped in a
		// RightClickConsumingMouseListener; the array is read once before removal, so each
		// original ends up wrapped exactly once.
		MouseListener[] listeners = getMasterTable().getMouseListeners();
		for (MouseListener listener : listeners) {
			getMasterTable().removeMouseListener(listener);
		}
		for (MouseListener listener : listeners) {
			getMasterTable().addMouseListener(new RightClickConsumingMouseListener(listener));
		}

		getMasterTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		restoreSelectedIndex();

		getMasterTable().setOpaque(false);
		// Replaces the quarter split set by the superclass with the table width computed by
		// getTableWidth.
		getSplitter().setDividerLocation(getTableWidth(getMasterTable()));
		updateControlsForState();

		addColumnPropertyChangeListeners();

		return comp;
	}
	
	/**
	 * Sums the minimum widths of all columns and never returns less than DEFAULT_TABLE_WIDTH:
	 * three columns of minimum 15 give 45, so 180 is used; minimums of 100 and 120 give 220.
	 */
	protected int getTableWidth(JTable table){
		TableColumnModel columnModel = table.getColumnModel();
		int minSizeTotal = 0;
		for( int i = 0; i < columnModel.getColumnCount(); i++ ){
			TableColumn column = columnModel.getColumn(i);
			minSizeTotal += column.getMinWidth();
		}
		return Math.max(minSizeTotal, DEFAULT_TABLE_WIDTH);
	}

	/*
	 * Restores the selection remembered by rememberSelectedIndex(), falling back
	 * to the first row when there is none or it is out of range.
	 */
	private void restoreSelectedIndex(){
		// A remembered index of 5 with only 3 rows falls back to row 0, and with no rows nothing
		// is selected; the entry is removed either way, so it is restored only once.
		Integer index = lastSelectedIndex.get(getId());
		if ((null != index) && (getMasterTable().getRowCount() > index)) {
			getMasterTable().getSelectionModel().setSelectionInterval(index, index);
		} else if (getMasterTable().getRowCount() > 0) {
			getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
		}
		lastSelectedIndex.remove(getId());
	}

	/**
	 * Remembers the selected detail index so it can be restored when the control is created again
	 */
	public void rememberSelectedIndex(){
		// An index of -1 removes any earlier entry, so the next restore falls back to the first
		// row.
		int index = getDetailForm().getSelectedIndex();
		if (index == -1) {
			lastSelectedIndex.remove(getId());
		} else {
			lastSelectedIndex.put(getId(), index);
		}
	}

	protected ListSelectionListener getSelectionHandler(){
		return masterListSelectionListener;
	}

	/**
	 * Installs the master table renderer
	 */
	protected void installTableRenderer(){
		getMasterTable().setDefaultRenderer(Object.class, new MasterTableRenderer());
		getMasterTable().getTableHeader().setDefaultRenderer(new HeaderRenderer());
	}

	/**
	 * Extension point that can be used to reload detail object properties
	 * from inputs that vary from a simple model update.
	 * 
	 * @param newIndex
	 */
	protected void loadNextDetail(int newIndex){
	}

	/**
	 * Only column 0 is fixed by default; resizeTableColumns pins a fixed column's minimum and
	 * maximum width to its preferred width.
	 */
	protected boolean isFixedSizeColumn(int column){
		if (column == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null by default, so no preferred column widths are applied.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected int[] getColumnPreferredWidths(){
		return null;
	}

	@Override
	protected TableCellRenderer[] getColumnCellRenderers(){
		return null;
	}

	/**
	 * A null renderer array leaves every column renderer unchanged; a shorter array or a null
	 * entry skips those columns.
	 */
	private final void prepareTable(){
		TableCellRenderer[] renderers = getColumnCellRenderers();
		JTable table = getMasterTable();
		TableColumnModel tcm = table.getColumnModel();

		for( int ix = 0; ix < getColumnPropertyNames().length; ix++ ){
			if( renderers != null ){
				if( renderers.length <= ix || renderers[ix] == null )
					continue;
				tcm.getColumn(ix).setCellRenderer(renderers[ix]);
			}
		}

		resizeTableColumns();
	}

	protected final void resizeTableColumns(){
		// Deferred to a later event-dispatch turn; the row height is saved before
		// FormHelper.autoResizeTable and put back after it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int[] columnWidths = getColumnPreferredWidths();
				JTable table = getMasterTable();
				TableColumnModel tcm = table.getColumnModel();
				int rowHeight = table.getRowHeight();
				FormHelper.autoResizeTable(table, new Integer[0], 2, 2);
				table.setRowHeight(rowHeight);

				for( int ix = 0; ix < getColumnPropertyNames().length; ix++ ){
					if( isFixedSizeColumn(ix) ){
						TableColumn col = tcm.getColumn(ix);
						col.setResizable(false);
						int preferredWidth = col.getPreferredWidth();
						col.setMaxWidth(preferredWidth);
						col.setMinWidth(preferredWidth);
					} else if( columnWidths != null ){
						if( columnWidths.length <= ix ){
							continue;
						}
						tcm.getColumn(ix).setPreferredWidth(columnWidths[ix]);
					}
				}
			}
		});
	}

	private void addColumnPropertyChangeListeners() {
		for( String column : getColumnPropertyNames() )
			addOnPropertyChangeCommitListener(getDetailFormModel(), column);
	}

	/**
	 * On each change of the property's value model, records the change for the selected row, then
	 * walks the wrapper chain down to a BufferedValueModel and commits it so the edit is written
	 * through at once. The walk stops at the first model that is neither a wrapper nor buffered.
	 * Columns are then resized and the control repainted so the master table shows the new value.
	 */
	public void addOnPropertyChangeCommitListener(FormModel formModel, String propertyName) {
		final ValueModel valueModel = formModel.getValueModel(propertyName);
		valueModel.addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				int row = getDetailForm().getSelectedIndex();
				addChange(row);
				ValueModel model = valueModel;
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

	/**
	 * Looked up by bean name from the application context only while no manager is set, then
	 * cached; calling setCommunicationManager first avoids the lookup.
	 */
	public CommunicationManager getCommunicationManager(){
		if(null == communicationManager){
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager){
		this.communicationManager = communicationManager;
	}

}
