package com.welvotor.ui.component;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.Targetable;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.dialog.NoResourceDialog;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.springframework.core.closure.Constraint;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.list.ComboBoxListModel;
import org.springframework.richclient.list.FilteredComboBoxListModel;

/**
 * Creates two cascaded combo boxes - one to select the Action and the other to
 * select the corresponding target resource. The user of this component must first
 * set the target types and the target objects map using setTargetTypes(...) and
 * setTargetsMap(...). This component works by changing the list of target objects
 * when the selection in the first combo changes.
 */

public class CallCascadeCombo extends JPanel implements ItemListener, ItemSelectable {
	/**
	 * Sorts each target list when updateTargets rebuilds it.
	 */
	private final Comparator<?> RESOURCE_COMPARATOR = new TranslatedValueComparator();

	// ********** UI Components **********
	
	/** Target type combo */
	private final JComboBox			actionCombo;
	/** Target object combo */
	private final JComboBox			targetCombo;
	/** Model for targetCombo - allows filtering */
	private final FilteredComboBoxListModel targetComboModel;
	
	/** List of item listeners */
	private final EventListenerList listenerList = new EventListenerList();

	/** Map of target types and corresponding lists of resources */
	private Map<CallHandlingTargetType,List<Targetable>> typeToTargetsMap;
	/** Used to filter Targetables based on the selected CallHandlingTargetType */
	private CallCascadeFilterProvider constraintProvider;
	/** Used to restore selection to previous selection if invalid selection occurs */
	private CallHandlingTargetType lastDeselectedAction = null;
	/** Ignore item change events when we are programmatically setting values */
	private boolean ignoreItemChanges = false;
	/**
	 * The panel's own enabled flag. updateEnabled combines it with the selected action, so
	 * enabling the panel never enables the target combo for an action that takes no target.
	 */
	private boolean enabled = true;
	
	/**
	 * Creates a target resource cascade combo box with default comparison and rendering of resource names. 
	 */
	public CallCascadeCombo(ComponentFactory componentFactory) {
		this(componentFactory, new TranslatedListRenderer());
	}
	
	/**
	 * Creates a target resource cascade combo box with;
	 * @param actionComboRenderer provides ability to change how the call handling actions are rendered in the action combo
	 */
	public CallCascadeCombo(ComponentFactory componentFactory, ListCellRenderer actionComboRenderer) {
		// Setup action select combo
		actionCombo = componentFactory.createComboBox();
		actionCombo.setEditable(false);
		actionCombo.setRenderer(actionComboRenderer);
		actionCombo.addItemListener(this);
		// Setup action target select combo
		targetCombo = componentFactory.createComboBox();		
		// constraintProvider is always null at this point, so the model starts with the accept-all
		// constraint.
		targetComboModel = new FilteredComboBoxListModel(new ComboBoxListModel(), getFilter(null)) {
			protected void postConstraintApplied() {				 
			}		
		};
		targetCombo.setModel(targetComboModel);
		targetCombo.setRenderer(new TranslatedListRenderer(""));
		targetCombo.addItemListener(this);
		// Setup component
		setOpaque(false);
		// The action combo stays at its preferred width, and the target combo takes the rest,
		// between 100 and 200.
		setLayout(new MigLayout("ins 0, fillx", "[][grow]"));
		add(actionCombo, "w pref!");
		add(targetCombo, "w 100:200:200, growx");
	}
	
	/** Sets the action for the combo box */
	public void setTargetTypes(CallHandlingTargetType[] types) {
		// types must not be null. The row count equals its length, so every action shows without
		// scrolling.
		actionCombo.setModel(new DefaultComboBoxModel(types));
		actionCombo.setMaximumRowCount(types.length);
		// Starts with no action selected, so the user has to pick one.
		actionCombo.setSelectedIndex(-1);
	}
	/** Sets all possible targets - used to determine valid targets for a give CallHandlingTargetType */
	public void setTargetsMap(Map<CallHandlingTargetType,List<Targetable>> typeToTargets) {
		// Must be set before the first action selection, because updateTargets reads the map
		// without a null check.
		this.typeToTargetsMap = typeToTargets;
	}	
	/** Sets a filter provider that decides what kinds of objects can be associated with each target type */
	public void setConstraintProvider(CallCascadeFilterProvider constraintProvider) {
		this.constraintProvider = constraintProvider;
	}
	
	/** Listen for item event from the combo boxes */
	public void itemStateChanged(ItemEvent evt) {
		// Events fired while setSelectedObject runs are skipped. updateEnabled below still runs,
		// so the enabled states follow programmatic changes.
		if(!ignoreItemChanges) {
			if(ItemEvent.DESELECTED == evt.getStateChange()) {
				if(evt.getSource() == actionCombo) {
					// Swing fires DESELECTED for the old item before SELECTED for the new one.
					// Remembering it here lets an invalid choice be reverted.
					lastDeselectedAction = (CallHandlingTargetType)evt.getItem();
				}
			} else if(ItemEvent.SELECTED == evt.getStateChange()) {
				if(evt.getSource() == actionCombo) {
					// Captured before updateTargets replaces the target list, which loses the old
					// selection.
					final CallHandlingTargetType oldAction = lastDeselectedAction;
					final Targetable oldTarget = (Targetable)targetCombo.getSelectedItem();
					final CallHandlingTargetType newAction = (CallHandlingTargetType)evt.getItem();
					// New action selected
					updateTargets();
					// Modify the target combo based on this selection
					if(newAction.hasTarget()) {
						// An empty filtered list means the new action has no valid target.
						if(targetCombo.getItemCount() > 0) {							
							// Does this action have a target? If so, try to set the first item in the list as the default
							targetCombo.setSelectedIndex(0);
						} else {
							// RESTORE THE OLD SELECTION AND DISPLAY AN ERROR DIALOG
							actionCombo.setSelectedItem(oldAction);
							targetCombo.setSelectedItem(oldTarget);
							// Deferred with invokeLater, so the dialog opens only after the
							// current event handling has finished.
							showWarningDialog(newAction);
						}
					} else {
						// An action without a target clears the target combo, and listeners are
						// then told about a target of null.
						targetCombo.setSelectedIndex(-1);
						targetCombo.getSelectedItem();
						updatedSelectedObject();
					}
				} else if(evt.getSource() == targetCombo) {
					updatedSelectedObject();
				}
			}
		}
		
		// Runs even for ignored events, so the enabled states always match the current selection.
		updateEnabled();
	}	
	
	/**
	 * With no provider every target is accepted; otherwise the provider decides, including for a
	 * null type.
	 */
	private Constraint getFilter(CallHandlingTargetType type) {
		if(constraintProvider == null)
			return new Constraint() {
				@Override
				public boolean test(Object argument) {
					return true;
				}};
			return constraintProvider.getTargetFilter(type);
		}
		
	
	private void updateEnabled() {
		actionCombo.setEnabled(enabled);
		// Update enabled states on the action target dropdown
		CallHandlingTargetType action = (CallHandlingTargetType)actionCombo.getSelectedItem();
		// If a rule target constraint provider is set, then check for invalid targets.
		// This occurs when editing a new rule where the target can not be self
		boolean isTargetSelf = false;
		// An action that can only target the current object is left with a single candidate, so
		// the target combo is disabled.
		if(constraintProvider != null && action != null)
			isTargetSelf = constraintProvider.isTargetSelfType(action);
		targetCombo.setEnabled(action != null && action.hasTarget() && !isTargetSelf && enabled);
	}
	
	/** Updates target combo with a list that matches the given target type */
	private void updateTargets() {
		final CallHandlingTargetType action = (CallHandlingTargetType)actionCombo.getSelectedItem();
		List<Targetable> targets = typeToTargetsMap.get(action);
		final Constraint filter = getFilter(action);
		// Update target combo
		targetComboModel.setFilteredModel(new DefaultComboBoxModel());
	    targetComboModel.setConstraint(filter);
	    targetComboModel.setFilteredModel(new ComboBoxListModel(targets, RESOURCE_COMPARATOR));
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
		updateEnabled();
	}
	
	@Override
	public void setVisible(boolean aFlag) {
		// Passed on to both combos explicitly, so they follow the panel's visibility.
		super.setVisible(aFlag);
		actionCombo.setVisible(aFlag);
		targetCombo.setVisible(aFlag);
	}
	
	private final void showWarningDialog(final CallHandlingTargetType action) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				NoResourceDialog dialog = new NoResourceDialog(action);
				dialog.showDialog();				
			}});		
	}
	
		
	/** Notifies listeners that a change has occurred */
	private void updatedSelectedObject() {
		// Create a target object based on the selection		
		final Object target = getSelectedObject();		
		// Push the event to listeners
		for(final ItemListener l : listenerList.getListeners(ItemListener.class)) {
			// Each listener gets a fresh event whose source is this panel and whose item is the
			// combined CallHandlingTarget. The state is always SELECTED, even when the target is
			// null.
			final ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, target, ItemEvent.SELECTED);
			l.itemStateChanged(evt);			
		}
	}	
	
	/** Sets the selected object to the specified CallHandlingTarget */	
	public void setSelectedObject(Object object) {
		// Suppresses this panel's own item handling, so a programmatic set never picks a default
		// target, opens the warning or notifies listeners. object must be a CallHandlingTarget.
		ignoreItemChanges = true;
		CallHandlingTarget target = (CallHandlingTarget)object;		
		// Set selection type and targetList
		actionCombo.getModel().setSelectedItem(target.getType());
		updateTargets();	
		// Set selected object		
		targetCombo.getModel().setSelectedItem(target.getTarget());
		ignoreItemChanges = false;
	}
	
	/**
	 * getSelectedObjects always returns exactly one element, so in practice this never returns
	 * null.
	 */
	public Object getSelectedObject() {
		Object[] obj = getSelectedObjects();
		if(obj.length > 0) {
			return obj[0];
		} else {
			return null;
		}
	}

	/** Gets the target type, target resource names as CallHandlingTarget */
	@Override
	public Object[] getSelectedObjects() {
		CallHandlingTargetType action = (CallHandlingTargetType)actionCombo.getSelectedItem();
		Targetable target = (Targetable)targetCombo.getSelectedItem();
		
		// Always exactly one CallHandlingTarget; its action and target may each be null.
		return new Object[] {
			new CallHandlingTarget(action, target)
			};
	}
	
	/** Adds a listener for item changes */
	@Override
	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}
	
	/** Removes a listener for item changes */
	@Override
	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}
	
	/** Gives access to the action combo box */
	public JComboBox getActionCombo() { return actionCombo; }
	/** Gives access to the target combo box */
	public JComboBox getTargetCombo() { return targetCombo; }
}
