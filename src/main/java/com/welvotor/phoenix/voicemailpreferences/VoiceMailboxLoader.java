/*
 * Lists every possible mailbox on each active box and loads each one's activation state, display
 * name and label. For each box it walks the local, remote and general numeric ranges in that
 * order. It adds one entry per index whether or not anything was stored there. If the system
 * properties cannot be read, the failure is logged and the list is left as it was.
 */
package com.welvotor.phoenix.voicemailpreferences;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoiceMailboxLoader extends AbstractModelLoader<ObjectListHolder<VoiceMailbox>>
{
    
    private static Log logger = LogFactory.getLog(VoiceMailboxLoader.class);
    
    /**
     * These three strings are used both as the {0} part of the path and as the type stored on each
     * VoiceMailbox.
     */
    private static final String LOCAL_VM_TYPE = "local";
    private static final String REMOTE_VM_TYPE = "remote";
    private static final String GENERAL_VM_TYPE = "general";
    
	/**
	 * {0} is the type string, {1} the mailbox index and {2} the box id.
	 */
	private DataAccessProperties[] vmAccessProperties = new DataAccessProperties[] {
	         new DataAccessProperties("activationType",
	                    new MessageFormat("/db/{0}VM[{1}]/box[{2}]/activationType"),
	                    new EnumDataAccessType<ExtensionActivationType>(ExtensionActivationType.class)
	                ),
	         new DataAccessProperties("displayName",
	                    new MessageFormat("/db/{0}VM[{1}]/box[{2}]/displayName"),
	                    DataAccessType.STRING
	                ),
	         new DataAccessProperties("label",
	                    new MessageFormat("/db/{0}VM[{1}]/box[{2}]/label"),
	                    DataAccessType.STRING
	                )
	 };

     
    @Override
    protected void fetchModel(ObjectListHolder<VoiceMailbox> voiceMailboxList) throws TSDataAccessException {

        TSProperties tsProperties;
        // The failure is logged and not rethrown, so callers see a normal return with no entries
        // added.
        try {
            tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        } catch (TSDataAccessException e) {
            logger.error("Failed to load system Properties", e);
            return;
        }
        
        // Entries are appended to the holder's list as it stands; this method does not clear it.
        List<VoiceMailbox> vmList = voiceMailboxList.getList();
        
        int listIndex;
        List<TSBox> activeBoxes = tsProperties.getActiveBoxes();
        
        for(TSBox box : activeBoxes) {
            int boxId = box.getId();
            
            // Each range is inclusive at both ends.
            for(listIndex = Constants.MIN_LOCAL_EXTENSION; listIndex <= Constants.MAX_LOCAL_EXTENSION; listIndex++) {
                VoiceMailbox vm = new VoiceMailbox(boxId,listIndex, LOCAL_VM_TYPE);
                // Example: box 2, local index 5 reads "/db/localVM[5]/box[2]/displayName".
                loadModelObject(vmAccessProperties, vm, LOCAL_VM_TYPE, listIndex, boxId);
                // Added even when the loaded fields are empty, so the list always holds every
                // index in each range.
                vmList.add(vm);
            }
            
            for(listIndex = Constants.MIN_REMOTE_EXTENSION; listIndex <= Constants.MAX_REMOTE_EXTENSION; listIndex++) {
                VoiceMailbox vm = new VoiceMailbox(boxId,listIndex, REMOTE_VM_TYPE);
                loadModelObject(vmAccessProperties, vm, REMOTE_VM_TYPE, listIndex, boxId);
                vmList.add(vm);
            }

            for(listIndex = Constants.MIN_GENERAL_VOICEMAIL; listIndex <= Constants.MAX_GENERAL_VOICEMAIL; listIndex++) {
                VoiceMailbox vm = new VoiceMailbox(boxId,listIndex, GENERAL_VM_TYPE);
                loadModelObject(vmAccessProperties, vm, GENERAL_VM_TYPE, listIndex, boxId);
                vmList.add(vm);
            }
         }
    }
}
