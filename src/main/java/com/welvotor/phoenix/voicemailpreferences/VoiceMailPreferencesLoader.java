/*
 * Reads and writes voicemail preference settings through a table of database paths, and the
 * inherited loader methods walk that table for both reading and saving. Most entries pair one
 * model property with one path and one converter. The vmRemoveBlank and vmRemoveLength properties
 * share the single node "/db/VMPrefs/vmRemoveLength", where the text "NO_REMOVE" means removal is
 * off. On save, the two converted strings are merged back into that one node.
 */
package com.welvotor.phoenix.voicemailpreferences;

import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.MillisecondsDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.CopyConcatDataSplitter;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;

public class VoiceMailPreferencesLoader extends AbstractModelLoader<VoiceMailPreferences> {
    
    /**
     * Reads as true for any stored text other than exactly "NO_REMOVE", including an empty or
     * missing value. Writes an empty string for true so that the join below falls through to the
     * length text.
     */
    private DataAccessType<Boolean> vmRemoveBlankDataType = new DataAccessType<Boolean>() {

        @Override
        public Boolean translateValueForModel(String path, String dbValue) {
            return !"NO_REMOVE".equals(dbValue);
        }

        @Override
        public String translateValueForDB(String path, Boolean modelValue) {
            if(modelValue) 
                return "";
            else
                return "NO_REMOVE";
        }
        
    };
    
    /**
     * Gets the same shared node text as the flag above, so it must tolerate "NO_REMOVE". In that
     * case it returns the first entry of the options array, which keeps the model holding a usable
     * length while removal is off. Every other text is parsed by the inherited milliseconds
     * conversion.
     */
    private DataAccessType<Milliseconds> vmRemoveLengthDataType = new MillisecondsDataAccessType() {

        @Override
        public Milliseconds translateValueForModel(String path, String dbValue) {
            //"NO_REMOVE" carries no length, so fall back to the first (minimum) option
            if("NO_REMOVE".equals(dbValue)) {
                return VoiceMailPreferences.VM_REMOVE_LENGTH_OPTIONS[0];
            }
            else {
                return super.translateValueForModel(path, dbValue);
            }
        }
    };
    
    /**
     * Each entry names a model property, the path it lives at and the converter between database
     * text and model value. The last entry reads the first box of localVM and also pairs a pattern
     * that matches passwordDisabled under every box of any node whose name ends in VM.
     */
    private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
        new DataAccessProperties("vmPulseMessageLight",
                new MessageFormat("/db/VMPrefs/vmPulseMessageLight"),
                DataAccessType.BOOLEAN
            ),
        new DataAccessProperties("vmPlayOrder",
                new MessageFormat("/db/VMPrefs/vmPlayOrder"),
                new EnumDataAccessType<VoiceMailPlayOrder>(VoiceMailPlayOrder.class)
           ),
        new DataAccessProperties("vmNotifyPager",
                new MessageFormat("/db/VMPrefs/vmNotifyPager"),
                new EnumDataAccessType<VoiceMailNotifyOption>(VoiceMailNotifyOption.class)
            ),
        new DataAccessProperties("vmMaxMessage",
                new MessageFormat("/db/VMPrefs/vmMaxMessage"),
                new EnumDataAccessType<VoiceMailMaxLength>(VoiceMailMaxLength.class)
            ),
        new CompositeDataAccessProperties("/db/VMPrefs/vmRemoveLength",
                new CopyConcatDataSplitter(2) {
                    // output[0] comes from the first composite type (vmRemoveBlank) and output[1]
                    // from the second (vmRemoveLength), so swapping their order would change which
                    // value wins. Example: with removal on, the outputs are "" and the length
                    // text, so the length is stored; with removal off, "NO_REMOVE" is non-empty
                    // and is stored alone.
                    @Override
                    public String join(String... output) {
                        //output holds two strings.  We want the first non-empty string, if possible
                        if(output[0].length() > 0)
                            return output[0];
                        else
                            return output[1];
                    }
                },
                new CompositeDataAccessType<Boolean>("vmRemoveBlank", vmRemoveBlankDataType),
                new CompositeDataAccessType<Milliseconds>("vmRemoveLength", vmRemoveLengthDataType)
            ),
        new DataAccessProperties("vmPasswordDisabled",
                "/db/localVM[1]/box[1]/passwordDisabled",
                "/db/*[ends-with(name(.), 'VM')]/box/passwordDisabled",
                false, true, DataAccessType.BOOLEAN)

        
    };

    @Override
    protected void fetchModel(VoiceMailPreferences modelObject)
            throws TSDataAccessException {

        // Fills every property in the table, including both halves of the shared node, in one
        // pass.
        loadModelObject(accessProperties, modelObject);
        
    }

    @Override
    protected void saveChangeModel(ChangeSetProvider changeSetProvider)
            throws TSDataAccessException {
        
        // Detail changes for other model types are skipped, so only preference changes reach the
        // table.
        for(ChangeModel change : changeSetProvider.getDetailChanges()) {
            if(change.getModel() instanceof VoiceMailPreferences) {
                // Calls the inherited two-argument overload, not this method, so there is no
                // recursion.
                saveChangeModel(accessProperties, change);
            }
        }
        
    }

}
