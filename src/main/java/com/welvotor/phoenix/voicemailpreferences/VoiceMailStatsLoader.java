/*
 * Builds the memory usage list shown for voicemail. It clears the holder, has the data manager
 * clear its XML cache, then probes up to 64 stats slots on each active box. Each slot that has an
 * identifier is completed with mailbox details read from the path derived from that identifier.
 * Only enabled mailboxes are added. One shared unallocated record collects each box's unallocated
 * figures and is appended last if it is non-empty. Per-box sums of messageTimeTotal are attached
 * to the holder under "totalUsage".
 */
package com.welvotor.phoenix.voicemailpreferences;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceMailStatsLoader extends AbstractModelLoader<ObjectListHolder<VoiceMailStats>>
{
    /**
     * Slots are probed from 1 to this value inclusive, because the path indexes are one-based.
     */
    public static final int MAX_VOICE_MAIL_STAT = 64;
        
    /**
     * {0} is the box id and {1} the slot index.
     */
    private DataAccessProperties[] statsAccessProperties = new DataAccessProperties[] {
            new DataAccessProperties("voicemailID",
                        new MessageFormat("/db/memoryStats/box[{0}]/voicemailStats[{1}]/voicemailID"),
                        DataAccessType.STRING),
            new DataAccessProperties("greetingTime",
                        new MessageFormat("/db/memoryStats/box[{0}]/voicemailStats[{1}]/greetingTime"),
                        DataAccessType.INTEGER),
            new DataAccessProperties("messageNumNew",
                        new MessageFormat("/db/memoryStats/box[{0}]/voicemailStats[{1}]/messageNumNew"),
                        DataAccessType.INTEGER),
            new DataAccessProperties("messageNumTotal",
                        new MessageFormat("/db/memoryStats/box[{0}]/voicemailStats[{1}]/messageNumTotal"),
                        DataAccessType.INTEGER),
            new DataAccessProperties("messageTimeTotal",
                        new MessageFormat("/db/memoryStats/box[{0}]/voicemailStats[{1}]/messageTimeTotal"),
                        DataAccessType.INTEGER),
                    
            
            };

    /**
     * Filled into one object that is shared by all boxes, with {0} the box id.
     */
    private DataAccessProperties[] unallocatedStatsAccessProperties = new DataAccessProperties[] {
            new DataAccessProperties("addGreetingTime",
                        new MessageFormat("/db/memoryStats/box[{0}]/unallocatedStats/greetingTime"),
                        DataAccessType.INTEGER),
            new DataAccessProperties("addMessageNumTotal",
                        new MessageFormat("/db/memoryStats/box[{0}]/unallocatedStats/messageNumTotal"),
                        DataAccessType.INTEGER),
            new DataAccessProperties("addMessageTimeTotal",
                        new MessageFormat("/db/memoryStats/box[{0}]/unallocatedStats/messageTimeTotal"),
                        DataAccessType.INTEGER),
        };        
    
    /**
     * The arguments are {0} the prefix from getPathPrefix, {1} the mailbox part and {2} the box
     * part. Example: "local", "15" and "2" give "/db/localVM[15]/box[2]/activationType".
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
    protected void fetchModel(ObjectListHolder<VoiceMailStats> listHolder) throws TSDataAccessException {
    	// Cleared first so that a repeated fetch does not append onto the previous results.
    	listHolder.clear();
    	
    	// Issued before any read, so every load below follows the cache clear.
    	getDataManager().execute("/db/System/clearXMLCache");

    	int index;
        
        TSProperties tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        
        List<VoiceMailStats> voiceMailStatsList = listHolder.getList();
        
        List<TSBox> activeBoxList = tsProperties.getActiveBoxes();
        
        UnallocatedVoiceMailStats unallocatedVoiceMailStats = new UnallocatedVoiceMailStats();
        
        Map<String, Long> totalUsage = new HashMap<String, Long>();
        
        for(TSBox box : activeBoxList) {
            // This sum is taken before the enabled check, so disabled mailboxes still count toward
            // their box's total. A null messageTimeTotal would throw when it is unboxed.
            Long totalUsageDelta = 0L;
        	for(index = 1; index <= MAX_VOICE_MAIL_STAT; index++) {

                VoiceMailStats voiceMailStats = new VoiceMailStats();
                // A fresh object is used for each slot; its path is filled with the box id and the
                // slot index.
                loadModelObject(statsAccessProperties, voiceMailStats, box.getId(), index);
                // Empty slots are skipped, but the loop still probes all 64 slots.
                if(voiceMailStats.isValidLoadableStat()) {
                	
                    totalUsageDelta += voiceMailStats.getMessageTimeTotal();
                    
                    String pathPrefix = voiceMailStats.getPathPrefix();
                	String vmId = voiceMailStats.getVMId();
                	String boxId = voiceMailStats.getBoxId();

                	// Must run after the identifier is loaded, because the prefix and both ids are
                	// parsed from it.
                	loadModelObject(vmAccessProperties, voiceMailStats, pathPrefix, vmId, boxId);
                	// Disabled mailboxes are left out of the list even though their time was
                	// already added to the total.
                	if(voiceMailStats.getActivationType().isVmEnabled())
                		voiceMailStatsList.add(voiceMailStats);
                	
                } 
            }
        	
        	// Loaded once per box into the same object, after that box's slots.
        	loadModelObject(unallocatedStatsAccessProperties, unallocatedVoiceMailStats, box.getId());
            // Keyed by the box id as a string, so a box with no valid slots maps to 0.
            totalUsage.put(String.valueOf(box.getId()), totalUsageDelta);
        }
        
        listHolder.addValueToMap("totalUsage", totalUsage);

	    // Added only after every box has been read, so it always comes after the mailbox entries.
	    if(!unallocatedVoiceMailStats.isEmpty())
	        voiceMailStatsList.add(unallocatedVoiceMailStats);

    }
        

}
