package com.welvotor.ui.component;

import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.SpeedDialEntry;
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
 * Paired {@link JComboBox}es for selecting a line appearance key's value. The target combo is enabled based on the
 * selected action.
 * 
 */
public class LineAppearanceCombo extends JPanel implements ItemListener, ItemSelectable {

	/**
	 * First combo selects the action type.
	 */
	private final JComboBox actionCombo;
	private final FilteredComboBoxListModel actionComboModel;
	/**
	 * Second combo will display different object lists based on the selected <LineAppearanceTargetType>s.
	 */
	private final JComboBox targetCombo;
	private final FilteredComboBoxListModel targetComboModel;
	
	/**
	 * Sort targets by their translated names; place LA_KEY_GROUPPAGE at the top of the list.
	 */
	private final Comparator<?> RESOURCE_COMPARATOR = new TranslatedValueComparator() {
		@Override
		public int compare(Object o1, Object o2) {
			LineAppearanceTargetType gpTarget = LineAppearanceTargetType.LA_KEY_GROUPPAGE;
			if (o1==gpTarget || o2==gpTarget) {
				if (o1==o2) return 0;
				return (o1==gpTarget) ? -1 : 1;
			} else if (o1 instanceof SpeedDialEntry || o2 instanceof SpeedDialEntry) {
				if (o1==o2) return 0;
				// A SpeedDialEntry is never placed before the other item, and speed-dial entries
				// keep their relative order.
				if (o1 instanceof SpeedDialEntry && o2 instanceof SpeedDialEntry) return 0;
				return (o1 instanceof SpeedDialEntry) ? 1 : -1;
			} else {
				return super.compare(o1, o2);
			}
		}
	};

	private final EventListenerList listenerList = new EventListenerList();
	
	private Map<LineAppearanceTargetType, List<Targetable>> typeToTargetsMap;
	private LineAppearanceTargetType lastDeselectedAction = null;
	/**
	 * Set while setSelectedObject fills the combos, so those programmatic changes do not re-run
	 * target updates or notify listeners.
	 */
	private boolean ignoreItemChanges = false;
	/**
	 * Kept apart from the component state so that updateEnabled can combine it with per-action
	 * rules.
	 */
	private boolean enabled = true; 

	private final Constraint DEFAULT_CONSTRAINT = new Constraint() {
		@Override
		public boolean test(Object argument) {
			return true;	// allows everything; no filter applied
		}
	};

	public LineAppearanceCombo(ComponentFactory componentFactory) {
		// ACTION COMBO SETTINGS
		this.actionCombo = componentFactory.createComboBox();
		// setSelectedItem goes straight to the wrapped model, so an action the filter currently
		// hides can still be selected, e.g. from setSelectedObject.
		this.actionComboModel = new FilteredComboBoxListModel(new ComboBoxListModel(), DEFAULT_CONSTRAINT) {
			protected void postConstraintApplied() {
			}
			@Override
			public void setSelectedItem(Object anItem) {
				getComboBoxModel().setSelectedItem(anItem);
			}
		};
		this.actionCombo.setModel(actionComboModel);
		this.actionCombo.setRenderer(new TranslatedListRenderer());
		this.actionCombo.addItemListener(this);
		
		// TARGET COMBO SETTINGS
		this.targetCombo = componentFactory.createComboBox();
		this.targetComboModel = new FilteredComboBoxListModel(new ComboBoxListModel(), DEFAULT_CONSTRAINT) {
			protected void postConstraintApplied() {
			}
		};
		this.targetCombo.setModel(targetComboModel);
		this.targetCombo.setRenderer(new TranslatedListRenderer("") {
			@Override
			protected String getTextValue(Object value) {
				if (value == LineAppearanceTargetType.LA_KEY_GROUPPAGE)
					value = "LA_KEY_GROUPPAGE.emptySelection";	// generates a '- None -' drop down selection value
				return super.getTextValue(value);
			}
		});
		this.targetCombo.addItemListener(this);
		
		// PANEL SETTINGS
		this.setOpaque(false);
		// The action combo keeps its preferred width. The target combo grows and takes 100 to 200
		// pixels.
		this.setLayout(new MigLayout("ins 0, fillx", "[][grow]"));
		this.add(actionCombo, "w pref!");
		this.add(targetCombo, "w 100:200:200, growx");
	}

	/**
	 * Sets the renderer that the action combo uses to render its items
	 * 
	 * @param actionComboRenderer
	 */
	public void setActionComboRenderer(ListCellRenderer actionComboRenderer) {
		actionCombo.setRenderer(actionComboRenderer);
	}

	/**
	 * Sets the filter used by the combo used to choose the action. This allows the UI to restrict the
	 * actions assigned to a LineAppearanceTarget.
	 * 
	 * @param filter <filter check which actions are available>
	 */
	public void setActionFilter(Constraint filter) {
		actionComboModel.setConstraint(filter);
	}

	/**
	 * Sets the filter used by the combo used to choose a specific object target. This allows the UI to restrict the
	 * objects assigned to a LineAppearanceTarget.
	 * 
	 * @param filter <filter check which objects are available>
	 */
	public void setTargetFilter(Constraint filter) {
		targetComboModel.setConstraint(filter);
	}

	/**
	 * Sets the allowed LineAppearanceTargets. Be aware: The action combo will usually be filtered further for the
	 * specific UI based on LineAppearanceActionFilter.
	 * 
	 * @param types non-null
	 */
	public void setTargetTypes(LineAppearanceTargetType[] types) {
		// One row per type, so the whole list shows without scrolling.
		actionCombo.setMaximumRowCount(types.length);
		actionCombo.setSelectedIndex(-1);
		actionComboModel.setFilteredModel(new DefaultComboBoxModel<LineAppearanceTargetType>(types));
	}

	/**
	 * The map of the allowed targets for each type.
	 * 
	 * @param typeToTargets non-null
	 */
	public void setTargetsMap(Map<LineAppearanceTargetType, List<Targetable>> typeToTargets) {
		typeToTargetsMap = typeToTargets;
	}

	/**
	 * Updates the target list based on the action selected; intercept changes in action to specify the
	 * specific target(s). Changes in the target are cascaded as an update to the object model
	 * @param evt <code>ItemEvent</code> from actionCombo and targetCombo.
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Enabled state is refreshed even when item changes are being ignored.
		if (!ignoreItemChanges) {
			// Keeps the previous value in case something was missed
			if (ItemEvent.DESELECTED == evt.getStateChange()) {
				if (evt.getSource()==actionCombo) {
					// JComboBox sends DESELECTED for the old item before SELECTED for the new one,
					// so this holds the action to return to if the new one has no targets.
					lastDeselectedAction = (LineAppearanceTargetType) evt.getItem();
				}
			// Updates the target combo with list of possible options based on the selection; prompts if empty list
			} else if (ItemEvent.SELECTED == evt.getStateChange()) {
				if (evt.getSource()==actionCombo) {
					LineAppearanceTargetType oldAction = lastDeselectedAction;	// remembered to restore on failure
					Targetable oldTarget = (Targetable) targetCombo.getSelectedItem();	// and this
					
					// Update targets based on new action
					LineAppearanceTargetType newAction = (LineAppearanceTargetType) evt.getItem();
					// Must run before the item count is checked below, because it rebuilds the
					// target list for the new action.
					updateTargets();
					if (newAction.hasTarget()) {
						// Select first item if added
						if (targetCombo.getItemCount()>0) {
							targetCombo.setSelectedIndex(0);
							
						// Restore previous selection and display warning if no targets available
						} else {
							// Re-selecting the old action fires SELECTED again and rebuilds its
							// targets. When oldAction is null, this clears the selection instead.
							actionCombo.setSelectedItem(oldAction);	// restore previous action
							targetCombo.setSelectedItem(oldTarget);	// restore previous target if unfiltered
							showWarningDialog(newAction);	// warns that no targets are available
						}
					} else {
						// Deselect item
						targetCombo.setSelectedIndex(-1);
						// The returned value is not used.
						targetCombo.getSelectedItem();
						updatedSelectedObject();
					}
		
				// Track selection changes to `targetCombo`
				} else if (evt.getSource() == targetCombo) {
					updatedSelectedObject();
				}
			}
		}
		updateEnabled();
	}

	/**
	 * Updates the enabled state of both combo boxes.
	 */
	private void updateEnabled() {
		LineAppearanceTargetType action = (LineAppearanceTargetType) actionCombo.getSelectedItem();
		actionCombo.setEnabled(enabled && (action != LineAppearanceTargetType.LA_KEY_RESERVED));
		targetCombo.setEnabled(((action != null) && action.hasTarget()) && enabled);
	}

	/**
	 * Populates the target combo pair with the selected action type's list of targets.
	 */
	private void updateTargets() {
		// Until setTargetsMap is called, the target list keeps its previous contents.
		if (typeToTargetsMap == null) {	// no targets will be displayed
			return;
		}
		
		// Get list of potential targets based on selected action
		LineAppearanceTargetType action = (LineAppearanceTargetType) actionCombo.getSelectedItem();
		// An action missing from the map gives a null list to ComboBoxListModel.
		List<Targetable> targets = typeToTargetsMap.get(action);
		targetComboModel.setFilteredModel(new ComboBoxListModel(targets, RESOURCE_COMPARATOR));
	}

	/**
	 * Enables or disables both combo boxes.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
		updateEnabled();
	}

	/**
	 * Warns the user that the selected action has no available targets.
	 * @param action <code>LineAppearanceTargetType</code> with no valid targets.
	 */
	private final void showWarningDialog(final LineAppearanceTargetType action) {
		// Show the dialog on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				NoResourceDialog dialog = new NoResourceDialog(action);
				dialog.showDialog();
			}
		});
	}

	/**
	 * Forces the updated dependent LineAppearanceTarget object to respond to changes in targetCombo. As this property
	 * is a read-only, ItemEvents from the targetCombo must manually be passed along to the objectListeners.
	 */
	private void updatedSelectedObject() {
		Object target = getSelectedObject();
		// Every listener receives an ItemEvent with this panel as source and the new
		// LineAppearanceTarget as item, always marked SELECTED.
		for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
			ItemEvent evt = new ItemEvent(this, ItemEvent.ITEM_FIRST, target, ItemEvent.SELECTED);
			l.itemStateChanged(evt);
		}
	}

	/**
	 * Selects the action and target represented by the given LineAppearanceTarget.
	 */
	public void setSelectedObject(Object object) {
		// The flag is not reset in a finally block, so an exception here, such as a
		// non-LineAppearanceTarget argument, leaves item changes ignored.
		ignoreItemChanges = true;
		
		// Set the current selected items represented by the object value
		LineAppearanceTarget target = (LineAppearanceTarget) object;
		actionCombo.getModel().setSelectedItem(target.getType());
		updateTargets();
		targetCombo.getModel().setSelectedItem(target.getTarget());
		
		ignoreItemChanges = false;
	}

	/**
	 * 
	 * @return The first <code>Object</code> from <code>getSelectedObjects()</code>, or null if there is none.
	 */
	public Object getSelectedObject() {
		Object[] obj = getSelectedObjects();	// get the current 'selected' object
		if (obj.length > 0) return obj[0];
		
		return null;
	}

	@Override
	public Object[] getSelectedObjects() {
		// Handle any built-in placeholder types
		LineAppearanceTargetType action = (LineAppearanceTargetType) actionCombo.getSelectedItem();
		Targetable target;
		// Throws NullPointerException if no action is selected.
		if (action.hasTarget()) {
			// Return the selected item
			target = (Targetable) targetCombo.getSelectedItem();
		} else {
			// Use the action as the target
			target = action;
		}
		return new Object[] { new LineAppearanceTarget(action, target) };
	}

	@Override
	public void addItemListener(ItemListener l) {
		this.listenerList.add(ItemListener.class, l);
	}

	@Override
	public void removeItemListener(ItemListener l) {
		this.listenerList.remove(ItemListener.class, l);
	}

	public JComboBox getActionCombo() {
		return actionCombo;
	}

	public JComboBox getTargetCombo() {
		return targetCombo;
	}
}
