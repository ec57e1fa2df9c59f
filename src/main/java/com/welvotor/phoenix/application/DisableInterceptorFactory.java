/*
 * Enables or disables form fields according to DisabledRule entries supplied by the form object.
 * For a form model whose form object implements DisableRulesProvider, the factory creates one
 * interceptor and caches it, so repeated requests return the same one. The interceptor registers
 * one listener per checked field and indexes rules by target field. When a checked value changes,
 * or any component is processed, the listener recomputes the enabled state of its targets. If any
 * field's state changed, a validating form model is revalidated.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.model.DisableRulesProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;

public class DisableInterceptorFactory implements FormComponentInterceptorFactory {

	/**
	 * When a field's user metadata under this key is Boolean.TRUE, the field stays disabled
	 * whatever its rules say.
	 */
	public static final String FORCE_DISABLE_PROPERTY = "forceDisabled";

	/**
	 * Weak keys let an entry go once its form model is no longer strongly reachable elsewhere.
	 */
	private Map<Object, DisableInterceptor> interceptorMap = new WeakHashMap<Object, DisableInterceptor>();

	@Override
	public FormComponentInterceptor getInterceptor(FormModel formModel) {
		if(formModel.getFormObject() instanceof DisableRulesProvider) {
			if(interceptorMap.containsKey(formModel))
				return interceptorMap.get(formModel);
			DisableInterceptor interceptor = new DisableInterceptor(formModel);
			interceptorMap.put(formModel, interceptor);
			return interceptor;
		}
		return null;
	}

	/**
	 * Interceptor class, that checks which conditions for each disabled rule, and updates the field accordingly. 
	 */
	public class DisableInterceptor implements FormComponentInterceptor {

		private Log logger = LogFactory.getLog(DisableInterceptor.class);

		private Map<String, DisablePropertyChangeListener> listenerMap = new HashMap<String, DisablePropertyChangeListener>(); 
		private Map<String, ArrayList<DisabledRule>> allRulesMap = new HashMap<String, ArrayList<DisabledRule>>();

		//Stores a weak reference to the formModel, to avoid strong object references, which might otherwise cause memory leaks
		private WeakReference<FormModel> formModelRef; 

		public DisableInterceptor(FormModel formModel) {
			formModelRef = new WeakReference<FormModel>(formModel);
			DisableRulesProvider formObject = (DisableRulesProvider)formModel.getFormObject();

			for (DisabledRule rule : formObject.getDisableRules()) {

				// A check field prefixed with ".." lives on a parent form model, so the listener
				// is registered on the model returned for that rule.
				FormModel fm = rule.getFormModelForField(formModel);
				String checkField = rule.getCheckFieldStripped();
				String targetField = rule.getTargetField();

				logger.debug("Add disable rule property change listener for " + checkField);
				DisablePropertyChangeListener listener = addListener(fm, checkField);

				addRule(listener, targetField, rule);
			}
		}
		
		private DisablePropertyChangeListener addListener(FormModel formModel, String checkField) {
			DisablePropertyChangeListener listener;
			// Listeners are keyed by stripped field name only, so rules on the same name share the
			// first listener and its registration.
			if (listenerMap.containsKey(checkField)) {
				listener = listenerMap.get(checkField);
			} else {
				listener = new DisablePropertyChangeListener();
				listenerMap.put(checkField, listener);
				//Listens for changes of the checked field
				formModel.getValueModel(checkField).addValueChangeListener(listener);
			}
			
			return listener;
		}

		private void addRule(DisablePropertyChangeListener listener, String targetField, DisabledRule rule) {
			if (!allRulesMap.containsKey(targetField)) {
				allRulesMap.put(targetField, new ArrayList<DisabledRule>());
			}
			allRulesMap.get(targetField).add(rule);
			listener.addTargetField(targetField);			
		}

		@Override
		public void processLabel(String propertyName, JComponent label) {
		}

		@Override
		public void processComponent(String fieldName, JComponent component) {
			// Ignores its arguments and re-evaluates every rule, so fields get their states as
			// components are built.
			applyRules();
		}

		private void applyRules() {
			for (PropertyChangeListener listener : listenerMap.values()) {
				// The event argument is not read, so null is passed.
				listener.propertyChange(null);
			}
		}

		private class DisablePropertyChangeListener implements PropertyChangeListener {

			private Set<String> targetFields = new HashSet<String>();

			public void addTargetField(String targetField) {
				targetFields.add(targetField);
			}
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				FormModel formModel = formModelRef.get();
				if(formModel != null) {
					boolean fieldChanged = false;
					for(String targetField : targetFields) {
						boolean disabled = false;
						if(allRulesMap.containsKey(targetField)) {
							FieldMetadata metaData = formModel.getFieldMetadata(targetField);
							if(Boolean.TRUE.equals(metaData.getUserMetadata(FORCE_DISABLE_PROPERTY))) {
								disabled = true;
							} else {
								for (DisabledRule rule : allRulesMap.get(targetField)) {
									// The loop short-circuits, so later rules are not evaluated
									// once one disables the field. For example, with rules
									// "disable when a is x" and "disable when c is null", a = y
									// and c = null, the first gives false and the second true, so
									// the target is disabled.
									disabled = disabled || rule.disable(formModel);
									//rule.disable(formModel) means:
									//
									//	if (value of proprty == value of rule)
									//		disable/return true (field disabled)
									//	else
									//		enable/return false (field enabled)
								}
							}
							// Records whether any target's enabled state differs from its previous
							// value; validation runs only in that case.
							fieldChanged = fieldChanged || (metaData.isEnabled() != !disabled);
							metaData.setEnabled(!disabled);
						}
					}
					if(fieldChanged && formModel instanceof ValidatingFormModel)
						((ValidatingFormModel)formModel).validate();
				}
			}

		}
	}

}
