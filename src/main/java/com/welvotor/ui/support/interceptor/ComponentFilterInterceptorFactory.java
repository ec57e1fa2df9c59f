/*
 * Applies component filters to form components as the form builder creates them. The factory picks
 * one of two interceptors for each form model. If the form object provides its own map of filters,
 * the filter is looked up by property name in that map and applied to the unwrapped inner
 * component. Otherwise a filter is read from the field's metadata under COMPONENT_FILTER_PROPERTY
 * and applied to the component as passed in.
 */
package com.welvotor.ui.support.interceptor;

import com.welvotor.ui.component.filter.ComponentFilter;
import com.welvotor.ui.component.filter.ComponentFilterProvider;

import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;
import org.springframework.richclient.form.builder.support.ValidationInterceptor;

/**
 * A form component interceptor factory that works with a {@link ComponentFilter}.
 */
public class ComponentFilterInterceptorFactory implements FormComponentInterceptorFactory {
    /**
     * Key under which a field's user metadata may carry its ComponentFilter.
     */
    public static final String COMPONENT_FILTER_PROPERTY = "COMPONENT_FILTER_PROPERTY";
    
    /**
     * @see org.springframework.richclient.form.builder.FormComponentInterceptorFactory#getInterceptor(org.springframework.binding.form.FormModel)
     */
    public FormComponentInterceptor getInterceptor(FormModel formModel) {
        if (formModel.getFormObject() instanceof ComponentFilterProvider)
            return new OldComponentFilterInterceptor(formModel);
        
        return new ComponentFilterInterceptor(formModel);
    }
    
    /**
     * The interceptor that is called for every component being created on the form.
     */
    public class ComponentFilterInterceptor extends ValidationInterceptor {
        
        /**
         * Default Constructor.
         * @param formModel The underlying form model.
         */
        public ComponentFilterInterceptor(FormModel formModel) {
            super(formModel);
        }
        
        /**
         * {@inheritDoc}
         */
        public void processComponent(String propertyName, JComponent component) {
            FieldMetadata metadata = getFormModel().getFieldMetadata(propertyName);
            Object obj = metadata.getUserMetadata(COMPONENT_FILTER_PROPERTY);
            // Fields without this metadata entry are left untouched.
            if(obj != null) {
                // Whatever is stored under the key must be a ComponentFilter, or this cast fails.
                ComponentFilter filter = (ComponentFilter)obj;
                filter.applyFilter(component);
            }
        }
    }
    
    /**
     * The interceptor that is called for every component being created on the form.
     */
    @SuppressWarnings("unused")
    public class OldComponentFilterInterceptor extends ValidationInterceptor {
        private Map<String, ComponentFilter> filters;
        
        /**
         * Default Constructor.
         * @param formModel The underlying form model.
         */
        public OldComponentFilterInterceptor(FormModel formModel) {
            super(formModel);
            
            ComponentFilterProvider formObject = (ComponentFilterProvider) formModel.getFormObject();
            // The map is read once here, so a map replaced on the form object later is not seen.
            filters = formObject.getComponentFilters();
        }
        
        /**
         * {@inheritDoc}
         */
        public void processComponent(String propertyName, JComponent component) {
            // Unlike ComponentFilterInterceptor, this variant filters the inner component rather
            // than the wrapper.
            JComponent innerComponent = getInnerComponent(component);
            
            if (filters.containsKey(propertyName))
                filters.get(propertyName).applyFilter(innerComponent);
        }
    }
}
