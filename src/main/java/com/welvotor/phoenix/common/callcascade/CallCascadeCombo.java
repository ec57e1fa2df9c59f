/*
 * Shows a call cascade choice as two combo boxes: an action combo and a resource combo whose
 * filtered model lists CallCascadeManager items for the chosen action and context. Picking an
 * action narrows the resources. For an action without a target, and for queue actions in an
 * extension or ring-group context, it selects a fixed item. The resource combo is enabled only
 * when the user must pick a target. Resource picks and setSelectedItem calls go out as SELECTED
 * ItemEvents to listeners added through addItemListener, which is how CallCascadeBinding learns of
 * changes.
 */
package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.forms.callcascade.NoResourceDialog;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import net.miginfocom.swing.MigLayout;

import org.springframework.richclient.factory.ComponentFactory;

/**
 * Custom component representing a Call cascade item. It has an {@link CallAction} combobox,
 * and a resource combobox.
 * 
 * This component depends on {@link CallCascadeManager} for resources and domain knowledge.
 *
 */
public class CallCascadeCombo extends JPanel implements ItemListener, ItemSelectable, ActivationListener {

    private final JComboBox actionCombo;
    private final JComboBox resourceCombo;
    /**
     * Actions of the chosen row; activate checks it before choosing a fallback item.
     */
    private final List<CallAction> actionList;
    /**
     * Resource model filtered by the current action and context; itemStateChanged, setSelectedItem
     * and setContext update it before they select a resource.
     */
    private final CallCascadeResourceFilteredModel filteredModel;
    /**
     * Listeners of this component itself, separate from those of the two inner combos.
     */
    private final List<ItemListener> itemListeners;
    private AtomicBoolean settingAction = new AtomicBoolean(false);
    
    public CallCascadeCombo(ComponentFactory componentFactory, CallAction[] allPossibles) {
    	// A single action list becomes row 0 of a one-row table.
    	this(componentFactory, new CallAction[][] {allPossibles}, 0);
    }
    
    /**
     * Create the call cascade combo component.
     * @param allPossibles a two dimensional array where each row represents a set of CallActions
     * allowed for a particular resource.
     * @param index selects the row of allowed actions
     */
    public CallCascadeCombo(ComponentFactory componentFactory, CallAction[][] allPossibles, int index) {
    	// An index outside allPossibles throws ArrayIndexOutOfBoundsException before any component
    	// is built.
    	CallAction[] possibles = allPossibles[index];
    	actionList = Arrays.asList(possibles);
    	itemListeners = new LinkedList<ItemListener>();
    	CallCascadeManager instance = CallCascadeManager.getInstance();

    	List<CallCascadeItem> items = instance.getAllCallCascadeItems();
    	
    	actionCombo = componentFactory.createComboBox();
        actionCombo.setModel(new CallCascadeActionFilteredModel(possibles));
        actionCombo.setMaximumRowCount(possibles.length);
        actionCombo.setEditable(false);
        actionCombo.setRenderer(new PropertiesListRenderer());
        
        //Compute the maximum width & height and set it as pref size
        actionCombo.setPreferredSize(findActionPrefSize(allPossibles));
        
        actionCombo.addItemListener(this);

        resourceCombo = componentFactory.createComboBox();
        filteredModel = new CallCascadeResourceFilteredModel(items);
        resourceCombo.setModel(filteredModel);
        resourceCombo.setEditable(false);
        // Stays disabled until an action with a target is chosen.
        resourceCombo.setEnabled(false);
        resourceCombo.setRenderer(instance.getResourceRenderer());
        // Passes only SELECTED resource events on to this component's listeners, so a user's
        // resource pick reaches the binding.
        resourceCombo.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent evt) {
	            if (ItemEvent.SELECTED == evt.getStateChange()) {
	                notifyItemListeners(evt);
	            }
			}
		});
        
        setOpaque(false);
        setLayout(new MigLayout("ins 0, fillx", "[][grow]"));
        // The action combo keeps its preferred width; the resource combo is at least 100,
        // preferably 200 and at most 200 wide.
        add(actionCombo, "w pref!");
        add(resourceCombo, "w 100:200:200, growx");
        
    }
    
    /**
     * Clears the action and context filters. If the key being deactivated is the current
     * selection, it switches to the HUP item when the row allows HUP, and then to the NOTHING item
     * when the row allows NOTHING, so NOTHING ends up selected when both are allowed. Activation
     * events and events for other keys only reset the filters.
     */
    @Override
    public void activate(String key, boolean activate) {
        CallCascadeItem selectedItem = getSelectedItem();
        filteredModel.update(null, (String)null);
        if (null == selectedItem) {
            return;
        }
    	String current = selectedItem.getkey();
    	if (!activate && key.equals(current)) {
    	    if (actionList.contains(CallAction.HUP)) {
    	        setSelectedItem(CallCascadeManager.getInstance().findItemForKey("HUP"));
    	    }
    	    if (actionList.contains(CallAction.NOTHING)) {
    	        setSelectedItem(CallCascadeManager.getInstance().findItemForKey("NOTHING"));
    	    }
    	}
    }

    @Override
    public void addItemListener(ItemListener itemListener) {
    	itemListeners.add(itemListener);
    }
    
    /**
     * Fills a throwaway combo with the union of actions from every row, using the same renderer,
     * and returns its preferred size. The action combo then stays wide enough for the widest
     * action in any row.
     */
    public Dimension findActionPrefSize(CallAction[][] allPossibles) {
        Set<CallAction> actionSet = new HashSet<CallAction>();
        for (CallAction[] actions : allPossibles) {
            for (CallAction action : actions) {
                actionSet.add(action);
            }
        }
        
        JComboBox actionCombo = new JComboBox(actionSet.toArray());
        actionCombo.setRenderer(new PropertiesListRenderer());
        return actionCombo.getPreferredSize();
        
    }

    public CallCascadeItem getSelectedItem() {
        return (CallCascadeItem) resourceCombo.getSelectedItem();
    }

    @Override
    public Object[] getSelectedObjects() {
        return resourceCombo.getSelectedObjects();
    }

    /**
     * Handles an action picked in the action combo. It filters the resources by the new action,
     * then picks the resource. QUEUE_EXT selects the queue for the extension named by the context.
     * QUEUE_RG in a ring-group context selects that ring group's queue. An action without a target
     * selects the item keyed by the action's name. Otherwise the user chooses the resource.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        //The settingAction flag keeps nested selection changes made here from re-entering this handler.
        if (ItemEvent.SELECTED == evt.getStateChange() && !settingAction.getAndSet(true)) {
            
            CallCascadeManager callCascadeManager = CallCascadeManager.getInstance();
            // Kept so the selection can be restored if the new action has no resources.
            CallCascadeItem oldItem = (CallCascadeItem) filteredModel.getSelectedItem();
            final CallAction newAction = (CallAction) evt.getItem();
            filteredModel.update(null, newAction);
            if (CallAction.QUEUE_EXT.equals(newAction)) {
                String extContext = filteredModel.getContext();
                CallCascadeItem qItem = callCascadeManager.findQueueExtForExtKey(extContext);
                resourceCombo.setSelectedItem(qItem);
                resourceCombo.setEnabled(false);
            } else if (callCascadeManager.isRingGroupContext(
                    filteredModel.getContext())
                    && CallAction.QUEUE_RG.equals(newAction)) {
                String rgContext = filteredModel.getContext();
                CallCascadeItem qItem = callCascadeManager.findQueueRgForRgKey(rgContext);
                resourceCombo.setSelectedItem(qItem);
                resourceCombo.setEnabled(false);
            } else if (!newAction.hasTarget()){
                CallCascadeItem actionItem = callCascadeManager.findItemForKey(newAction.name());
                setSelectedItem(actionItem);
                resourceCombo.setEnabled(false);
            } else {
                resourceCombo.setEnabled(true);
            }
            settingAction.set(false);
            final CallCascadeItem rewindItem = oldItem;
            // If an action that needs a target leaves the filtered model empty, the old item is
            // restored later on the event thread. Because showWarningDialog queues its own task,
            // the rewind runs before the NoResourceDialog opens. A null oldItem makes the rewind
            // do nothing.
            if (filteredModel.getSize() == 0 && newAction.hasTarget()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showWarningDialog(newAction);
                        setSelectedItem(rewindItem);
                    }
                });
                
            }
        } 
    }
    
    @Override
    public void removeItemListener(ItemListener l) {
    	itemListeners.remove(l);
    }
    
    /**
     * A non-editable JComboBox ignores a selection missing from its model. Turning editing on
     * around the reselect keeps the previous resource selected even when the new context filters
     * it out.
     */
    public void setContext(String context) {
    	//force filters to act on the setSelectedItem call.
    	resourceCombo.setEditable(true);
        Object selection = resourceCombo.getSelectedItem();
    	filteredModel.update(null, context);
    	resourceCombo.setSelectedItem(selection);
    	resourceCombo.setEditable(false);
    }
    
    /**
     * The resource combo is enabled only when this component is enabled, an action is selected,
     * that action has a target, and it is not QUEUE_RG in a ring-group context.
     */
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
        actionCombo.setEnabled(enabled);
        CallAction action = (CallAction) actionCombo.getSelectedItem();
        CallCascadeManager callCascadeManager = CallCascadeManager.getInstance();
        if (null == action) {
            resourceCombo.setEnabled(false);
        } else {
            if (callCascadeManager.isRingGroupContext(filteredModel.getContext())
                    && CallAction.QUEUE_RG.equals(action)) {
                resourceCombo.setEnabled(false);
            } else {
                resourceCombo.setEnabled(action.hasTarget() && enabled);
            }
        }
    }
    
    /**
     * Sets both halves from one item. CallCascadeManager maps the key to an action; the action
     * combo shows that action and the resource filter moves to it. The resource combo shows the
     * item last, so this selection replaces whatever the action handler picked on the way.
     * Listeners then get a SELECTED event with this component as source. A null item is ignored.
     */
    public void setSelectedItem(CallCascadeItem item) {
        if (item != null) {
            String key = item.getkey();
            CallAction callAction = CallCascadeManager.getInstance().getCallAction(key);
            if (actionCombo.getEditor() == null) {
                actionCombo.setEditor(new BasicComboBoxEditor());
            }
            if (resourceCombo.getEditor() == null) {
                resourceCombo.setEditor(new BasicComboBoxEditor());
            }
            // Editing is on only for this call, so the action is selected even when the filtered
            // action model does not list it.
            actionCombo.setEditable(true);
            actionCombo.setSelectedItem(callAction);
            actionCombo.setEditable(false);
            filteredModel.update(null, callAction);
            resourceCombo.setEditable(true);
            resourceCombo.setSelectedItem(item);
            resourceCombo.setEditable(false);
            
            CallCascadeManager callCascadeManager = CallCascadeManager.getInstance();

            //Handle particular item actions
            if (callCascadeManager.isRingGroupContext(filteredModel.getContext()) 
                    && CallAction.QUEUE_RG.equals(callAction)) {
                resourceCombo.setEnabled(false);
            } else {
                resourceCombo.setEnabled(callAction.hasTarget() && actionCombo.isEnabled());
            }
            notifyItemListeners(new ItemEvent(this, 0, item, ItemEvent.SELECTED));
        }
    }
    
    private void notifyItemListeners(ItemEvent evt) {
    	for (ItemListener l : itemListeners) {
    		l.itemStateChanged(evt);
    	}
    }

    /**
     * Call and show a no resource dialog window
     * @param action the action to show in the dialog
     */
    private final void showWarningDialog(final CallAction action) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                NoResourceDialog dialog = new NoResourceDialog(action);
                dialog.showDialog();
            }
        });
    }

    /**
     * Replaces the PropertiesListRenderer set in the constructor.
     */
    public void setActionComboRenderer(ListCellRenderer renderer) {
        actionCombo.setRenderer(renderer);
    }
    
    public JComboBox getActionCombo() {
        return actionCombo;
    }
    
    public JComboBox getResourceCombo() {
        return resourceCombo;
    }
    
}
