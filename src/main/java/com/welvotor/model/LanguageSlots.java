/*
 * Represents one language slot with its file version and language code, bound to paths under
 * /db/languages/languageSlots. It implements Spring's MessageSourceResolvable with the language
 * code as both the only code and the default message, so a slot can be shown through a message
 * source. It registers itself with the data manager on its own pushLanguageFile and
 * clearLanguageCommand paths, and on each change it reloads both values and fires an "empty"
 * event.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSourceResolvable;

public class LanguageSlots extends WeakChangeSupport implements
        MessageSourceResolvable, PropertyChangeListener {

    private static final Log logger = LogFactory.getLog(LanguageSlots.class);

    /**
     * Language value that marks an unused slot; isEmpty compares against it exactly.
     */
    public static final String EMPTY_LANGUAGE = "PROMPT_EMPTY";

    private final Context context;

    private final ValueHolder<String> fileVersion;

    private final ValueHolder<String> language;

    public LanguageSlots(final Context context) {
        this.context = context;
        fileVersion = new LoadableString(context,
                "/db/languages/languageSlots/fileVersion", this, "fileVersion");
        language = new LoadableString(context,
                "/db/languages/languageSlots/language", this, "language") {
            // Only the language holder overrides isVolatile, returning false; the file version
            // holder keeps the base behaviour.
            @Override
            protected boolean isVolatile() {
                return false;
            };
        };

        // The path is passed through applyContext so the listener is tied to this slot's own entry
        // rather than the unindexed path.
        final String file = context
                .applyContext("/db/languages/languageSlots/pushLanguageFile");
        context.getDataManager().addPropertyChangeListener(file, this);

        final String clear = context
                .applyContext("/db/languages/languageSlots/clearLanguageCommand");
        context.getDataManager().addPropertyChangeListener(clear, this);
    }

    /**
     * Returns the index this slot has in the context for the languageSlots path.
     */
    public int getId() {
        return context.getContext("/db/languages/languageSlots");
    }

    public String getFileVersion() {
        return fileVersion.getValue();
    }

    public void setFileVersion(final String fileVersion) {
        this.fileVersion.setValue(fileVersion);
    }

    public String getLanguage() {
        return language.getValue();
    }

    public void setLanguage(final String language) {
        this.language.setValue(language);
    }

    public boolean isEmpty() {
        return EMPTY_LANGUAGE.equals(getLanguage());
    }

    @Override
    public Object[] getArguments() {
        // The message takes no arguments, so null is returned.
        return null;
    }

    @Override
    public String[] getCodes() {
        return new String[] { getLanguage() };
    }

    @Override
    public String getDefaultMessage() {
        return getLanguage();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        try {
            fileVersion.reloadValue();
            language.reloadValue();
            firePropertyChange("empty", null, Boolean.valueOf(isEmpty()));
        } catch (final Exception e) {
            logger.warn("Could not reload langauge slot value");
        }
    }
}
