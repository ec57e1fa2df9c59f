// Stand-in for Spring Rich Client: AbstractFormModel, a form model over a form object (held in a value model): the
// properties come from a property access strategy and are exposed as value models (buffered until commit when the
// form model is buffered), with dirty tracking, enabled and read-only state, child form models and commit listeners.
package org.springframework.binding.form.support;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.BeanUtils;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.PropertyMetadataAccessStrategy;
import org.springframework.binding.convert.Converter;
import org.springframework.binding.form.CommitListener;
import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FieldFaceSource;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractPropertyChangePublisher;
import org.springframework.binding.value.support.AbstractValueModel;
import org.springframework.binding.value.support.AbstractValueModelWrapper;
import org.springframework.binding.value.support.BufferedValueModel;
import org.springframework.binding.value.support.DirtyTrackingValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.application.ApplicationServicesLocator;

public abstract class AbstractFormModel extends AbstractPropertyChangePublisher
        implements HierarchicalFormModel, ConfigurableFormModel {

    private String id;

    private final PropertyAccessStrategy propertyAccessStrategy;

    private final ValueModel formObjectHolder;

    private final boolean buffered;

    private final Map<String, ValueModel> valueModels = new LinkedHashMap<String, ValueModel>();

    private final Map<String, FieldMetadata> fieldMetadata = new LinkedHashMap<String, FieldMetadata>();

    private final Map<String, BufferedValueModel> bufferedValueModels = new LinkedHashMap<String, BufferedValueModel>();

    private final Map<String, DirtyTrackingValueModel> dirtyValueModels = new LinkedHashMap<String, DirtyTrackingValueModel>();

    private final Map<String, Converter[]> propertyConverters = new HashMap<String, Converter[]>();

    private final Map<String, ValueModel> convertedValueModels = new HashMap<String, ValueModel>();

    private final List<HierarchicalFormModel> children = new ArrayList<HierarchicalFormModel>();

    private final List<CommitListener> commitListeners = new ArrayList<CommitListener>();

    private HierarchicalFormModel parent;

    private FieldFaceSource fieldFaceSource;

    private boolean enabled = true;

    private boolean readOnly;

    private boolean oldDirty;

    private boolean oldEnabled = true;

    private boolean oldReadOnly;

    private boolean oldCommittable = true;

    private boolean switchingFormObject;

    private final PropertyChangeListener dirtyChangeHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            dirtyUpdated();
        }
    };

    private final PropertyChangeListener parentStateHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            stateUpdated();
        }
    };

    private final PropertyChangeListener childCommittableHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            committableUpdated();
        }
    };

    protected AbstractFormModel() {
        this(new ValueHolder(), true);
    }

    protected AbstractFormModel(Object formObject) {
        this(formObject, true);
    }

    protected AbstractFormModel(Object formObject, boolean buffered) {
        this(new ValueHolder(formObject), buffered);
    }

    protected AbstractFormModel(ValueModel formObjectHolder, boolean buffered) {
        // this listener runs before those of the property value models: it holds back their events until the
        // form object change is done (see formObjectChanged and switchFormObject)
        formObjectHolder.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                deliverValueChangeEvents(false);
            }
        });
        this.propertyAccessStrategy = new BeanPropertyAccessStrategy(formObjectHolder);
        this.formObjectHolder = formObjectHolder;
        this.buffered = buffered;
        listenToFormObjectHolder();
    }

    protected AbstractFormModel(PropertyAccessStrategy propertyAccessStrategy, boolean buffered) {
        this.propertyAccessStrategy = propertyAccessStrategy;
        this.formObjectHolder = propertyAccessStrategy.getDomainObjectHolder();
        this.buffered = buffered;
        listenToFormObjectHolder();
    }

    private void listenToFormObjectHolder() {
        formObjectHolder.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                formObjectChanged();
            }
        });
    }

    /** A new form object: the buffered values are dropped and its values are the clean ones. */
    protected void formObjectChanged() {
        for (BufferedValueModel model : bufferedValueModels.values()) {
            model.revert();
        }
        for (DirtyTrackingValueModel model : new ArrayList<DirtyTrackingValueModel>(dirtyValueModels.values())) {
            model.clearDirty();
        }
        if (!switchingFormObject) {
            deliverValueChangeEvents(true);
        }
        dirtyUpdated();
    }

    /** Holds back or lets go the change events of the property value models. */
    private void deliverValueChangeEvents(boolean deliver) {
        // a listener of a held back event may add a value model (a rule reading another property)
        for (DirtyTrackingValueModel model : new ArrayList<DirtyTrackingValueModel>(dirtyValueModels.values())) {
            if (model instanceof FormModelMediatingValueModel) {
                ((FormModelMediatingValueModel) model).setDeliverValueChangeEvents(deliver);
            }
        }
    }

    /** Sets the form object; the held back events go once all of the holder's listeners have run. */
    private void switchFormObject(Object formObject) {
        Object oldFormObject = getFormObject();
        switchingFormObject = true;
        try {
            formObjectHolder.setValue(formObject);
            // the holder tells no switch to another object that equals the old one (a wrapper may equal what it wraps)
            if (oldFormObject != formObject && oldFormObject != null && oldFormObject.equals(formObject)
                    && formObjectHolder instanceof AbstractValueModel) {
                PropertyChangeEvent event = new PropertyChangeEvent(formObjectHolder, ValueModel.VALUE_PROPERTY,
                        oldFormObject, formObject);
                for (PropertyChangeListener listener : ((AbstractValueModel) formObjectHolder)
                        .getPropertyChangeListeners(ValueModel.VALUE_PROPERTY)) {
                    listener.propertyChange(event);
                }
            }
        } finally {
            switchingFormObject = false;
            deliverValueChangeEvents(true);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isBuffered() {
        return buffered;
    }

    public PropertyAccessStrategy getPropertyAccessStrategy() {
        return propertyAccessStrategy;
    }

    public Object getFormObject() {
        return formObjectHolder.getValue();
    }

    /**
     * A null form object is replaced by a fresh object of the current one's class (if it can be made so), and the
     * form is disabled.
     */
    public void setFormObject(Object formObject) {
        Object current = getFormObject();
        if (formObject == null && current != null) {
            Object fresh = null;
            try {
                fresh = BeanUtils.instantiateClass(current.getClass());
            } catch (BeanInstantiationException e) {
                // no object to show: the form shows nothing
            }
            switchFormObject(fresh);
            setEnabled(false);
        } else {
            switchFormObject(formObject);
            if (formObject != null) {
                setEnabled(true);
            }
        }
    }

    public ValueModel getFormObjectHolder() {
        return formObjectHolder;
    }

    public ValueModel getValueModel(String propertyPath) {
        ValueModel valueModel = valueModels.get(propertyPath);
        if (valueModel == null) {
            valueModel = createValueModel(propertyPath);
        }
        return valueModel;
    }

    private ValueModel createValueModel(String propertyPath) {
        ValueModel valueModel = propertyAccessStrategy.getPropertyValueModel(propertyPath);
        if (buffered) {
            BufferedValueModel bufferedModel = new BufferedValueModel(valueModel);
            bufferedValueModels.put(propertyPath, bufferedModel);
            valueModel = bufferedModel;
        }
        FormModelMediatingValueModel mediatingModel = new FormModelMediatingValueModel(valueModel);
        PropertyMetadataAccessStrategy metadata = propertyAccessStrategy.getMetadataAccessStrategy();
        boolean forceReadOnly = getFormObject() != null && !metadata.isWriteable(propertyPath);
        FieldMetadata fieldMetadata = new DefaultFieldMetadata(this, mediatingModel, metadata.getPropertyType(propertyPath),
                forceReadOnly, null);
        return add(propertyPath, mediatingModel, fieldMetadata);
    }

    public void registerPropertyConverter(String propertyName, Converter toConverter, Converter fromConverter) {
        propertyConverters.put(propertyName, new Converter[] { toConverter, fromConverter });
    }

    public ValueModel getValueModel(String propertyPath, Class targetClass) {
        final Converter[] converters = propertyConverters.get(propertyPath);
        if (converters == null || targetClass == null) {
            return getValueModel(propertyPath);
        }
        String key = propertyPath + "@" + targetClass.getName();
        ValueModel converted = convertedValueModels.get(key);
        if (converted == null) {
            final Class propertyType = getFieldMetadata(propertyPath).getPropertyType();
            converted = new TypeConverter(getValueModel(propertyPath), targetClass, propertyType, converters[0],
                    converters[1]);
            convertedValueModels.put(key, converted);
        }
        return converted;
    }

    public boolean hasValueModel(String propertyPath) {
        return valueModels.containsKey(propertyPath);
    }

    public ValueModel add(String propertyName, ValueModel valueModel) {
        FormModelMediatingValueModel mediatingModel = new FormModelMediatingValueModel(valueModel);
        Object value = valueModel.getValue();
        FieldMetadata metadata = new DefaultFieldMetadata(this, mediatingModel, value != null ? value.getClass() : Object.class,
                false, null);
        return add(propertyName, mediatingModel, metadata);
    }

    public ValueModel add(String propertyName, final ValueModel valueModel, FieldMetadata metadata) {
        valueModels.put(propertyName, valueModel);
        fieldMetadata.put(propertyName, metadata);
        if (valueModel instanceof DirtyTrackingValueModel) {
            dirtyValueModels.put(propertyName, (DirtyTrackingValueModel) valueModel);
        } else if (metadata instanceof DefaultFieldMetadata) {
            dirtyValueModels.put(propertyName, ((DefaultFieldMetadata) metadata).getDirtyTrackingValueModel());
        }
        metadata.addPropertyChangeListener(FieldMetadata.DIRTY_PROPERTY, dirtyChangeHandler);
        final String field = propertyName;
        valueModel.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fieldValueChanged(field);
            }
        });
        dirtyUpdated();
        // a new field is validated with the value it starts with
        fieldValueChanged(field);
        return valueModel;
    }

    /** Called after the value of a field changed, and when a field is added. */
    protected void fieldValueChanged(String propertyName) {
    }

    public FieldMetadata getFieldMetadata(String propertyPath) {
        FieldMetadata metadata = fieldMetadata.get(propertyPath);
        if (metadata == null) {
            getValueModel(propertyPath);
            metadata = fieldMetadata.get(propertyPath);
        }
        return metadata;
    }

    public Set<String> getFieldNames() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(valueModels.keySet()));
    }

    public void setFieldFaceSource(FieldFaceSource fieldFaceSource) {
        this.fieldFaceSource = fieldFaceSource;
    }

    public FieldFaceSource getFieldFaceSource() {
        if (fieldFaceSource == null) {
            fieldFaceSource = ApplicationServicesLocator.services().getService(FieldFaceSource.class);
        }
        return fieldFaceSource;
    }

    public FieldFace getFieldFace(String propertyPath) {
        return getFieldFaceSource().getFieldFace(propertyPath, this);
    }

    // -- hierarchy

    public HierarchicalFormModel getParent() {
        return parent;
    }

    public void setParent(HierarchicalFormModel parent) {
        HierarchicalFormModel old = this.parent;
        if (old != null) {
            old.removePropertyChangeListener(ENABLED_PROPERTY, parentStateHandler);
            old.removePropertyChangeListener(READONLY_PROPERTY, parentStateHandler);
        }
        this.parent = parent;
        if (parent != null) {
            parent.addPropertyChangeListener(ENABLED_PROPERTY, parentStateHandler);
            parent.addPropertyChangeListener(READONLY_PROPERTY, parentStateHandler);
        }
        firePropertyChange(PARENT_PROPERTY, old, parent);
        stateUpdated();
    }

    public FormModel[] getChildren() {
        return children.toArray(new FormModel[children.size()]);
    }

    public void addChild(HierarchicalFormModel child) {
        if (child.getParent() == this) {
            return;
        }
        if (child.getParent() != null) {
            child.getParent().removeChild(child);
        }
        children.add(child);
        child.setParent(this);
        child.addPropertyChangeListener(DIRTY_PROPERTY, dirtyChangeHandler);
        child.addPropertyChangeListener(COMMITTABLE_PROPERTY, childCommittableHandler);
        childAdded(child);
        dirtyUpdated();
        committableUpdated();
    }

    public void removeChild(HierarchicalFormModel child) {
        if (children.remove(child)) {
            child.removePropertyChangeListener(DIRTY_PROPERTY, dirtyChangeHandler);
            child.removePropertyChangeListener(COMMITTABLE_PROPERTY, childCommittableHandler);
            child.setParent(null);
            childRemoved(child);
            dirtyUpdated();
            committableUpdated();
        }
    }

    protected void childAdded(HierarchicalFormModel child) {
    }

    protected void childRemoved(HierarchicalFormModel child) {
    }

    // -- state

    public boolean isDirty() {
        for (FieldMetadata metadata : fieldMetadata.values()) {
            if (metadata.isDirty()) {
                return true;
            }
        }
        for (HierarchicalFormModel child : children) {
            if (child.isDirty()) {
                return true;
            }
        }
        return false;
    }

    protected void dirtyUpdated() {
        boolean dirty = isDirty();
        boolean wasDirty = oldDirty;
        oldDirty = dirty;
        firePropertyChange(DIRTY_PROPERTY, wasDirty, dirty);
    }

    public boolean isEnabled() {
        return enabled && (parent == null || parent.isEnabled());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        stateUpdated();
    }

    public boolean isReadOnly() {
        return readOnly || (parent != null && parent.isReadOnly());
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        stateUpdated();
    }

    private void stateUpdated() {
        boolean nowEnabled = isEnabled();
        boolean nowReadOnly = isReadOnly();
        boolean wasEnabled = oldEnabled;
        boolean wasReadOnly = oldReadOnly;
        oldEnabled = nowEnabled;
        oldReadOnly = nowReadOnly;
        firePropertyChange(ENABLED_PROPERTY, wasEnabled, nowEnabled);
        firePropertyChange(READONLY_PROPERTY, wasReadOnly, nowReadOnly);
    }

    public boolean isCommittable() {
        for (HierarchicalFormModel child : children) {
            if (!child.isCommittable()) {
                return false;
            }
        }
        return true;
    }

    protected void committableUpdated() {
        boolean committable = isCommittable();
        boolean wasCommittable = oldCommittable;
        oldCommittable = committable;
        firePropertyChange(COMMITTABLE_PROPERTY, wasCommittable, committable);
    }

    // -- commit and revert

    public void addCommitListener(CommitListener listener) {
        commitListeners.add(listener);
    }

    public void removeCommitListener(CommitListener listener) {
        commitListeners.remove(listener);
    }

    /**
     * Commits the children, then writes the buffered values into the form object; the values become the clean
     * ones. Commit listeners are told before and after. Refused (IllegalStateException) while not committable.
     */
    public void commit() {
        for (CommitListener listener : new ArrayList<CommitListener>(commitListeners)) {
            listener.preCommit(this);
        }
        if (!isCommittable()) {
            throw new IllegalStateException("Form model '" + getId() + "' is not committable");
        }
        for (HierarchicalFormModel child : new ArrayList<HierarchicalFormModel>(children)) {
            child.commit();
        }
        for (BufferedValueModel model : bufferedValueModels.values()) {
            model.commit();
        }
        for (DirtyTrackingValueModel model : dirtyValueModels.values()) {
            model.clearDirty();
        }
        dirtyUpdated();
        for (CommitListener listener : new ArrayList<CommitListener>(commitListeners)) {
            listener.postCommit(this);
        }
    }

    /** Drops the buffered values and puts the clean values back, in this form model and its children. */
    public void revert() {
        for (HierarchicalFormModel child : new ArrayList<HierarchicalFormModel>(children)) {
            child.revert();
        }
        for (BufferedValueModel model : bufferedValueModels.values()) {
            model.revert();
        }
        for (DirtyTrackingValueModel model : dirtyValueModels.values()) {
            if (model.isDirty()) {
                model.revertToOriginal();
            }
        }
        dirtyUpdated();
    }

    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", formObject=" + getFormObject() + "]";
    }

    /** A property's value model seen through converters: values of the target class one way, of the property's type back. */
    private static final class TypeConverter extends AbstractValueModelWrapper {

        private final Class targetClass;

        private final Class propertyType;

        private final Converter toConverter;

        private final Converter fromConverter;

        TypeConverter(ValueModel wrapped, Class targetClass, Class propertyType, Converter toConverter,
                Converter fromConverter) {
            super(wrapped);
            this.targetClass = targetClass;
            this.propertyType = propertyType;
            this.toConverter = toConverter;
            this.fromConverter = fromConverter;
        }

        public Object getValue() {
            Object value = super.getValue();
            return value == null ? null : toConverter.convert(value, targetClass, null);
        }

        public void setValue(Object value) {
            super.setValue(value == null || propertyType == null ? value : fromConverter.convert(value, propertyType, null));
        }

        public void setValueSilently(Object value, PropertyChangeListener listenerToSkip) {
            super.setValueSilently(
                    value == null || propertyType == null ? value : fromConverter.convert(value, propertyType, null),
                    listenerToSkip);
        }
    }
}
