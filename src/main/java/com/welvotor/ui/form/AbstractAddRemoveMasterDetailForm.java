package com.welvotor.ui.form;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.welvotor.ui.support.MiGLayoutBuilder;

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

/**
 * Simplifies displaying an AbstractHorizontalMasterDetailForm with the addition of add and
 * remove buttons and an optional info/help message. A special component is shown in place
 * of the details when the master list is empty.
 */
public abstract class AbstractAddRemoveMasterDetailForm extends AbstractHorizontalMasterDetailForm {

	private static final String EMPTY_CARD 	 = "EMPTY_CARD";
	private static final String DETAILS_CARD = "DETAILS_CARD";

	/**
	 * Filters the master list down to the items that isDetailDisplayable accepts. Call updatedList
	 * after whatever that method depends on changes, so the filter runs again.
	 */
	public final class ActiveDetailMatcherEditor extends AbstractMatcherEditor<Object>{

		private Matcher<Object> matcher = new Matcher<Object>(){
			public boolean matches(Object ext) {
				return isDetailDisplayable(ext);
			}
		};

		public Matcher<Object> getMatcher() {
			return matcher;
		}

		public void updatedList(){
			// Firing with the same matcher tells the filter list to re-test every element against
			// it.
			fireChanged(getMatcher());
		}
	};

	private ActiveDetailMatcherEditor matcher;

	public AbstractAddRemoveMasterDetailForm(ValidatingFormModel parentFormModel, String property, String formId, Class<?> detailType) {
		super(parentFormModel, property, formId, detailType);
		// The editor must be set here, before createFormControl runs, because the base form reads
		// it only when it builds the filtered list.
		matcher = new ActiveDetailMatcherEditor();
		setFilterMatcherEditor(matcher);
	}

	/**
	 * Determines if detail represents an item in the master list that is displayed in 
	 * the master table.
	 *  
	 * @param detail
	 * @return
	 */
	protected abstract boolean isDetailDisplayable(Object detail);
	
	/**
	 * Returns a command for adding a new item
	 * 
	 * @return
	 */
	public abstract AbstractCommand getAddCommand();

	/**
	 * Returns a command for removing an item
	 * 
	 * @return
	 */
	public abstract AbstractCommand getRemoveCommand();

	protected abstract String getEmptyListMessageKey();
	
	protected Object[] getEmptyListMessageArgs(){
		return new Object[0];
	}
	
	/**
	 * Returns the i18n application message key for a help/info
	 * displayed above the button bar or null if no info message
	 * should be displayed.
	 * @return
	 */
	protected String getInfoMessageKey(){
		return null;
	}

	/**
	 * Returns a list of arguments used to format the info message
	 * @see AbstractAddRemoveMasterDetailForm#getEmptyListMessageArgs()
	 * @return
	 */
	protected Object[] getInfoMessageArgs(){
		return new Object[0];
	}

	public ActiveDetailMatcherEditor getMatcher() {
		return matcher;
	}
	
	public JTable getMasterTable(){
		return super.getMasterTable();
	}

	@Override
	protected JComponent createFormControl() {
		// The base control builds the splitter first. The steps below rearrange its left and right
		// components, so they must run after this call.
		JComponent comp = super.createFormControl();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill", "", "[][grow]");
		String infoKey = getInfoMessageKey();
		// A null key and an empty key both mean no info label is shown.
		if ( infoKey != null && infoKey.length() > 0){
			builder.add(getComponentFactory().createLabel(infoKey, getInfoMessageArgs()), "growx");
			builder.row();
		}
		// The button bar wraps the left side first. The empty-list step then moves the existing
		// right component, including the top inset added here, into a card panel.
		addButtonBarAboveTable();
		addEmptyListPanel();
		
		// The border moves from the splitter to the outer panel so it also surrounds the info
		// label and is not drawn twice.
		builder.setBorder(comp.getBorder());
		comp.setBorder(null);
		
		builder.add(comp, "grow");
		return builder.getPanel();
	}

	private final void addButtonBarAboveTable(){
		JPanel panel = getComponentFactory().createPanel(new BorderLayout());
		JComponent buttonBar = createButtonBar();
		panel.add(buttonBar, BorderLayout.NORTH);
		// "Center" is the same constraint as BorderLayout.CENTER.
		panel.add(getSplitter().getLeftComponent(), "Center");
		JComponent rightComp = (JComponent) getSplitter().getRightComponent();
		// A top inset equal to the button bar's preferred height keeps the detail content level
		// with the top of the table.
		rightComp.setBorder(new CompoundBorder(new EmptyBorder(buttonBar.getPreferredSize().height, 0, 0, 0), rightComp.getBorder()));
		getSplitter().setLeftComponent(panel);
	}

	protected JComponent createEmptyListComponent(){
		String emptyKey 		= getEmptyListMessageKey();
		JLabel emptyLabel 		= getComponentFactory().createLabel(emptyKey, getEmptyListMessageArgs());
		emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		return emptyLabel;
	}
	
	private final void addEmptyListPanel(){
		JSplitPane splitter = getSplitter();
		final Component rightComp = splitter.getRightComponent();
		final CardLayout cardLayout 	= new CardLayout();
		final JPanel cardPanel 			= getComponentFactory().createPanel(cardLayout);

		JComponent emptyLabel 			= createEmptyListComponent();
		
		cardPanel.add(emptyLabel, EMPTY_CARD);
		cardPanel.add(rightComp, DETAILS_CARD);
		
		TableModelListener tableListener = new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// This is the row count of the displayed table. An unfiltered list whose items are
				// all filtered out still shows the empty card.
				boolean empty = getMasterTable().getRowCount() == 0;
				if( empty ){
					cardLayout.show(cardPanel, EMPTY_CARD);
				} else {
					cardLayout.show(cardPanel, DETAILS_CARD);
				}
			}
		};
		// Called once with null to choose the starting card. The listener never reads the event,
		// so null is accepted.
		tableListener.tableChanged(null);
		getMasterTable().getModel().addTableModelListener(tableListener);
		
		splitter.setRightComponent(cardPanel);
	}
	
	@Override
	protected JComponent createButtonBar() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		AbstractCommand addCommand = getAddCommand();
		getCommandConfigurer().configure(addCommand);
		builder.add(addCommand.createButton(), "growx");
		
		AbstractCommand removeCommand = getRemoveCommand();
		getCommandConfigurer().configure(removeCommand);
		builder.add(removeCommand.createButton(), "growx");

		return builder.getPanel();
	}

	@Override
	protected void updateControlsForState(){
		super.updateControlsForState();
		// Remove is enabled only while a detail is selected. An index of -1 means nothing is
		// selected.
		getRemoveCommand().setEnabled(getDetailForm().getSelectedIndex() >= 0);
	}

}
