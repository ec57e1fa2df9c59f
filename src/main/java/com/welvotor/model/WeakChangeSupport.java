/*
 * Keeps property change listeners through weak references, per property name, with listeners for
 * every property under the null key. firePropertyChange serves the named listeners first, then the
 * all-properties ones, and logs and swallows a listener's exception so the rest still run.
 * References cleared by the garbage collector are pruned only when a fire or remove walks their
 * list. Callers must hold their own strong reference to a listener, or it can silently stop
 * receiving events.
 */
package com.welvotor.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.PropertyChangePublisher;

public class WeakChangeSupport implements PropertyChangePublisher {

	private static Log logger = LogFactory.getLog(WeakChangeSupport.class);
	
	/**
	 * Lists keep registration order; a list is created on first add and stays in the map even when
	 * emptied.
	 */
	private final Map<String, List<WeakReference<PropertyChangeListener>>> listeners;
	/**
	 * Source of events built from old and new values; events fired whole keep their own source.
	 */
	private final Object thisObject;
	
	public WeakChangeSupport(Object thisObject) {
		//TODO: Allow overriding forwarding to use another mechanism
		this.thisObject = thisObject;
		listeners = new HashMap<String, List<WeakReference<PropertyChangeListener>>>();
	}
	
	/**
	 * Without an owner, the support names itself as the event source.
	 */
	public WeakChangeSupport() {
		this.thisObject = this;
		listeners = new HashMap<String, List<WeakReference<PropertyChangeListener>>>();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// No duplicate check is made: adding the same listener twice gets it two calls per event.
		WeakReference<PropertyChangeListener> ref = new WeakReference<PropertyChangeListener>(listener);
		List<WeakReference<PropertyChangeListener>> list = listeners.get(null);
		if (list == null) {
			list = new ArrayList<WeakReference<PropertyChangeListener>>();
			listeners.put(null, list);
		}
		list.add(ref);
	}
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		WeakReference<PropertyChangeListener> ref = new WeakReference<PropertyChangeListener>(listener);
		List<WeakReference<PropertyChangeListener>> list = listeners.get(propertyName);
		if (list == null) {
			list = new ArrayList<WeakReference<PropertyChangeListener>>();
			listeners.put(propertyName, list);
		}
		list.add(ref);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Removes every entry equal to the listener, not only the first, and drops cleared
		// references on the way; unknown listeners are ignored.
		List<WeakReference<PropertyChangeListener>> list = listeners.get(null);
		if (list != null) {
			for (Iterator<WeakReference<PropertyChangeListener>> iter = list.iterator(); iter.hasNext();) {
				WeakReference<PropertyChangeListener> ref = iter.next();
				PropertyChangeListener l = ref.get();
				if (l == null) {
					iter.remove();
				} else if (l.equals(listener)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * A listener added without a name is not removed here, only by the one-argument overload.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		List<WeakReference<PropertyChangeListener>> list = listeners.get(propertyName);
		if (list != null) {
			for (Iterator<WeakReference<PropertyChangeListener>> iter = list.iterator(); iter.hasNext();) {
				WeakReference<PropertyChangeListener> ref = iter.next();
				PropertyChangeListener l = ref.get();
				if (l == null) {
					iter.remove();
				} else if (l.equals(listener)) {
					iter.remove();
				}
			}
		}
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		firePropertyChange(createPropertyChangeEvent(propertyName, oldValue, newValue));
	}
	
	public void firePropertyChange(PropertyChangeEvent evt) {
		
		// Send the event to all listeners that are registered for this property name
		
		List<WeakReference<PropertyChangeListener>> propertyList = listeners.get(evt.getPropertyName());
		if (propertyList != null) {
			// Walking a snapshot lets listeners add or remove listeners during delivery, and lets
			// the pruning remove below run, without breaking the loop.
			WeakReference<PropertyChangeListener>[] refs = (WeakReference<PropertyChangeListener>[]) propertyList.toArray(new WeakReference[propertyList.size()]);
			
			for (WeakReference<PropertyChangeListener> ref: refs) {
				PropertyChangeListener l = ref.get();
				if (l == null) {
					propertyList.remove(ref);
				} else {
					try {
						l.propertyChange(evt);
					} catch (Exception e) {
						logger.error("Exception caught firing property change event", e);
					}
				}
			}
		}

		// Send the event to all listeners that are listening for all properties
		
		List<WeakReference<PropertyChangeListener>> allList = listeners.get(null);
		// All-properties listeners get the event second, under the same snapshot and pruning
		// rules.
		if (allList != null) {
			WeakReference<PropertyChangeListener>[] refs = (WeakReference<PropertyChangeListener>[]) allList.toArray(new WeakReference[allList.size()]);
			
			for (WeakReference<PropertyChangeListener> ref: refs) {
				PropertyChangeListener l = ref.get();
				if (l == null) {
					allList.remove(ref);
				} else {
					try {
						l.propertyChange(evt);
					} catch (Exception e) {
						logger.error("Exception caught firing property change event", e);
					}
				}
			}
		}
	}
	
	private PropertyChangeEvent createPropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		//TODO: Should we really be sending a property change event on behalf on this object?
		//      This keeps track of ALL listeners and our object. Simpler to implement in a bean
		return new PropertyChangeEvent(this.thisObject, propertyName, oldValue, newValue);
	}

}
