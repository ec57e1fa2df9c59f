/*
 * Builds an add/remove master-detail form whose details are fetched lazily. The inherited build of
 * the table and splitter runs first. Then the add and remove buttons are put above the table, and
 * the detail side is swapped into a card panel that shows a message while the table has no rows.
 * An optional info label is placed over the whole form. An inner matcher editor filters the master
 * list through isDetailDisplayable and filters it again when updatedList is called. Subclasses
 * supply the two commands, the filter rule and the message keys.
 */
package com.welvotor.phoenix.forms;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;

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

public abstract class AbstractAddRemoveMasterDelayedDetailForm extends AbstractHorizontalMasterDelayedDetailForm {

	private static final String EMPTY_CARD = "EMPTY_CARD";
	private static final String DETAILS_CARD = "DETAILS_CARD";
	
	/**
	 * Filters by asking the enclosing form's isDetailDisplayable for each element. The rule is
	 * read at match time, so callers change whatever it depends on and then call updatedList.
	 */
	public final class ActiveDetailMatcherEditor
			extends AbstractMatcherEditor<Object>  {

	    private Matcher<Object> matcher = new Matcher<Object>() {
	    	// filtering is delegated to isDetailDisplayable
	        public boolean matches(Object element) {
	            return isDetailDisplayable(element);
	        }
	    };

	    public Matcher<Object> getMatcher() {
	        return matcher;
	    }

		/**
		 * Fires a change with the same matcher instance, so the filtered list runs
		 * isDetailDisplayable again over its elements.
		 */
		public void updatedList() {
			fireChanged(this.getMatcher());
		}
	}
	
	private ActiveDetailMatcherEditor matcher;

	public AbstractAddRemoveMasterDelayedDetailForm(ValidatingFormModel parentFormModel,
			String property,
			String formId,
			Class<?> detailType,
			AbstractDelayedModelLoader<?> loader) {
		super(parentFormModel,
				property,
				formId,
				detailType,
				loader);
		
		// Created after super() returns and installed through setFilterMatcherEditor. getMatcher
		// hands it out so callers can trigger a new filtering pass.
		matcher = new ActiveDetailMatcherEditor(); 
		this.setFilterMatcherEditor(matcher);
	}
	
	/* derive class MUST override to provide new filtering.
	 */
	protected abstract boolean isDetailDisplayable(Object detail);
	
	public abstract AbstractCommand getAddCommand();
	public abstract AbstractCommand getRemoveCommand();
	
	protected abstract String getEmptyListMessageKey();
	protected Object[] getEmptyListMessageArgs() {return new Object[] {};}
	
	/**
	 * A null or empty key, which is the default, means createFormControl adds no info label row.
	 */
	protected String getInfoMessageKey() {return null;};
	protected Object[] getInfoMessageArgs() {return new Object[] {};}
	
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
		
		// The row constraints give an unsized first row for the optional info label and a growing
		// row for the form body.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill", //$NON-NLS-1$
										"", //$NON-NLS-1$
										"[][grow]"); //$NON-NLS-1$
		String infoKey = getInfoMessageKey();
		if (infoKey != null  &&  infoKey.length() > 0) {
			builder.add( this.getComponentFactory().createLabel(infoKey, getInfoMessageArgs()), "growx");
			builder.row();
		}
		
		// Must run before addEmptyListPanel. It adds the top inset to the splitter's original
		// right component, and addEmptyListPanel then moves that component into the details card.
		addButtonBarAboveTable();
		
		//Show an empty list message in place of the details while the table is empty
		
		addEmptyListPanel();

		// The inherited border moves to the outer panel so it also surrounds the info label.
		// Clearing it on comp avoids a doubled border.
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

        // The empty top inset equals the button bar's height, so the detail side starts level with
        // the table. For example, a 24 px tall bar pushes the details down 24 px. The existing
        // border is kept inside the inset.
        JComponent rightComp = (JComponent) getSplitter().getRightComponent();
        rightComp.setBorder(new CompoundBorder(
                new EmptyBorder(buttonBar.getPreferredSize().height, 0, 0, 0),
                rightComp.getBorder()));

        getSplitter().setLeftComponent(panel);
    }
    
    
    private final void addEmptyListPanel() {
    	
    	final JSplitPane splitter = getSplitter();

    	Component rightComp = splitter.getRightComponent();    	
    	
        final CardLayout cardLayout = new CardLayout();
        final JPanel cardPanel = getComponentFactory().createPanel(cardLayout);
       
        String emptyKey = getEmptyListMessageKey();
        JLabel emptyLabel = this.getComponentFactory().createLabel(emptyKey, getEmptyListMessageArgs());
        emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        cardPanel.add(emptyLabel, EMPTY_CARD);
        // The original detail component becomes the second card. An AWT component has only one
        // parent, so adding it here takes it out of the splitter before the card panel takes its
        // place.
        cardPanel.add(rightComp, DETAILS_CARD);

       
        TableModelListener tableListener = new TableModelListener() {
        	
            public void tableChanged(TableModelEvent e) {

            	boolean empty = getMasterTable().getRowCount() == 0;
            	if(empty) {
            		cardLayout.show(cardPanel, EMPTY_CARD);
            	} else {
            		cardLayout.show(cardPanel, DETAILS_CARD);
            	}
            }
            
        };
        // Called once by hand so the right card shows before any model event arrives. The listener
        // ignores its event argument, so null is accepted. Later row-count changes switch the
        // cards.
        tableListener.tableChanged(null);
        getMasterTable().getModel().addTableModelListener(tableListener);
        
        splitter.setRightComponent(cardPanel);
        
      
    }
    
    /**
     * Replaces the base JLabel placeholder with the add and remove buttons side by side. Each
     * command is configured before its button is created, so the button reflects the configured
     * command.
     */
    protected JComponent createButtonBar() {
    	
        MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill"); //$NON-NLS-1$

        AbstractCommand command = getAddCommand();
        this.getCommandConfigurer().configure(command);
        
        builder.add(command.createButton(), "growx"); //$NON-NLS-1$
        
        command = this.getRemoveCommand();
        this.getCommandConfigurer().configure(command);
        builder.add(command.createButton(), "growx"); //$NON-NLS-1$

        return builder.getPanel();
    }
	
}
