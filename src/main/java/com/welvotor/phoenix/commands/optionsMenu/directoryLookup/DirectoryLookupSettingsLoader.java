/*
 * Maps the searchType property to one enum-typed path. Fetch, save and default delegate to the
 * base loader's helpers with the same accessProperties array.
 */
package com.welvotor.phoenix.commands.optionsMenu.directoryLookup;

import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

public class DirectoryLookupSettingsLoader extends AbstractModelLoader<DirectoryLookupSettings> {

    /**
     * EnumDataAccessType is given DirectorySearchType.class, so stored values are converted to and
     * from that enum's constants.
     */
    DataAccessProperties[] accessProperties = {
            new DataAccessProperties("searchType",
                    new MessageFormat("/db/System/directoryLookup/searchType"),
                    new EnumDataAccessType(DirectorySearchType.class))
    };

    @Override
    protected void fetchModel(DirectoryLookupSettings model) throws TSDataAccessException {
        loadModelObject(accessProperties, model);
    }

    @Override
    protected void saveModel(DirectoryLookupSettings modelObject) throws TSDataAccessException {
        saveModelObject(accessProperties, modelObject);
    }

    @Override
    public void defaultModel(DirectoryLookupSettings model) throws TSDataAccessException {
        defaultModelObject(accessProperties, model);
    }

}
