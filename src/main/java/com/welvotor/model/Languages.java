/*
 * Holds the default language setting and the list of language slots, which is built once from the
 * context by ModelHelper. The options for the default language are derived, not stored: PROMPT_DEF
 * first, then the language of each slot that is not empty, in slot order. It listens for push and
 * clear commands on slots 1 to 4, reloads the default language and fires a
 * "defaultLanguageOptions" event with the new options. The same commands also reach each
 * LanguageSlots object, which reloads its own values.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Languages extends WeakChangeSupport implements
        PropertyChangeListener {

    /**
     * First entry in the default language options, added ahead of any slot language.
     */
    public static final String PROMPT_DEF = "PROMPT_DEF";

    private final ValueHolder<String> defaultLanguage;

    private final List<LanguageSlots> languageSlots;

    private static final Log logger = LogFactory.getLog(Languages.class);

    public Languages(final Context context) {
        // Built with only a context and path, unlike the other holders here that also get this
        // object and a property name.
        defaultLanguage = new LoadableString(context,
                "/db/languages/defaultLanguage");

        languageSlots = ModelHelper.createList(context,
                "/db/languages/languageSlots", LanguageSlots.class);

        // The slot indexes are fixed, so a push or clear on a slot beyond index 4 does not trigger
        // a refresh of the options here.
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[1]/pushLanguageFile", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[2]/pushLanguageFile", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[3]/pushLanguageFile", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[4]/pushLanguageFile", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[1]/clearLanguageCommand", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[2]/clearLanguageCommand", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[3]/clearLanguageCommand", this);
        context.getDataManager().addPropertyChangeListener(
                "/db/languages/languageSlots[4]/clearLanguageCommand", this);
    }

    public String getDefaultLanguage() {
        return defaultLanguage.getValue();
    }

    public void setDefaultLanguage(final String defaultLanguage) {
        this.defaultLanguage.setValue(defaultLanguage);
    }

    /**
     * For example, slots holding "de", PROMPT_EMPTY, "fr" and PROMPT_EMPTY give the array
     * PROMPT_DEF, "de", "fr"; if all slots are empty only PROMPT_DEF is returned.
     */
    public String[] getDefaultLanguageOptions() {
        final List<String> options = new ArrayList<String>();
        options.add(PROMPT_DEF);

        for (final LanguageSlots slot : getLanguageSlots()) {
            if (!slot.isEmpty()) {
                options.add(slot.getLanguage());
            }
        }
        return options.toArray(new String[options.size()]);
    }

    /**
     * Ignores its argument, so the options stay derived from the slots.
     */
    public void setDefaultLanguageOptions(final String[] options) {
        // prevent setting
    }

    public List<LanguageSlots> getLanguageSlots() {
        return languageSlots;
    }

    /**
     * Ignores its argument; the list is fixed when the object is constructed.
     */
    public void setLanguageSlots(final List<LanguageSlots> languageSlots) {
        // prevent setting
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The old value is passed as null; on any failure while reloading, nothing is fired and a
        // warning is logged.
        try {
            defaultLanguage.reloadValue();
            firePropertyChange("defaultLanguageOptions", null,
                    getDefaultLanguageOptions());
        } catch (final Exception e) {
            logger.warn("Could not reload langauge slot value");
        }
    }
}
