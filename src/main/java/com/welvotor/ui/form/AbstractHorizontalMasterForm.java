/*
 * Builds a side-by-side master-detail control: the master rows come from the root event list,
 * optionally filtered and then sorted, and fill a table on the left while the detail form's
 * control fills the right. Filter and sort settings must be set through the setters before
 * createFormControl, which reads them once to build the list pipeline. The resulting list is kept
 * in a field and used by createTableModel. A property comparator that separates empty-string
 * values from the rest backs setSortProperty.
 */
package com.welvotor.ui.form;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.MatcherEditor;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.Dimension;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.support.PropertyComparator;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.AbstractMasterForm;
import org.springframework.richclient.util.PopupMenuMouseListener;

public abstract class AbstractHorizontalMasterForm extends AbstractMasterForm{

	private static final Border DEFUALT_TABLE_BORDER = new EmptyBorder(7, 2, 2, 0);
	private static final Border DEFAULT_SPLITTER_BORDER = new EmptyBorder(0, 0, 0, 0);
	private static final int DEFAULT_SPLITTER_WIDTH = 10;

	/**
	 * SwingConstants.VERTICAL has the value 1, the same as JSplitPane.HORIZONTAL_SPLIT, so master
	 * and detail sit side by side.
	 */
	protected final JSplitPane splitter = new JSplitPane(SwingConstants.VERTICAL);

	private Comparator comparator;
	private EventList eventList;
	private JTable masterTable;
	private Matcher matcher;
	private MatcherEditor matcherEditor;

	public AbstractHorizontalMasterForm(HierarchicalFormModel parentFormModel, String property, String formId, Class detailType) {
		super(parentFormModel, property, formId, detailType);
	}

	/**
	 * Clear the table selection when a new object is being created (Add
	 * command is chosen). The selection should be cleared, regardless of
	 * whether the new object addition was successful or not.
	 */
	public void creatingNewObject(){
		getSelectionModel().clearSelection();
	}

	public Matcher getFilterMatcher(){
		return matcher;
	}

	public MatcherEditor getFilterMatcherEditor(){
		return matcherEditor;
	}

	public Comparator getSortComparator(){
		return comparator;
	}

	public JSplitPane getSplitter(){
		return splitter;
	}

	public void setFilterMatcher(Matcher matcher){
		this.matcher = matcher;
	}

	public void setFilterMatcherEditor(MatcherEditor matcherEditor){
		this.matcherEditor = matcherEditor;
	}

	public void setSortComparator(Comparator comparator){
		this.comparator = comparator;
	}

	/**
	 * Sorting ignores case and starts ascending.
	 */
	public void setSortProperty(String propertyName){
		setSortComparator( new EmptyLastPropertyComparator(propertyName, true, true) );
	}

	private static class EmptyLastPropertyComparator extends PropertyComparator{
		
		private static final String EMPTY_STRING = "";
		
		/**
		 * One wrapper is reused for every read, rewrapping each compared object in turn.
		 */
		private final BeanWrapperImpl beanWrapper = new BeanWrapperImpl(false);
		
		public EmptyLastPropertyComparator(String property, boolean ignoreCase, boolean ascending){
			super(property, ignoreCase, ascending);
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			Object v1 = getPropertyValue(o1);
			Object v2 = getPropertyValue(o2);
			
			boolean v1Empty = EMPTY_STRING.equals(v1);
			boolean v2Empty = EMPTY_STRING.equals(v2);
			
			// Applies only when exactly one value is the empty string: comparing "" with "abc"
			// gives 1 when ascending, placing the empty value after, and -1 when descending; two
			// empty or two non-empty values use the normal property comparison.
			if( v1Empty ^ v2Empty){
				int result = v1Empty ? 1 : -1;
				return getSortDefinition().isAscending() ? result : -result;
			} else {
				return super.compare(o1, o2);
			}
		}
		
		private Object getPropertyValue(Object obj){
			try{
				beanWrapper.setWrappedInstance(obj);
				String property = getSortDefinition().getProperty();
				return beanWrapper.getPropertyValue(property);
			} catch( BeansException ex ){
				return null;
			}
		}
		
	};
	
	protected JComponent createFormControl(){
		configure();
		// A fixed matcher takes precedence over a matcher editor, so at most one filter is
		// applied; sorting wraps the filtered list, so the table shows only filtered rows, in
		// sorted order.
		eventList = getRootEventList();

        if (matcher != null) {
			eventList = new FilterList(eventList, matcher);
		} else if (matcherEditor != null) {
			eventList = new FilterList(eventList, matcherEditor);
		}

		SortedList sortedList = null;
		if (comparator != null) {
			eventList = sortedList = new SortedList(eventList, comparator);
		}
		installEventList(eventList);

		masterTable = createTable(createTableModel());
		if (comparator != null) {
			// Lets header clicks change the ordering of the sorted list.
			new TableComparatorChooser(masterTable, sortedList, false);
		}

		// An EventSelectionModel over the final list is installed only when a comparator or fixed
		// matcher is set; otherwise the table keeps its default selection model.
		if (comparator != null || matcher != null) {
			EventSelectionModel selectionModel = new EventSelectionModel(eventList);
			masterTable.setSelectionModel(selectionModel);
		}
		masterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		installSelectionHandler();

		masterTable.addMouseListener(new PopupMenuMouseListener(getPopupMenu()));

        // The scroll pane reports the table's own preferred size, so its size follows the table
        // rather than the viewport.
        JScrollPane sp = new JScrollPane(masterTable){
			public Dimension getPreferredSize(){
				return masterTable.getPreferredSize();
			}
		};
		sp.getViewport().setOpaque(false);
		sp.setBorder(new CompoundBorder(getTableBorder(), sp.getBorder()));
		sp.setOpaque(false);
		masterTable.setOpaque(false);

		JComponent detailComp = getDetailForm().getControl();
        if ((getContentBorder() != null)) {
			detailComp.setBorder(new CompoundBorder(getContentBorder(), detailComp.getBorder()));
		}

		splitter.setBorder(getSplitterBorder());
		splitter.setDividerSize(getSplitterWidth());
		splitter.setOpaque(false);
		splitter.setResizeWeight(0.0);
		splitter.setDividerLocation(0.25f);
		// Added without constraints, the first component goes to the left pane and the second to
		// the right.
		splitter.add(sp);
		splitter.add(detailComp);

        updateControlsForState();

		return splitter;
	}

	protected Border getContentBorder(){
		return null;
	}

	protected Border getTableBorder(){
		return DEFUALT_TABLE_BORDER;
	}

	protected Border getSplitterBorder(){
		return DEFAULT_SPLITTER_BORDER;
	}

	protected int getSplitterWidth(){
        return DEFAULT_SPLITTER_WIDTH;
	}

	protected JTable createTable(TableModel tableModel){
		return getComponentFactory().createTable(tableModel);
	}

	protected TableModel createTableModel(){
		return new MasterTableModel(eventList, getColumnPropertyNames(), getId());
	}

	protected abstract TableCellRenderer[] getColumnCellRenderers();

	/**
	 * Returns the preferred widths of each of the columns in the table, or
	 * <code>null</code> if none are expected
	 * 
	 * @return
	 */
	protected abstract int[] getColumnPreferredWidths();

	protected abstract String[] getColumnPropertyNames();

	protected EventList getEventList(){
		return eventList;
	}

	protected JTable getMasterTable(){
		return masterTable;
	}

	protected TableModel getMasterTableModel(){
		return getMasterTable() != null ? getMasterTable().getModel() : null;
	}

	protected Dimension getMasterTablePreferredSize(Dimension currentSize){
		return  currentSize;
	}

	protected ListSelectionModel getSelectionModel(){
		return masterTable != null ? masterTable.getSelectionModel() : null;
	}

	/**
	 * The selection handler is removed while controls are updated, so list changes do not trigger
	 * selection handling, and is reinstalled afterwards; the update runs only once the control
	 * exists.
	 */
	protected void handleExternalRootEventListChange(){
		if(getMasterEventList() != null){
			uninstallSelectionHandler();
			if(isControlCreated()){
				updateControlsForState();
			}
			installSelectionHandler();
		}
	}

	protected void setEventList(EventList list){
		this.eventList = list;
	}

}
