/*
 * Maps the obtainTimeFromCID property to one boolean path. Fetch, save and default all delegate to
 * the base loader's helpers with the same accessProperties array.
 */
package com.welvotor.phoenix.commands.optionsMenu.clockPreferences;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class ClockPreferencesLoader extends AbstractModelLoader<ClockPreferences> {
    /**
     * The property name ties the entry to the bean, while the path decides where the value is
     * stored. Their last segments differ (obtainTimeFromCID against obtainTimeFromPSTNCID), so
     * neither can be renamed to match the other without breaking that link.
     */
    DataAccessProperties[] accessProperties = {
            new DataAccessProperties("obtainTimeFromCID",
                    new MessageFormat("/db/System/time/obtainTimeFromPSTNCID"),
                        DataAccessType.BOOLEAN)
    };

    @Override
    protected void fetchModel(ClockPreferences model) throws TSDataAccessException {
        loadModelObject(accessProperties, model);
    }

    @Override
    protected void saveModel(ClockPreferences modelObject)
            throws TSDataAccessException {
        saveModelObject(accessProperties, modelObject);
    }

    @Override
    public void defaultModel(ClockPreferences model) throws TSDataAccessException {
        defaultModelObject(accessProperties, model);
    }

}
