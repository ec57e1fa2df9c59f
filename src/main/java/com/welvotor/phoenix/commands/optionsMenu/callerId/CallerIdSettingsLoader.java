/*
 * Maps the single missedCallsNotificationEnabled property to one boolean path. Fetching, saving
 * and defaulting all go through the base loader's helpers, driven by the same accessProperties
 * array.
 */
package com.welvotor.phoenix.commands.optionsMenu.callerId;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class CallerIdSettingsLoader extends AbstractModelLoader<CallerIdSettings> {

    /**
     * The one entry gives property name, path pattern and value type; the pattern has no
     * placeholders, so MessageFormat yields the path unchanged.
     */
    DataAccessProperties[] accessProperties = {
            new DataAccessProperties("missedCallsNotificationEnabled",
                    new MessageFormat("/db/System/missedCallsNotificationEnabled"),
                    DataAccessType.BOOLEAN)
    };

    @Override
    protected void fetchModel(CallerIdSettings model) throws TSDataAccessException {
        loadModelObject(accessProperties, model);
    }

    @Override
    protected void saveModel(CallerIdSettings modelObject) throws TSDataAccessException {
        saveModelObject(accessProperties, modelObject);
    }

    @Override
    public void defaultModel(CallerIdSettings model) throws TSDataAccessException {
        defaultModelObject(accessProperties, model);
    }

}
