/*
 * Holds four language slot names, four hardware version strings and a default language, using
 * PROMPT_EMPTY to mark a free slot. The occupied count and the selectable list are derived from
 * the arrays on each call. The supported count is computed from the hardware versions and then
 * cached.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.phoenix.model.ChangeSupportModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents the Model for the Admin Language Selection Code
 */
public class AdminLanguages extends ChangeSupportModel {
    private String     defaultLanguage;
    private String[]   hardwareVersion = new String[4];
    private String[]   languageSlots   = new String[4];
    private int numberOfSupportedLanguages = 0;
    
    private static final String EMPTY_PROMPTS_NAME = "PROMPT_EMPTY";
    private static final String BASE_Prompts_NAME = "PROMPT_DEF"; 
    
    /**
     * Hardware versions start as empty strings so that getNumberOfSupportedLanguages can split
     * them without a null check.
     */
    public AdminLanguages() {
        setDefaultLanguages();
        for(int ix = 0; ix < 4; ix++) { 
            hardwareVersion[ix] = "";
        }
    }
    
    private void setDefaultLanguages() {
        for(int ix = 0; ix < 4; ix++) { 
            languageSlots[ix] = EMPTY_PROMPTS_NAME;
        }
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Index 0 holds the base language and is rejected. Other indexes must be 1 to 3, or the array
     * access throws.
     */
    public void removeLanguage(int index) {
        if(index == 0) {
            throw new IllegalArgumentException("Base Language May Not Be Removed!");
        }
        this.languageSlots[index] = EMPTY_PROMPTS_NAME;
    }
    

    public int getNumberOfSupportedLanguages() {
        // Zero means not yet computed, and the result is kept afterwards, so later hardware
        // version changes do not alter it. The count starts at 3 and drops to 2 if any version's
        // second underscore field is CVA or CA: "X_CA_1" splits into X, CA, 1 and gives 2.
        if(numberOfSupportedLanguages == 0) {
            numberOfSupportedLanguages = 3;
            for(String hwVersion : hardwareVersion) {
                String[] split = hwVersion.split("_");
                // empty or unexpected versions carry no hardware type
                if(split.length < 2) {
                    continue;
                }
                String hw = split[1];
                if("CVA".equals(hw) || "CA".equals(hw)) {
                    numberOfSupportedLanguages = 2;
                }
            }            
        }
        return numberOfSupportedLanguages;
    }
    
    
    public int getSlotsOccupied() {
        int slotsOccupied = 0;
        for(String language : languageSlots) {
            if(!EMPTY_PROMPTS_NAME.equals(language)) {
                slotsOccupied++;
            }
        }
        return slotsOccupied;
    }

    public String[] getHardwareVersion() {
        return hardwareVersion;
    }

    public String[] getLanguageSlots() {
        return languageSlots;
    }
    
    public void setSelectableLanguages(String[] ignored) {
    }
    
    public String[] getSelectableLanguages() {
        // Duplicates collapse, the base prompt name is always added, and the order is not fixed:
        // slots PROMPT_DEF, X, PROMPT_EMPTY, PROMPT_EMPTY give PROMPT_DEF and X.
        Set<String> availableLanguages = new HashSet<String>(Arrays.asList(languageSlots));
        availableLanguages.remove(EMPTY_PROMPTS_NAME);
        availableLanguages.add(BASE_Prompts_NAME);
        return availableLanguages.toArray(new String[1]);
    }
    
    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setHardwareVersion(String[] hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setLanguageSlots(String[] languageSlots) {
        // Null or empty input resets every slot to the marker. Otherwise entries are copied in
        // order into the existing four-element array, so a shorter array leaves the later slots
        // unchanged.
        if(null==languageSlots || languageSlots.length == 0) {
            setDefaultLanguages();
            return;
        }
        int ix = 0;
        for(String language : languageSlots) {
            this.languageSlots[ix++] = language;
        }
    }    
}
