/*
 * Applies per-property component filters supplied by the form object to the Swing components built
 * for a form. The factory returns an interceptor only when the form object implements
 * ComponentFilterProvider. That interceptor reads the provider's filter map at construction. For
 * each component it processes, it applies the filter registered under the property name to the
 * inner component.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;

import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;
import org.springframework.richclient.form.builder.support.ValidationInterceptor;

public class ComponentFilterInterceptorFactory implements
		FormComponentInterceptorFactory {

	@Override
	public FormComponentInterceptor getInterceptor(FormModel formModel) {
		if(formModel.getFormObject() instanceof ComponentFilterProvider) {
			return new ComponentFilterInterceptor(formModel);
		}
		// Returning null means this form gets no filter interceptor.
		return null;
	}

	/**
	 * Interceptor class, that checks which filters should be added to the components.
	 */
	public class ComponentFilterInterceptor extends ValidationInterceptor {

		private Map<String, ComponentFilter> filters;

		public ComponentFilterInterceptor(FormModel formModel) {
			super(formModel);
			ComponentFilterProvider formObject = (ComponentFilterProvider)formModel.getFormObject();
			filters = formObject.getComponentFilters();
		}

		@Override
		public void processComponent(String propertyName, JComponent component) {
			JComponent ic = this.getInnerComponent(component);
			// Properties without an entry in the map are left untouched.
			if(filters.containsKey(propertyName)) {
				filters.get(propertyName).applyFilter(ic);
			}
		}


	}
}
