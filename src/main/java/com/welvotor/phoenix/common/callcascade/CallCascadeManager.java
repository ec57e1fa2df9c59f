/*
 * Keeps one shared catalogue of call-cascade items, built once from key patterns over box and
 * position ranges, ring groups, auto attendants, VOIP locations and the call actions that have no
 * target. Lookups turn a key into an index with CallCascadeItem.getIndex and read that position in
 * the list. Local extension keys are paired with queue-extension keys, and ring group keys with
 * queue ring-group keys, so activation and rendering can move from one to the other. Active flags,
 * voicemail action overrides and display values live here, and activation changes are passed on to
 * weakly held listeners.
 */
package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ListCellRenderer;

import org.springframework.richclient.list.TextValueListRenderer;

public class CallCascadeManager
{
  private static final class ResourceRenderer extends TextValueListRenderer
  {
    /**
     * Items with a target show their stored display value, and a queue-extension item shows the
     * display value of the local extension it pairs with; other items show an empty string.
     */
    protected String getTextValue(final Object value)
    {
      final CallCascadeManager ccm = getInstance();
      if (null == value) {
        return "";
      }
      final CallCascadeItem item = (CallCascadeItem) value;

      final CallAction action = ccm.getCallAction(item.getkey());
      if (action.hasTarget()) {
         return ccm.getDisplayValue(item.getkey());
      }

      if (CallAction.QUEUE_EXT.equals(action)) {
        final CallCascadeItem ext = ccm.findExtForQueueExtKey(item.getkey());
        return ccm.getDisplayValue(ext.getkey());
      }

      if (!action.hasTarget()) {
        return "";
      }
      return value.toString();
    }
  }
  /**
   * Numeric arguments are formatted with MessageFormat's default number format, so box 1, position
   * 5 gives "LEXT_BOX1_POS5", and parse() reverses that to fill the other pattern.
   */
  private static final MessageFormat AA_KEY = new MessageFormat("AA_POS{0}");
  private static final MessageFormat GVM_KEY = new MessageFormat("GVM_BOX{0}_POS{1}");

  private static final MessageFormat LEXT_KEY = new MessageFormat("LEXT_BOX{0}_POS{1}");
  private static final MessageFormat LVM_KEY = new MessageFormat("LVM_BOX{0}_POS{1}");
  private static final MessageFormat QEXT_KEY = new MessageFormat("QUEUE-EXT_BOX{0}_POS{1}");
  private static final MessageFormat QRG_KEY = new MessageFormat("QUEUE-RG_POS{0}");
  private static final MessageFormat REXT_KEY = new MessageFormat("REXT_BOX{0}_POS{1}");
  private static final MessageFormat RG_KEY = new MessageFormat("RG_POS{0}");
  private static final MessageFormat RVM_KEY = new MessageFormat("RVM_BOX{0}_POS{1}");
  private static final MessageFormat VOIP_KEY = new MessageFormat("VOIPLOC_{0}");

  /**
   * Must stay below the MessageFormat fields: static fields are set up in textual order, and the
   * constructor formats keys with them.
   */
  private static final CallCascadeManager INSTANCE = new CallCascadeManager();

  public static final CallCascadeManager getInstance()
  {
    return INSTANCE;
  }

  private final List<CallCascadeItem> items;

  private final List<WeakReference<ActivationListener>> activationListeners;
  private final Map<String, CallAction> vmActions = new HashMap<String, CallAction>();

  private final Map<String, String> displayValues = new HashMap<String, String>();

  private CallCascadeManager()
  {
    activationListeners = new LinkedList<WeakReference<ActivationListener>>();
    items = new ArrayList<CallCascadeItem>();

    // Each item's index equals its position in the list because every add uses index++ from 0;
    // findItemForKey relies on this when it calls items.get(index).
    int index = 0;

    // Add Local Extensions
    for (int box = Constants.MIN_BOX; box <= Constants.MAX_BOX; box++)
    {
      for (int ext = Constants.MIN_LOCAL_EXTENSION; ext <= Constants.MAX_LOCAL_EXTENSION; ext++)
      {
        Object[] args =
        {
            box,
            ext
        };
        items.add(new CallCascadeItem(LEXT_KEY.format(args), index++));
        items.add(new CallCascadeItem(QEXT_KEY.format(args), index++));
        // The three items for one extension are adjacent, ordered local extension, queue
        // extension, local voicemail.
        items.add(new CallCascadeItem(LVM_KEY.format(args), index++));
      }
    }

    // Add Remote Extensions
    for (int box = Constants.MIN_BOX; box <= Constants.MAX_BOX; box++)
    {
      for (int ext = Constants.MIN_REMOTE_EXTENSION; ext <= Constants.MAX_REMOTE_EXTENSION; ext++)
      {
        Object[] args =
        {
            box,
            ext
        };
        items.add(new CallCascadeItem(REXT_KEY.format(args), index++));
        items.add(new CallCascadeItem(RVM_KEY.format(args), index++));
      }
    }

    // Add General VMs
    for (int box = Constants.MIN_BOX; box <= Constants.MAX_BOX; box++)
    {
      for (int ix = Constants.MIN_GENERAL_VOICEMAIL; ix <= Constants.MAX_GENERAL_VOICEMAIL; ix++)
      {
        Object[] args =
        {
            box,
            ix
        };
        items.add(new CallCascadeItem(GVM_KEY.format(args), index++));
      }
    }
    // Add Ring Groups
    for (int ix = Constants.MIN_RING_GROUP; ix <= Constants.MAX_RING_GROUP; ix++)
    {
      Object[] args =
      {
        ix
      };
      items.add(new CallCascadeItem(RG_KEY.format(args), index++));
      items.add(new CallCascadeItem(QRG_KEY.format(args), index++));
    }

    // Add Auto Attendants
    for (int ix = Constants.MIN_AUTO_ATTENDANT; ix <= Constants.MAX_AUTO_ATTENDANT; ix++)
    {
      Object[] args =
        {
          ix
        };
      items.add(new CallCascadeItem(AA_KEY.format(args), index++));
    }

    // Add VOIP Locations
    for (int ix = Constants.MIN_VOIP_LOCATION; ix <= Constants.MAX_VOIP_LOCATION; ix++)
    {
      Object[] args =
        {
          ix + 249
        };
      final CallCascadeItem item = new CallCascadeItem(VOIP_KEY.format(args), index++);
      // VOIP locations start active, and resetActive turns them off.
      item.setActive(true);
      items.add(item);
    }

    // Add (those) CallActions that don't have target
    for (final CallAction action : CallAction.values())
    {
      // This condition must match the one in resetActive, or findItemForKey there would return
      // null for an action name.
      if (!action.hasTarget() && !CallAction.ALTVM.equals(action)&& ! CallAction.QUEUE_EXT.equals(action)&& ! CallAction.QUEUE_RG.equals(action))
      {
        final CallCascadeItem item = new CallCascadeItem(action.name(), index++);
        item.setActive(true);
        items.add(item);
      }
    }
  }

  public void addActivationListener(final ActivationListener l)
  {
    activationListeners.add(new WeakReference<ActivationListener>(l));
  }

  public ListCellRenderer getResourceRenderer()
  {
    return new ResourceRenderer();
  }

  public CallCascadeItem findItemForKey(final String key)
  {
    // A key with no item gives -1, and this method returns null.
    final int index = CallCascadeItem.getIndex(key);
    if (index == -1) {
      return null;
    }
    return items.get(index);
  }

  public CallCascadeItem findQueueExtForExtKey(final String extKey)
  {
    try
    {
      final Object[] values = LEXT_KEY.parse(extKey);
      final String qKey = QEXT_KEY.format(values);
      return findItemForKey(qKey);
    }
    catch (final ParseException exception)
    {
      // A key that does not match the local extension pattern falls back to the item for key
      // "NOTHING".
      return findItemForKey("NOTHING");
    }
  }

  public CallCascadeItem findExtForQueueExtKey(final String qextKey)
  {
    try
    {
      final Object[] values = QEXT_KEY.parse(qextKey);
      final String qKey = LEXT_KEY.format(values);
      return findItemForKey(qKey);
    }
    catch (final ParseException exception)
    {
      return findItemForKey("NOTHING");
    }
  }

  public CallCascadeItem findQueueRgForRgKey(final String rgKey)
  {
    try
    {
      final Object[] values = RG_KEY.parse(rgKey);
      final String qKey = QRG_KEY.format(values);
      return findItemForKey(qKey);
    }
    catch (final ParseException exception)
    {
      return findItemForKey("NOTHING");
    }
  }

  public boolean isRingGroupContext(final String key) {
    try
    {
      // parse() matches from the start of the key, so "QUEUE-RG_POS3" fails here and counts as not
      // a ring group.
      RG_KEY.parse(key);
      return true;
    }
    catch (final ParseException exception)
    {
      return false;
    }

  }

  public List<CallCascadeItem> getAllCallCascadeItems()
  {
    // Returns the internal list itself, so any change a caller makes also changes the manager.
    return items;
  }

  public CallAction getCallAction(final String key)
  {
    // Overrides set through setVMAction apply only to keys containing "VM"; other keys are parsed
    // by CallActionFactory.
    if (key.contains("VM") && vmActions.containsKey(key))
    {
      return vmActions.get(key);
    }
    return CallActionFactory.parse(key);
  }

  public void setVMAction(final String key, final CallAction action)
  {
    // Only ANN and VM pass; any other action, and any key without "VM", throws
    // IllegalArgumentException before the map changes.
    if ((!CallAction.ANN.equals(action)) && (!CallAction.VM.equals(action)))
    {
      throw new IllegalArgumentException(action + " is not a voicemail action");
    }

    if (!key.contains("VM"))
    {
      throw new IllegalArgumentException(key + " is not a voicemail key");
    }
    vmActions.put(key, action);
  }

  public void resetActive()
  {
    for (final CallCascadeItem item : this.getAllCallCascadeItems())
    {
      item.setActive(false);
    }
    // After every flag is cleared, the items named after target-less actions are switched back on.
    for (final CallAction action : CallAction.values())
    {
      if (!action.hasTarget() && !CallAction.ALTVM.equals(action) &&! CallAction.QUEUE_EXT.equals(action)&& ! CallAction.QUEUE_RG.equals(action))
      {
        final CallCascadeItem item = findItemForKey(action.name());
        item.setActive(true);
      }
    }
  }

  /**
   * An unknown key changes no item, but listeners are still notified with the key and the flag.
   */
  public void setActive(final String key, final boolean active)
  {
    CallCascadeItem item = findItemForKey(key);
    if (item != null)
    {
      item.setActive(active);
    }

    try
    {
      // A local extension key also sets its queue-extension item, and a ring group key sets its
      // queue ring-group item; keys that match neither pattern skip this step.
      final Object[] values = LEXT_KEY.parse(key);
      final String qKey = QEXT_KEY.format(values);
      item = findItemForKey(qKey);
      if (item != null)
      { item.setActive(active); }
    }
    catch (final Exception exception) { /* not a local extension key */ }
    try
    {
      final Object[] values = RG_KEY.parse(key);
      final String qKey = QRG_KEY.format(values);
      item = findItemForKey(qKey);
      if (item != null)
      { item.setActive(active); }
    }
    catch (final Exception exception) { /* not a ring group key */ }

    final Iterator<WeakReference<ActivationListener>> iter = activationListeners.iterator();
    while (iter.hasNext()) {
      final WeakReference<ActivationListener> wref = iter.next();
      // Listeners that have been garbage collected are removed from the list while it is being
      // walked.
      if (null == wref.get()) {
         iter.remove();
         continue;
      }
      wref.get().activate(key,active);
    }
  }

  public void setDisplayValue(final String key, final String value) {
    displayValues.put(key, value);
  }

  public String getDisplayValue(final String key) {
    // Returns null for a key whose display value was never set.
    return displayValues.get(key);
  }
}
