package com.welvotor.phoenix.forms;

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

/**
 * This form model implementation takes responsibility for getting domain
 * objects from the root <code>GlazedList</code> into the master table and
 * synchronized with the form object of the detail form. The master table is
 * shown on the left side of a horizontal splitter and the detail form on the
 * right side. The table model is a <code>GlazedTableModel</code>.
 */
public abstract class AbstractHorizontalMasterForm extends AbstractMasterForm {
	/**
	 * Create an instance with the <code>HierarchicalFormModel</code> to use
	 * as the parent for the detail form model.
	 * 
	 * @param parentFormModel the parent form model instance
	 * @param property the property of the parent form object holding the list
	 * @param formId the id of the form definition for this form
	 * @param detailType the <code>Class</code> of the domain objects being edited
	 */
	public AbstractHorizontalMasterForm( HierarchicalFormModel parentFormModel,
    				                                  String property,
                                                 String formId,
                                                 Class detailType) {
		super( parentFormModel, property, formId, detailType);
	}

	/**
	 * New requests clear the table selection since the object is not in the
	 * root event list.
	 */
	public void creatingNewObject() {
		getSelectionModel().clearSelection();
	}

    /**
     * Only consulted when the control is built; a matcher set here takes precedence over any
     * matcher editor.
     */
    public Matcher getFilterMatcher() {
        return matcher;
    }

    /**
     * Used only when no fixed matcher is set, so the filter can change while the table is shown.
     */
    public MatcherEditor getFilterMatcherEditor() {
        return matcherEditor;
    }

    /**
     * Null means the table is neither sorted nor given clickable sort headers.
     */
    public Comparator getSortComparator() {
		return comparator;
	}

    public JSplitPane getSplitter() {
        return splitter;
    }

	public void setFilterMatcher( Matcher matcher) {
	    this.matcher = matcher;
	}

    public void setFilterMatcherEditor( MatcherEditor matcherEditor) {
        this.matcherEditor = matcherEditor;
    }

    /**
     * Takes effect only if called before createFormControl builds the list pipeline.
     */
    public void setSortComparator( Comparator comparator) {
		this.comparator = comparator;
	}

	/**
	 * Sorts by the named bean property, ignoring case, ascending, with empty strings last.
	 */
	public void setSortProperty( String propertyName) {
        EmptyLastPropertyComparator comparator = new EmptyLastPropertyComparator( propertyName, true, true);
		setSortComparator( comparator);
	}

    /**
     * Property comparator that keeps empty-string values together at the end of an ascending sort.
     */
    private static class EmptyLastPropertyComparator extends PropertyComparator {
        private static final String EMPTY_STRING = "";

        private final BeanWrapperImpl beanWrapper = new BeanWrapperImpl( false);

        public EmptyLastPropertyComparator( String property, boolean ignoreCase, boolean ascending) {
            super( property, ignoreCase, ascending);
        }

        /**
         * Compare the property value, placing empty strings after all other
         * values in ascending order (and before them in descending order).
         */
        public int compare( Object o1, Object o2) {
            Object v1 = getPropertyValue( o1);
            Object v2 = getPropertyValue( o2);
            // Null values do not count as empty here, so they are ordered by the superclass rules.
            boolean v1Empty = EMPTY_STRING.equals( v1);
            boolean v2Empty = EMPTY_STRING.equals( v2);
            // When both or neither value is empty, the normal property comparison decides.
            if( v1Empty ^ v2Empty) {
                // exactly one of them is an empty string
                int result = v1Empty ? 1 : -1;
                // Flipping the sign for descending order puts empty strings first in that
                // direction.
                return getSortDefinition().isAscending() ? result : -result;
            } else {
                return super.compare( o1, o2);
            }
        }

        /**
         * The single wrapper is reused for every call, so a comparator instance must not be shared
         * between threads.
         */
        private Object getPropertyValue( Object obj) {
           try {
                beanWrapper.setWrappedInstance( obj);
                String property = getSortDefinition().getProperty();
                return beanWrapper.getPropertyValue( property);
            } catch( BeansException ex) {
            	// An unreadable property yields null, so the comparison still runs instead of
            	// failing.
            	return null;
            }
        }
    }

	/**
	 * Creates and installs a table representing the
	 * content of the root event list. This table is inserted into the left
     * side of the visual pane. The table is set to single selection mode so
	 * that only a single entry in the table can be selected.
	 * 
	 * @return the splitter containing the table and the detail form
	 */
	protected JComponent createFormControl() {
		// Configuration must run first, because it may set the matcher, editor or comparator read
		// below.
		configure();
		eventList = getRootEventList();
        // Filtering is applied before sorting, so the sorted list only holds rows that pass the
        // filter.
        if( matcher != null) eventList = new FilterList( eventList, matcher);
        else if( matcherEditor != null) eventList = new FilterList( eventList, matcherEditor);
        SortedList sortedList = null;
		// sortedList stays null without a comparator, and the chooser below is only created in
		// that same case.
		if( comparator != null)  eventList = sortedList = new SortedList( eventList, comparator);
		// The filtered and sorted view, not the root list, backs the table and selection.
		installEventList( eventList);
		masterTable = createTable( createTableModel());
		if( comparator != null) new TableComparatorChooser( masterTable, sortedList, false);
        // The selection must track the wrapped list so selected indexes match the rows shown.
        if( comparator != null || matcher != null || matcherEditor != null) {
            EventSelectionModel selectionModel = new EventSelectionModel( eventList);
            masterTable.setSelectionModel( selectionModel);
        }
		// Single selection keeps the detail form bound to at most one object.
		masterTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		installSelectionHandler();
		masterTable.addMouseListener(new PopupMenuMouseListener(
				getPopupMenu()));
		// Sizes the scroll pane to the whole table, so the splitter gives it room for every row.
		JScrollPane sp = new JScrollPane(masterTable) {
            public Dimension getPreferredSize() {
                return masterTable.getPreferredSize();
			}
		};
        sp.getViewport().setOpaque( false);
        sp.setBorder( new CompoundBorder( getTableBorder(), sp.getBorder()));
        sp.setOpaque( false);
        masterTable.setOpaque( false);
		JComponent detailComp = getDetailForm().getControl();
        // Null from getContentBorder leaves the detail form's own border unchanged.
        if( getContentBorder() != null) detailComp.setBorder( new CompoundBorder( getContentBorder(), detailComp.getBorder()));
        splitter.setBorder( getSplitterBorder());
        splitter.setDividerSize( getSplitterWidth());
        splitter.setOpaque( false);
        // A weight of zero gives any extra width to the detail side, so the table keeps its width
        // on resize.
        splitter.setResizeWeight( 0.0d);
        // The table starts with a quarter of the splitter width.
        splitter.setDividerLocation( 0.25d);
        splitter.add( sp);
        splitter.add( detailComp);
        // Runs after both halves are added, so the state update applies to the finished layout.
        updateControlsForState();
        return splitter;
	}

    /**
     * Subclasses may return a border that wraps the detail form's existing border.
     */
    protected Border getContentBorder() {
        return null;
    }

    protected Border getTableBorder() {
        return DEFUALT_TABLE_BORDER;
    }

    protected Border getSplitterBorder() {
        return DEFAULT_SPLITTER_BORDER;
    }

    protected int getSplitterWidth() {
        return DEFAULT_SPLITTER_WIDTH;
    }

    protected JTable createTable( TableModel tableModel) {
        return getComponentFactory().createTable( tableModel);
	}
	
	protected TableModel createTableModel() {
		return new MasterTableModel( eventList, getColumnPropertyNames(), getId());
	}

	protected abstract TableCellRenderer[] getColumnCellRenderers();
	
	protected abstract int[] getColumnPreferredWidths();
	
	protected abstract String[] getColumnPropertyNames();

	protected EventList getEventList() {
		return eventList;
	}
	
	protected JTable getMasterTable() {
		return masterTable;
	}
	
	protected TableModel getMasterTableModel() {
		// Null until the control has been created.
		return getMasterTable() != null ? getMasterTable().getModel() : null;
	}
	
	protected Dimension getMasterTablePreferredSize( Dimension currentSize) {
		return currentSize;
	}

	protected ListSelectionModel getSelectionModel() {
		return masterTable != null ? masterTable.getSelectionModel() : null;
	}
	
	/**
	 * The selection handler is detached during the update, so rebuilding the controls does not
	 * count as a user selection.
	 */
	protected void handleExternalRootEventListChange() {
		if( getMasterEventList() != null) {
			uninstallSelectionHandler();
			if( isControlCreated()) {
				updateControlsForState();
			}
			installSelectionHandler();
		}
	}
	
	protected void setEventList( EventList list) {
		this.eventList = list;
	}

	private static final Border DEFUALT_TABLE_BORDER = new EmptyBorder( 7, 0, 2, 0);
    private static final Border DEFAULT_SPLITTER_BORDER = new EmptyBorder( 5, 10, 10, 10);
    private static final int DEFAULT_SPLITTER_WIDTH = 10;

	/**
	 * Created with the form, so it exists before createFormControl fills it.
	 */
	protected final JSplitPane splitter = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT);
	
	private Comparator comparator;
	
	private EventList eventList;
	
	private JTable masterTable;

    private Matcher matcher;

    private MatcherEditor matcherEditor;
}
