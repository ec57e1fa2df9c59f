package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.ringgroups.RingGroup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JComboBox;

import org.springframework.binding.form.FormModel;

/**
 * Keeps an action combo and a target combo in step with each other and with the form model;
 * picking a target derives its action, and picking an action picks or builds a target that fits
 * it.
 */
public class ActionResourcePair implements PropertyChangeListener, ItemListener {
  
  private static final MessageFormat QUEUE_EXT = new MessageFormat("QUEUE-EXT_BOX{0}_POS{1}");
  
  private final JComboBox actionCombo;
  private final String actionPath;
  
  private CallAction currentAction = CallAction.NOTHING;
  private String currentTarget = CallAction.NOTHING.toString();
  
  private final ResourceFilteredModel filteredModel;
  private final FormModel formModel;
  /**
   * Raised while this class moves the combos itself, so the item and value-change events that fire
   * back are ignored instead of re-entering the update.
   */
  private volatile boolean setting = false;
  
  private final JComboBox targetCombo;
  private final String targetPath;
  private final Object actionResourceLock = new Object();
  private static final MessageFormat QUEUE_RG = new MessageFormat("QUEUE-RG_POS{0}");
  
  public ActionResourcePair(String actionPath, String targetPath, JComboBox actionCombo, JComboBox targetCombo,
      ResourceFilteredModel filteredModel, FormModel formModel) {
    this.actionPath = actionPath;
    this.targetPath = targetPath;
    this.actionCombo = actionCombo;
    this.targetCombo = targetCombo;
    this.filteredModel = filteredModel;
    this.formModel = formModel;
    
    // The action is derived from the stored target, so the target path must already hold a value
    // the assistant can map.
    currentTarget = (String) formModel.getValueModel(targetPath).getValue();
    currentAction = CallCascadeAssistant.determineAction(currentTarget);
    
    // Force the model and actionCombo to match
    this.filteredModel.update(null, currentAction);
    this.actionCombo.setSelectedItem(currentAction);
    this.targetCombo.setSelectedItem(currentTarget);
    this.formModel.getValueModel(actionPath).setValue(currentAction);
  }

  /**
   * Listeners are attached here rather than in the constructor, so the initial combo selections
   * made there do not trigger setAction or setActionForTarget.
   */
  public void init() {
    actionCombo.addItemListener(this);
    targetCombo.addItemListener(this);

    // If the target changes in the form model then we have to update too.
    formModel.getValueModel(targetPath).addValueChangeListener(this);
    addEnablementListener();
  }
  
  @Override
  public synchronized void itemStateChanged(ItemEvent evt) {
    // Swing fires DESELECTED for the old item before SELECTED for the new one; only the new
    // selection matters.
    if (ItemEvent.SELECTED != evt.getStateChange()) {
      return;
    }
    
    if (null == evt.getItem()) {
      return;
    }
    
    if (setting) {
      // Ignore events caused by our own updates.
      return;
    }

    if (targetCombo == evt.getSource()) {
      setActionForTarget((String) evt.getItem());
    }
    if (actionCombo == evt.getSource()) {
      setAction((CallAction) evt.getItem());
    }
  }

  /**
   * @param evt the property change event notifying us that the target model changed.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (setting) return;

    String target = (String) evt.getNewValue();
    if (null == target) return;

    // Extension queue targets are mapped to the QUEUE_EXT action directly.
    CallAction action;
    // Checked before determineAction so that a target of the QUEUE-EXT form always yields
    // QUEUE_EXT here.
    if (target.startsWith("QUEUE-EXT")) {
      action = CallAction.QUEUE_EXT;
    } else {
      action = CallCascadeAssistant.determineAction(target);
    }
    
    synchronized(actionResourceLock) {
      /*
       * Re-update the model and combos after finding the target changed.
       */
      targetCombo.setEnabled(true);
      setting = true;
      filteredModel.update(null, action);
      actionCombo.setSelectedItem(action);
      targetCombo.setSelectedItem(target);
      setting = false;
      
      if (CallAction.QUEUE_RG.equals(action)
          && formModel.getFormObject() instanceof RingGroup) {
        // If we're in a ring group then we can't change the target!
        targetCombo.setEnabled(false);
      } else {
        targetCombo.setEnabled(action.hasTarget() && actionCombo.isEnabled());
      }
      setCurrentAction(action);
      setCurrentTarget(target);
      setActionValueModel();
    }
  }
  
  private void addEnablementListener() {
    formModel.getFieldMetadata(actionPath).addPropertyChangeListener("enabled", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        boolean enabled = Boolean.TRUE.equals(evt.getNewValue());
        
        actionCombo.setEnabled(enabled);
        
        CallAction action = (CallAction) actionCombo.getSelectedItem();
        
        // Assumes the action combo always has a selection; a null item would throw here.
        targetCombo.setEnabled(enabled && action.hasTarget());
      }
    });
  }
  
  /**
   * Returns true when the action needs no target, when the target is fixed by the ring group, or
   * when the filtered model offers at least one target. On success the model is left filtered for
   * the new action, which setAction relies on when it takes element 0.
   */
  private boolean canSetAction(CallAction action) {
    synchronized (filteredModel) {
      if (!action.hasTarget()) {
        return true;
      }

      if (CallAction.QUEUE_RG.equals(action)
          && formModel.getFormObject() instanceof RingGroup) {
        // We're in a ring group, so the target is fixed.
        return true;
      }
      
      // Temporarily switch the model to the new action to check for available targets.
      filteredModel.update(null, action);

      if (filteredModel.getSize() > 0) {
        return true;
      }

      // Return it back to the way it should be
      filteredModel.update(null, getCurrentAction());
      
      return false;
    }
  }
  
  private void directSetTarget(String target) {
    // Needs to make sure that the current target has changed before changing it.
    if (target.equals(getCurrentTarget())) return;
    
    setCurrentTarget(target);
    // Written silently with this object as the source, so propertyChange is not re-entered for our
    // own change.
    formModel.getValueModel(targetPath).setValueSilently(getCurrentTarget(), this);
  }
  
  private CallAction getCurrentAction() {
    synchronized (actionResourceLock) {
      return currentAction;
    }
  }
  
  private String getCurrentTarget() {
    synchronized (actionResourceLock) {
      return currentTarget;
    }
  }
  
  private void setAction(CallAction action) {
    synchronized (actionResourceLock) {
      if (action.equals(getCurrentAction())) return; // Don't allow dupes to be set...
      
      if (!canSetAction(action)) {
        CallCascadeAssistant.showWarningDialog(action);

        // The rejected choice is reverted in both combos so the display matches the unchanged
        // current state.
        actionCombo.setSelectedItem(getCurrentAction());
        targetCombo.setSelectedItem(getCurrentTarget());
        return;
      }
      
      // Taken before the target changes, so it reflects the old target and tells whether that
      // target still suits the new action.
      CallAction derivedAction = CallCascadeAssistant.determineAction(getCurrentTarget());
      setActionValueModel();
      targetCombo.setEnabled(actionCombo.isEnabled() && action.hasTarget());

      if (CallAction.QUEUE_EXT.equals(action)) {
        Integer boxId = (Integer) formModel.getValueModel("boxId").getValue();
        Integer extId = (Integer) formModel.getValueModel("extId").getValue();
        // For example, box 2 and extension 15 give "QUEUE-EXT_BOX2_POS15".
        String queueTarget = QUEUE_EXT.format(new Object[] {boxId, extId});

        // The combo is enabled only while the target is written, then locked, because an extension
        // queue target is always built from boxId and extId.
        targetCombo.setEnabled(true);
        directSetTarget(queueTarget);
        targetCombo.setEnabled(false);
        setCurrentAction(CallAction.QUEUE_EXT);

        return;
      } else if (CallAction.QUEUE_RG.equals(action) 
          && formModel.getFormObject() instanceof RingGroup) {
        Integer rgId = (Integer) formModel.getValueModel("index").getValue();
        // For example, ring group index 3 gives "QUEUE-RG_POS3".
        String queueTarget = QUEUE_RG.format(new Object[] {rgId});
        
        directSetTarget(queueTarget);
        targetCombo.setEnabled(false);
        setCurrentAction(CallAction.QUEUE_RG);
        targetCombo.setEnabled(false);
        return;
      } else if (!action.hasTarget()) {
        // Actions without a target store their own name as the target, which keeps determineAction
        // able to map it back.
        directSetTarget(action.toString());
        setCurrentAction(action);
        return;
      } else if (derivedAction.equals(action)) {
        // The current target is good...
        targetCombo.setSelectedItem(getCurrentTarget());
        setCurrentAction(action);
        return;
      }
      
      // We have to change the target.
      String defaultTarget = (String) filteredModel.getElementAt(0);
      directSetTarget(defaultTarget);
      setCurrentAction(action);
    }
  }

  private void setActionForTarget(String target) {
    synchronized (actionResourceLock) {
      if (null == target) return;
      
      if (target.equals(getCurrentTarget())) return;
      
      CallAction action = CallCascadeAssistant.determineAction(target);
      // When the target belongs to the same action, only the target is recorded; otherwise
      // selecting the action fires itemStateChanged, and setAction may store a default target of
      // that action, so the chosen target is stored after it.
      if (action == getCurrentAction()) {
        setCurrentTarget(target);
        return;
      }
      actionCombo.setSelectedItem(action);
      directSetTarget(target);
    }
  }

  private void setActionValueModel() {
  }

  private void setCurrentAction(CallAction action) {
    synchronized (actionResourceLock) {
      currentAction = action;
    }
  }
  
  private void setCurrentTarget(String target) {
    synchronized (actionResourceLock) {
      currentTarget = target;
    }
  }
}
