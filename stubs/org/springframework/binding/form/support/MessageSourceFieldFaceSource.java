// Stand-in for Spring Rich Client: MessageSourceFieldFaceSource, the faces of fields from the messages of the
// application: "<formId>.<field>.label" then "<field>.label" (likewise ".displayName", ".caption", ".description");
// the context is a form model, or a model that gives its id as a character sequence (as the master tables' do).
package org.springframework.binding.form.support;

import org.springframework.binding.form.FieldFace;
import org.springframework.binding.form.FormModel;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.util.StringUtils;

public class MessageSourceFieldFaceSource extends CachingFieldFaceSource {

    private MessageSourceAccessor messages;

    public void setMessageSource(MessageSource messageSource) {
        this.messages = new MessageSourceAccessor(messageSource);
    }

    private MessageSourceAccessor getMessages() {
        if (messages == null) {
            messages = ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
        }
        return messages;
    }

    protected FieldFace loadFieldFace(String field, Object context) {
        String contextId = context instanceof FormModel ? ((FormModel) context).getId()
                : context instanceof CharSequence ? context.toString() : null;
        String label = find(contextId, field, "label");
        String displayName = find(contextId, field, "displayName");
        if (displayName == null) {
            displayName = label != null ? strip(label) : defaultName(field);
        }
        if (label == null) {
            label = displayName.replace("&", "\\&");
        }
        return new DefaultFieldFace(displayName, find(contextId, field, "caption"), find(contextId, field, "description"),
                label, null);
    }

    private String find(String contextId, String field, String kind) {
        if (contextId != null) {
            String text = message(contextId + "." + field + "." + kind);
            if (text != null) {
                return text;
            }
        }
        return message(field + "." + kind);
    }

    /** The message of the code; null if there's none (the accessor answers "" for none; a message source that
     *  answers with the code has none). */
    private String message(String code) {
        String text = getMessages().getMessage(code, (String) null);
        return text == null || text.isEmpty() || code.equals(text) ? null : text;
    }

    /** "phoneNumber" gives "Phone Number"; a path keeps its last part. */
    private static String defaultName(String field) {
        String name = field;
        int cut = Math.max(name.lastIndexOf('.'), name.lastIndexOf('['));
        if (cut >= 0 && cut < name.length() - 1) {
            name = name.substring(cut + 1).replace("]", "");
        }
        StringBuilder text = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c) && text.length() > 0) {
                text.append(' ');
            }
            text.append(c);
        }
        return StringUtils.capitalize(text.toString());
    }

    /** The label text without its mnemonic markers. */
    private static String strip(String encodedLabel) {
        return encodedLabel.replace("\\&", "\u0000").replace("&", "").replace("\u0000", "&");
    }
}
