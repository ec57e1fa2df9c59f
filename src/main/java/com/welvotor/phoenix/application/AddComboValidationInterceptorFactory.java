/*
 * Flags a combo box whose selected item is not one of its list entries as a form validation error.
 * The factory gives each validating form model an interceptor that creates a constraint object for
 * each combo box it processes, or for both combos inside a CallCascadeCombo. The constraint is not
 * stored anywhere else; it stays reachable through the listeners it registers. It listens to the
 * form model's validating property, the property's validation results, the combo's list model and
 * its enabled property. Each of these events reruns the check, which adds or removes one error
 * message in the form model's results.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.constraints.AbstractPhoenixConstraint;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationListener;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.ValidationResults;
import org.springframework.binding.validation.support.DefaultValidationMessage;
import org.springframework.binding.validation.support.DefaultValidationResultsModel;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.core.Severity;
import org.springframework.richclient.form.builder.FormComponentInterceptor;
import org.springframework.richclient.form.builder.FormComponentInterceptorFactory;
import org.springframework.richclient.form.builder.support.AbstractFormComponentInterceptor;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;

public class AddComboValidationInterceptorFactory implements FormComponentInterceptorFactory {

	@Override
	public FormComponentInterceptor getInterceptor(FormModel formModel) {
		// The cast means this factory must only be given ValidatingFormModel instances; any other
		// FormModel fails here.
		return new AddComboValidationInterceptor((ValidatingFormModel)formModel);
	}
	/**
	* Hooks Swing ComboBox into validation.
	*/
	private class AddComboValidationInterceptor extends AbstractFormComponentInterceptor {

		/**
		 * Held weakly so the interceptor does not keep the form model reachable on its own.
		 */
		private WeakReference<ValidatingFormModel> formModelRef;


		public AddComboValidationInterceptor(ValidatingFormModel formModel) {
			formModelRef = new WeakReference<ValidatingFormModel>(formModel);
		}

		@Override
		public void processComponent(String propertyName, JComponent component) {

			// Works on the component returned by getInnerComponent rather than the component
			// passed in.
			JComponent ic = this.getInnerComponent(component);

			if (ic instanceof JComboBox) {
				addValidationForCombo(propertyName, (JComboBox)ic);
			}
			// Both combos of a CallCascadeCombo are checked against the same property name.
			if (ic instanceof CallCascadeCombo) {
				CallCascadeCombo ccombo = (CallCascadeCombo)ic;
				addValidationForCombo(propertyName, ccombo.getActionCombo());
				addValidationForCombo(propertyName, ccombo.getResourceCombo());
			}
		}

		private void addValidationForCombo(String propertyName, JComboBox component) {
			new ComboBoxValueExistsConstraint(formModelRef.get(), propertyName, component);
		}
	}

	/**
	* Hooks a validatable field into the Validation Framework.
	*/
	private static class ComboBoxValueExistsConstraint extends AbstractPhoenixConstraint implements
	ListDataListener, ItemListener, ValidationListener, PropertyChangeListener, ObjectNameResolver {

		private MessageTranslator messageTranslator;

		private WeakReference<ValidatingFormModel> formModelRef;

		/**
		 * message is the error currently posted for this combo, or null when none is posted; it is
		 * reused across runs.
		 */
		private final JComboBox component;		private ValidationMessage message = null;
		/**
		 * Guards runValidation against re-entry, because posting or removing a message fires
		 * validationResultsChanged, which calls runValidation again.
		 */
		private boolean updating = false;

		public ComboBoxValueExistsConstraint(ValidatingFormModel formModel, String propertyName, JComboBox component) {
			super(propertyName);
			MessageTranslatorFactory messageTranslatorFactory =(MessageTranslatorFactory) ApplicationServicesLocator.services().
																getService(MessageTranslatorFactory.class);
			// The translator is created with this constraint as its ObjectNameResolver, so
			// property names in the message pass through resolveObjectName.
			messageTranslator = messageTranslatorFactory.createTranslator(this);
			this.formModelRef = new WeakReference<ValidatingFormModel>(formModel);
			this.component = component;
			// Rerun validation when the form model's validating state changes
			formModel.addPropertyChangeListener("validating", this);
			// Listen for validation changes on the constrained property
			formModel.getValidationResults().addValidationListener(propertyName, this);
			// Listen and respond to all changes in the list
			component.getModel().addListDataListener(this);
			// A null item listener is passed here, so no item events are received
			component.addItemListener(null);
			// Listen to whether the combo box is enabled, and run validation when state changes.
			component.addPropertyChangeListener("enabled", this);
			// An initial run flags a combo that already shows a value absent from its list.
			runValidation();
	}

	private ValidationMessage constructMessage() {
		String propertyName = getPropertyName();
		// Retrieve a message from the messages collection according to the convention for property constraint messages
		String msg = messageTranslator.getMessage(propertyName, this);
		return new DefaultValidationMessage(propertyName, Severity.ERROR, msg);
	}

	/**
	* @see ObjectNameResolver
	*/
	@Override
	public String resolveObjectName(String objectName) {
		ValidatingFormModel formModel = formModelRef.get();
		if (formModel != null) {
			// Uses the field's display name; if the form model has been collected, the raw
			// property name is returned instead.
			return formModel.getFieldFace(objectName).getDisplayName();
		}
		return objectName;
	}

	/**
	* Tests the constraint
	* @see org.springframework.rules.constraint.property.PropertyConstraint
	* @see PropertyAccessStrategy
	* @see AbstractPhoenixConstraint
	*/
	@Override
	protected boolean test(PropertyAccessStrategy domainObjectAccessStrategy) {
		boolean hasError = false;
		ValidatingFormModel formModel = formModelRef.get();
		// No error is reported when the form model is gone, is not validating, or the combo is
		// disabled.
		if ((formModel != null) && (formModel.isValidating()) && (component.isEnabled())) {
			Object item = component.getSelectedItem();
			// A null selection counts as valid. For example, with entries [A, B], selecting C
			// returns true (error), selecting A returns false, and selecting nothing returns
			// false.
			if (item != null) {
				hasError = true;
				ComboBoxModel model = component.getModel();
				for (int i = 0; i < model.getSize(); i++) {
					Object obj = model.getElementAt(i);
					if ((item != null) && (item.equals(obj))) {
						// Found a match (Test Succeeded)
						hasError = false;
						break;
					}
				} // end for
			}
		}
		return hasError;
	}

	private void runValidation() {
		if (!updating) {
			updating = true;
			ValidatingFormModel formModel = formModelRef.get();
			if (formModel != null) {
				// The cast assumes the results model is a DefaultValidationResultsModel.
				DefaultValidationResultsModel results =
					(DefaultValidationResultsModel)(formModel.getValidationResults());
					boolean hasError = test(null);
					if (hasError) {
						if (message == null) {
							message = constructMessage();
						}
						// The same message object is removed and then added again on each failing
						// run.
						results.removeMessage(message);
						results.addMessage(message);
						}
					else {
						results.removeMessage(message);
						message = null;
					}
			}
			updating = false;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			runValidation();
		}
	}
	@Override
	public void contentsChanged(ListDataEvent e) {
		runValidation();
	}
	@Override
	public void intervalAdded(ListDataEvent e) {
		runValidation();
	}
	@Override
	public void intervalRemoved(ListDataEvent e) {
		runValidation();
	}
	/**
	* Validation changed on the property being constrained.
	*/
	@Override
	public void validationResultsChanged(ValidationResults results) {
		runValidation();
	}
	/**
	* FormModel changed validating state.
	*/
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		runValidation();
	}
	}
}
