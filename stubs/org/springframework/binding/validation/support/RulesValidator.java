// Stand-in for Spring Rich Client: RulesValidator, validates the form object of a form model with the rules of the
// RulesSource for its class; the values are read through the form model (what the user entered), and each violated
// rule gives an error message (translated by the MessageTranslatorFactory) about its property. A whole validation
// tests only the rules of properties that the form model already has a value model for (bound or read); the rules
// of one property are one rule (as if joined by "and"): after the first that fails, the rest of them aren't tested.
package org.springframework.binding.validation.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.support.FormModelPropertyAccessStrategy;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.binding.validation.ValidationResults;
import org.springframework.binding.validation.Validator;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.core.Severity;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.MessageTranslator;
import org.springframework.rules.reporting.MessageTranslatorFactory;
import org.springframework.rules.reporting.ObjectNameResolver;
import org.springframework.rules.reporting.PropertyResults;

public class RulesValidator implements Validator {

    private final FormModel formModel;

    private RulesSource rulesSource;

    private MessageTranslator messageTranslator;

    private final DefaultValidationResultsModel results = new DefaultValidationResultsModel();

    private final Map<PropertyConstraint, ValidationMessage> messages = new IdentityHashMap<PropertyConstraint, ValidationMessage>();

    /** Uses the application's RulesSource. */
    public RulesValidator(FormModel formModel) {
        this(formModel, null);
    }

    public RulesValidator(FormModel formModel, RulesSource rulesSource) {
        this.formModel = formModel;
        this.rulesSource = rulesSource;
    }

    public RulesSource getRulesSource() {
        if (rulesSource == null) {
            rulesSource = ApplicationServicesLocator.services().getService(RulesSource.class);
        }
        return rulesSource;
    }

    public void setRulesSource(RulesSource rulesSource) {
        this.rulesSource = rulesSource;
    }

    public ValidationResults validate(Object object) {
        return validate(object, null);
    }

    /**
     * Tests the rules of the properties that have a rule depending on the property (for null: of the properties
     * with a value model), each property's in their order up to the first that fails; returns all the current results.
     */
    public ValidationResults validate(Object object, String propertyName) {
        Rules rules = object == null ? null : getRulesSource().getRules(object.getClass());
        List<PropertyConstraint> constraints = rules == null ? Collections.<PropertyConstraint>emptyList()
                : rules.getPropertyConstraints();
        if (propertyName == null) {
            for (PropertyConstraint old : new ArrayList<PropertyConstraint>(messages.keySet())) {
                if (!containsSame(constraints, old)) {
                    constraintSatisfied(old);
                }
            }
        }
        // the rules of a property are tested as one, in their order, up to the first that fails
        Set<String> tested = new HashSet<String>();
        for (PropertyConstraint constraint : constraints) {
            if (propertyName == null ? formModel.hasValueModel(constraint.getPropertyName())
                    : constraint.isDependentOn(propertyName)) {
                tested.add(constraint.getPropertyName());
            }
        }
        Set<String> failed = new HashSet<String>();
        PropertyAccessStrategy accessStrategy = new FormModelPropertyAccessStrategy(formModel);
        for (PropertyConstraint constraint : constraints) {
            String property = constraint.getPropertyName();
            if (!tested.contains(property)) {
                continue;
            }
            if (failed.contains(property) || constraint.test(accessStrategy)) {
                constraintSatisfied(constraint);
            } else {
                failed.add(property);
                Object rejectedValue = property != null ? accessStrategy.getPropertyValue(property) : null;
                constraintViolated(constraint, new PropertyResults(property, rejectedValue, constraint));
            }
        }
        return results;
    }

    private static boolean containsSame(List<PropertyConstraint> constraints, PropertyConstraint constraint) {
        for (PropertyConstraint c : constraints) {
            if (c == constraint) {
                return true;
            }
        }
        return false;
    }

    protected void constraintSatisfied(PropertyConstraint constraint) {
        ValidationMessage message = messages.remove(constraint);
        if (message != null && !messages.containsValue(message)) {
            results.removeMessage(message);
        }
    }

    protected void constraintViolated(PropertyConstraint constraint, PropertyResults propertyResults) {
        ValidationMessage message = new DefaultValidationMessage(constraint.getPropertyName(), Severity.ERROR,
                getMessageTranslator().getMessage(propertyResults));
        ValidationMessage old = messages.put(constraint, message);
        if (old != null && !old.equals(message) && !messages.containsValue(old)) {
            results.removeMessage(old);
        }
        results.addMessage(message);
    }

    private MessageTranslator getMessageTranslator() {
        if (messageTranslator == null) {
            MessageTranslatorFactory factory = ApplicationServicesLocator.services().getService(MessageTranslatorFactory.class);
            messageTranslator = factory.createTranslator(new ObjectNameResolver() {
                public String resolveObjectName(String objectName) {
                    return formModel.getFieldFace(objectName).getDisplayName();
                }
            });
        }
        return messageTranslator;
    }
}
