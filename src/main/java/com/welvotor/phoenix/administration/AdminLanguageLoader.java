/*
 * Reads admin language settings into an AdminLanguages model and writes back only the default
 * language. fetchModel first loads the read-only slot names and hardware versions, then the
 * default language. If no slot holds the default, it replaces it with the name in slot 0.
 * saveModel writes the default language unless the communication manager is in file mode, in which
 * case nothing is written.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdminLanguageLoader extends AbstractModelLoader<AdminLanguages > {

    /**
     * This is the only group that saveModel writes back, and fetchModel reads it as well.
     */
    private DataAccessProperties[] writeableProperty =
        new DataAccessProperties[] {new DataAccessProperties("defaultLanguage", "/db/languages/defaultLanguage", DataAccessType.STRING), };
    /**
     * Model indexes count from zero and the paths count from one, so languageSlots[0] pairs with
     * languageSlots[1] and hardwareVersion[0] pairs with box[1].
     */
    private DataAccessProperties[] readonlyProperties = 
        new DataAccessProperties[] {
            new DataAccessProperties("languageSlots[0]", "/db/languages/languageSlots[1]/language", LanguageSlotDataAccessType.getInstance()), 
            new DataAccessProperties("languageSlots[1]", "/db/languages/languageSlots[2]/language", LanguageSlotDataAccessType.getInstance()), 
            new DataAccessProperties("languageSlots[2]", "/db/languages/languageSlots[3]/language", LanguageSlotDataAccessType.getInstance()), 
            new DataAccessProperties("languageSlots[3]", "/db/languages/languageSlots[4]/language", LanguageSlotDataAccessType.getInstance()), 
            new DataAccessProperties("hardwareVersion[0]", "/db/platform/box[1]/hardwareVer", DataAccessType.STRING), 
            new DataAccessProperties("hardwareVersion[1]", "/db/platform/box[2]/hardwareVer", DataAccessType.STRING), 
            new DataAccessProperties("hardwareVersion[2]", "/db/platform/box[3]/hardwareVer", DataAccessType.STRING), 
            new DataAccessProperties("hardwareVersion[3]", "/db/platform/box[4]/hardwareVer", DataAccessType.STRING) 
    };
    

    @Override
    public void fetchModel(AdminLanguages adminLanguages) throws TSDataAccessException {
        loadModelObject(readonlyProperties, adminLanguages, (Object[])null);
        loadModelObject(writeableProperty, adminLanguages, (Object[])null);
        
        // This runs after both loads, so the slot names and the default are current. A null
        // default, or one that names no slot, falls back to whatever slot 0 holds.
        List<String> currentLanguages = new ArrayList<String>(Arrays.asList(adminLanguages.getLanguageSlots()));
        if(!currentLanguages.contains(adminLanguages.getDefaultLanguage())) {
            String defaultLanguage = currentLanguages.get(0);
            adminLanguages.setDefaultLanguage(defaultLanguage);
        }
    }

    @Override
    protected void saveModel(AdminLanguages adminLanguages) throws TSDataAccessException {
        if(getCommunicationManager().isFile()) {
            return;
        }
        saveModelObject(writeableProperty, adminLanguages, (Object[])null);
    }
}
