/*
 * Builds an add/remove master-detail form whose details are already in memory. The inherited table
 * and splitter are built first. Then the add and remove buttons go above the table, and the detail
 * side is wrapped in a card panel that shows an empty-list component while the table has no rows.
 * An optional info label sits above everything. An inner matcher editor filters the master list
 * through isDetailDisplayable and filters it again when updatedList is called. Subclasses supply
 * the commands, the filter rule and the message keys.
 */
package com.welvotor.phoenix.forms;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;

public abstract class AbstractAddRemoveMasterDetailForm extends AbstractHorizontalMasterDetailForm {
	
	private static final String EMPTY_CARD = "EMPTY_CARD";
	private static final String DETAILS_CARD = "DETAILS_CARD";
	
	/**
	 * Each match is delegated to the enclosing form's isDetailDisplayable at evaluation time.
	 * After changing what that rule depends on, call updatedList.
	 */
	public final class ActiveDetailMatcherEditor extends
            AbstractMatcherEditor<Object> 
	{
	    private Matcher<Object> matcher = new Matcher<Object>() {// filtering is delegated to isDetailDisplayable
	        public boolean matches(Object element) {
	            return isDetailDisplayable(element);
	        }
	    };

	    public Matcher<Object> getMatcher() {
	        return matcher;
	    }

		/**
		 * Fires a change with the unchanged matcher instance, which makes the filtered list run
		 * isDetailDisplayable again over its elements.
		 */
		public void updatedList() {
			fireChanged(getMatcher());
		}
	}
	
	private ActiveDetailMatcherEditor matcher;

	public AbstractAddRemoveMasterDetailForm(ValidatingFormModel parentFormModel,
			String property,
			String formId,
			Class<?> detailType) {
		super(parentFormModel,
				property,
				formId,
				detailType);
		
		// Created once super() has finished and passed to setFilterMatcherEditor. getMatcher
		// exposes it so callers can request a new filtering pass.
		matcher = new ActiveDetailMatcherEditor(); 
		setFilterMatcherEditor(matcher);
	}
	
	/* derive class MUST override to provide new filtering.
	 */
	protected abstract boolean isDetailDisplayable(Object detail);
	
	public abstract AbstractCommand getAddCommand();
	public abstract AbstractCommand getRemoveCommand();
	
	protected abstract String getEmptyListMessageKey();
	protected Object[] getEmptyListMessageArgs() {
		return new Object[] {};
	}
	
	/**
	 * A null or empty key, the default, means no info label row is added.
	 */
	protected String getInfoMessageKey() {
		return null;
	};
	
	protected Object[] getInfoMessageArgs() {
		return new Object[] {};
	}
	
	public ActiveDetailMatcherEditor getMatcher() {
		return matcher;
	}
	
	@Override
	public JTable getMasterTable() {
		return super.getMasterTable();
	}
	
	@Override
	protected JComponent createFormControl() {
		//Need to reverse the default - add the button bar above the table
		JComponent comp = super.createFormControl();
		
		// The first row is sized to the optional info label. The second row grows to hold the form
		// body.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill", "", "[][grow]"); //$NON-NLS-1$ '//$NON-NLS-2$
		String infoKey = getInfoMessageKey();
		if (infoKey != null  &&  infoKey.length() > 0) {
			builder.add( getComponentFactory().createLabel(infoKey, getInfoMessageArgs()), "growx");
			builder.row();
		}
		
		// Has to precede addEmptyListPanel. The top inset is put on the splitter's original right
		// component, which addEmptyListPanel then moves into the details card.
		addButtonBarAboveTable();
		
		//Show an empty list component in place of the details while the table is empty
		addEmptyListPanel();

		// The inherited border moves outward so it encloses the info label too. It is removed from
		// comp so it is not drawn twice.
		builder.setBorder(comp.getBorder());
		comp.setBorder(null);
		
		builder.add(comp, "grow");
		
		return builder.getPanel();
	}   

    private final void addButtonBarAboveTable() {
    	
        JPanel panel = getComponentFactory().createPanel(new BorderLayout());

        JComponent buttonBar = createButtonBar();
        panel.add(buttonBar, BorderLayout.NORTH);
        panel.add(getSplitter().getLeftComponent(), BorderLayout.CENTER);

        // The top inset matches the button bar's preferred height, so the details line up with the
        // table under the bar. For example, a 30 px bar gives a 30 px inset. The old border stays
        // inside it.
        JComponent rightComp = (JComponent) getSplitter().getRightComponent();
        rightComp.setBorder(new CompoundBorder(
                new EmptyBorder(buttonBar.getPreferredSize().height, 0, 0, 0),
                rightComp.getBorder()));

        getSplitter().setLeftComponent(panel);
    }

	/**
	 * Hook for the content of the EMPTY_CARD card. The default is a centered label built from
	 * getEmptyListMessageKey and getEmptyListMessageArgs. It is called once, from
	 * addEmptyListPanel.
	 */
	protected JComponent createEmptyListComponent() {
		String emptyKey = getEmptyListMessageKey();
		JLabel emptyLabel = getComponentFactory().createLabel(emptyKey, getEmptyListMessageArgs());
		emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		return emptyLabel;
	}
    
    
    private final void addEmptyListPanel() {
    	
    	final JSplitPane splitter = getSplitter();

    	Component rightComp = splitter.getRightComponent();    	
    	
        final CardLayout cardLayout = new CardLayout();
        final JPanel cardPanel = getComponentFactory().createPanel(cardLayout);
       
        JComponent emptyLabel = createEmptyListComponent();

        cardPanel.add(emptyLabel, EMPTY_CARD);
        // Adding the original detail component here removes it from the splitter, because an AWT
        // component can have only one parent. The card panel then fills the vacated right side.
        cardPanel.add(rightComp, DETAILS_CARD);

       
        TableModelListener tableListener = new TableModelListener() {
        	
            @Override
			public void tableChanged(TableModelEvent e) {

            	boolean empty = (getMasterTable().getRowCount() == 0);
            	if(empty) {
            		cardLayout.show(cardPanel, EMPTY_CARD);
            	} else {
            		cardLayout.show(cardPanel, DETAILS_CARD);
            	}
            }
            
        };
        // Run once directly so the correct card shows before the model fires any event. The event
        // argument is unused, so null is fine here.
        tableListener.tableChanged(null);
        getMasterTable().getModel().addTableModelListener(tableListener);
        
        splitter.setRightComponent(cardPanel);
        
      
    }
    
    /**
     * Replaces the base placeholder label with add and remove buttons. Each command is configured
     * before createButton so the button reflects that configuration.
     */
    @Override
	protected JComponent createButtonBar() {
    	
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill"); //$NON-NLS-1$

        AbstractCommand command = getAddCommand();
        getCommandConfigurer().configure(command);
        
        builder.add(command.createButton(), "growx"); //$NON-NLS-1$
        
        command = getRemoveCommand();
        getCommandConfigurer().configure(command);
        builder.add(command.createButton(), "growx"); //$NON-NLS-1$

        return builder.getPanel();
    }
	
}
