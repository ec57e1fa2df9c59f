// Stand-in for Spring Rich Client: DefaultValidationResultsModel, the validation messages of a form model; tells
// validation listeners (all, or those of one property) when they change; the messages of child models count among
// its own (but those of one property are its own only), and its listeners of all are told when the children's change.
package org.springframework.binding.validation.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.binding.validation.ValidationListener;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.ValidationResults;
import org.springframework.binding.validation.ValidationResultsModel;
import org.springframework.binding.value.support.AbstractPropertyChangePublisher;
import org.springframework.richclient.core.Severity;
import org.springframework.util.ObjectUtils;

public class DefaultValidationResultsModel extends AbstractPropertyChangePublisher implements ValidationResultsModel {

    private final Set<ValidationMessage> messages = new LinkedHashSet<ValidationMessage>();

    private final List<ValidationListener> listeners = new ArrayList<ValidationListener>();

    private final Map<String, List<ValidationListener>> propertyListeners = new HashMap<String, List<ValidationListener>>();

    private final List<ValidationResultsModel> children = new ArrayList<ValidationResultsModel>();

    private final PropertyChangeListener childStateHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            fireStateChanges();
        }
    };

    private final ValidationListener childResultsHandler = new ValidationListener() {
        public void validationResultsChanged(ValidationResults results) {
            fireChanged(Collections.<String>emptySet());
        }
    };

    private boolean oldErrors;

    private boolean oldWarnings;

    private boolean oldInfo;

    public void addMessage(ValidationMessage message) {
        if (message != null && messages.add(message)) {
            fireChanged(Collections.singleton(message.getProperty()));
        }
    }

    public void removeMessage(ValidationMessage message) {
        if (message != null && messages.remove(message)) {
            fireChanged(Collections.singleton(message.getProperty()));
        }
    }

    /** The messages become those of the results. */
    public void updateMessages(ValidationResults results) {
        Set<ValidationMessage> newMessages = new LinkedHashSet<ValidationMessage>(results.getMessages());
        Set<String> changed = new LinkedHashSet<String>();
        for (ValidationMessage m : messages) {
            if (!newMessages.contains(m)) {
                changed.add(m.getProperty());
            }
        }
        for (ValidationMessage m : newMessages) {
            if (!messages.contains(m)) {
                changed.add(m.getProperty());
            }
        }
        if (!changed.isEmpty()) {
            messages.clear();
            messages.addAll(newMessages);
            fireChanged(changed);
        }
    }

    public void clearAllValidationResults() {
        if (!messages.isEmpty()) {
            Set<String> changed = new LinkedHashSet<String>();
            for (ValidationMessage m : messages) {
                changed.add(m.getProperty());
            }
            messages.clear();
            fireChanged(changed);
        }
    }

    /** The child's messages count among this model's, but for those of one property. */
    public void add(ValidationResultsModel child) {
        if (!children.contains(child)) {
            children.add(child);
            child.addPropertyChangeListener(childStateHandler);
            child.addValidationListener(childResultsHandler);
            fireChanged(Collections.<String>emptySet());
        }
    }

    public void remove(ValidationResultsModel child) {
        if (children.remove(child)) {
            child.removePropertyChangeListener(childStateHandler);
            child.removeValidationListener(childResultsHandler);
            fireChanged(Collections.<String>emptySet());
        }
    }

    public boolean getHasErrors() {
        if (hasOwn(Severity.ERROR)) {
            return true;
        }
        for (ValidationResultsModel child : children) {
            if (child.getHasErrors()) {
                return true;
            }
        }
        return false;
    }

    public boolean getHasWarnings() {
        if (hasOwn(Severity.WARNING)) {
            return true;
        }
        for (ValidationResultsModel child : children) {
            if (child.getHasWarnings()) {
                return true;
            }
        }
        return false;
    }

    public boolean getHasInfo() {
        if (hasOwn(Severity.INFO)) {
            return true;
        }
        for (ValidationResultsModel child : children) {
            if (child.getHasInfo()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasOwn(Severity severity) {
        for (ValidationMessage m : messages) {
            if (m.getSeverity() == severity) {
                return true;
            }
        }
        return false;
    }

    public int getMessageCount() {
        return getMessages().size();
    }

    public int getMessageCount(Severity severity) {
        return getMessages(severity).size();
    }

    public int getMessageCount(String propertyName) {
        return getMessages(propertyName).size();
    }

    public Set<ValidationMessage> getMessages() {
        Set<ValidationMessage> all = new LinkedHashSet<ValidationMessage>(messages);
        for (ValidationResultsModel child : children) {
            all.addAll(child.getMessages());
        }
        return Collections.unmodifiableSet(all);
    }

    public Set<ValidationMessage> getMessages(Severity severity) {
        Set<ValidationMessage> result = new LinkedHashSet<ValidationMessage>();
        for (ValidationMessage m : getMessages()) {
            if (m.getSeverity() == severity) {
                result.add(m);
            }
        }
        return result;
    }

    public Set<ValidationMessage> getMessages(String propertyName) {
        Set<ValidationMessage> result = new LinkedHashSet<ValidationMessage>();
        for (ValidationMessage m : messages) {
            if (ObjectUtils.nullSafeEquals(m.getProperty(), propertyName)) {
                result.add(m);
            }
        }
        return result;
    }

    public void addValidationListener(ValidationListener listener) {
        listeners.add(listener);
    }

    public void removeValidationListener(ValidationListener listener) {
        listeners.remove(listener);
    }

    public void addValidationListener(String propertyName, ValidationListener listener) {
        List<ValidationListener> list = propertyListeners.get(propertyName);
        if (list == null) {
            list = new ArrayList<ValidationListener>();
            propertyListeners.put(propertyName, list);
        }
        list.add(listener);
    }

    public void removeValidationListener(String propertyName, ValidationListener listener) {
        List<ValidationListener> list = propertyListeners.get(propertyName);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void fireChanged(Set<String> changedProperties) {
        for (ValidationListener listener : new ArrayList<ValidationListener>(listeners)) {
            listener.validationResultsChanged(this);
        }
        for (String property : changedProperties) {
            List<ValidationListener> list = propertyListeners.get(property);
            if (list != null) {
                for (ValidationListener listener : new ArrayList<ValidationListener>(list)) {
                    listener.validationResultsChanged(this);
                }
            }
        }
        fireStateChanges();
    }

    private void fireStateChanges() {
        boolean errors = getHasErrors();
        boolean warnings = getHasWarnings();
        boolean info = getHasInfo();
        boolean wereErrors = oldErrors;
        boolean wereWarnings = oldWarnings;
        boolean wasInfo = oldInfo;
        oldErrors = errors;
        oldWarnings = warnings;
        oldInfo = info;
        firePropertyChange(HAS_ERRORS_PROPERTY, wereErrors, errors);
        firePropertyChange(HAS_WARNINGS_PROPERTY, wereWarnings, warnings);
        firePropertyChange(HAS_INFO_PROPERTY, wasInfo, info);
    }

    public String toString() {
        return "DefaultValidationResultsModel" + messages;
    }
}
