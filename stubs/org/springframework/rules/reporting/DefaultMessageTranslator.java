// Stand-in for Spring Rich Client: DefaultMessageTranslator, builds the message of a violated constraint from the
// messages of a MessageSource: the (resolved) name of the object, then the message of each part of the constraint
// ("and", "not" between the parts of compounds). The message code of a part is its type (TypeResolvable) or its class
// name; a subclass may declare "void visit(Constraint)" to add the message of a part itself.
package org.springframework.rules.reporting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.core.closure.Constraint;
import org.springframework.rules.constraint.CompoundConstraint;
import org.springframework.rules.constraint.Not;
import org.springframework.rules.constraint.property.CompoundPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.constraint.property.PropertyValueConstraint;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

public class DefaultMessageTranslator implements MessageTranslator, ObjectNameResolver {

    private final MessageSource messages;

    private final ObjectNameResolver objectNameResolver;

    private final Locale locale;

    private List<String> parts;

    public DefaultMessageTranslator(MessageSource messages) {
        this(messages, null, null);
    }

    public DefaultMessageTranslator(MessageSource messages, ObjectNameResolver objectNameResolver) {
        this(messages, objectNameResolver, null);
    }

    public DefaultMessageTranslator(MessageSource messages, ObjectNameResolver objectNameResolver, Locale locale) {
        this.messages = messages;
        this.objectNameResolver = objectNameResolver;
        this.locale = locale;
    }

    public String getMessage(Constraint constraint) {
        return buildMessage(null, constraint);
    }

    public String getMessage(String objectName, Constraint constraint) {
        return buildMessage(objectName, constraint);
    }

    public String getMessage(String objectName, Object rejectedValue, Constraint constraint) {
        return buildMessage(objectName, constraint);
    }

    public String getMessage(String objectName, ValidationResults results) {
        return buildMessage(objectName, results.getViolatedConstraint());
    }

    public String getMessage(PropertyResults results) {
        return buildMessage(results.getPropertyName(), results.getViolatedConstraint());
    }

    private synchronized String buildMessage(String objectName, Constraint constraint) {
        List<String> outer = parts;
        parts = new ArrayList<String>();
        try {
            if (objectName == null && constraint instanceof PropertyConstraint) {
                objectName = ((PropertyConstraint) constraint).getPropertyName();
            }
            if (objectName != null) {
                parts.add(resolveObjectName(objectName));
            }
            visitConstraint(constraint);
            return StringUtils.collectionToDelimitedString(parts, " ");
        } finally {
            parts = outer;
        }
    }

    private void visitConstraint(Constraint constraint) {
        if (constraint instanceof TypeResolvable) {
            visitPart(constraint);
        } else if (constraint instanceof PropertyValueConstraint) {
            visitConstraint(((PropertyValueConstraint) constraint).getConstraint());
        } else if (constraint instanceof CompoundPropertyConstraint) {
            visitConstraint(((CompoundPropertyConstraint) constraint).getPredicate());
        } else if (constraint instanceof CompoundConstraint) {
            String joint = constraint instanceof org.springframework.rules.constraint.And ? "and" : "or";
            boolean first = true;
            for (Constraint part : ((CompoundConstraint) constraint).getConstraints()) {
                if (!first) {
                    add(joint, null, joint);
                }
                first = false;
                visitConstraint(part);
            }
        } else if (constraint instanceof Not) {
            add("not", null, "not");
            visitConstraint(((Not) constraint).getConstraint());
        } else {
            visitPart(constraint);
        }
    }

    /** Adds the message of one part: through the most specific visit(Constraint) declared. */
    private void visitPart(Constraint constraint) {
        Method visit = ReflectionUtils.findMethod(getClass(), "visit", Constraint.class);
        try {
            ReflectionUtils.makeAccessible(visit);
            visit.invoke(this, constraint);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            ReflectionUtils.rethrowRuntimeException(e.getTargetException());
        }
    }

    void visit(Constraint constraint) {
        add(getMessageCode(constraint), null, constraint.toString());
    }

    /** Adds the message of the code (with the arguments), or the default message when there's none. */
    protected void add(String code, Object[] args, String defaultMessage) {
        String text = messages != null
                ? messages.getMessage(code, args, defaultMessage, locale != null ? locale : Locale.getDefault())
                : defaultMessage;
        if (text != null && text.length() > 0) {
            parts.add(text);
        }
    }

    protected String getMessageCode(Object constraint) {
        if (constraint instanceof TypeResolvable) {
            return ((TypeResolvable) constraint).getType();
        }
        return StringUtils.uncapitalize(ClassUtils.getShortName(constraint.getClass()));
    }

    public String resolveObjectName(String objectName) {
        String name = objectNameResolver != null ? objectNameResolver.resolveObjectName(objectName) : objectName;
        return name != null ? name : objectName;
    }
}
