/*
 * Builds the list of discovered phones. It runs the discovery trigger command, reads MAC and model
 * pairs from the numbered discovery entries, then adds display names taken from local extension
 * boxes whose activation type has the owner enabled. Each MAC becomes one DiscoveredPhone per
 * matching box name, or a single nameless one when no box matches. Saving does nothing. The two
 * public remove methods issue data-store commands and log failures instead of throwing them.
 */
package com.welvotor.phoenix.lext.phonediscovery;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiscoveredPhoneLoader extends AbstractModelLoader<ObjectListHolder<DiscoveredPhone>>
{
    private static final Log LOG = LogFactory.getLog(DiscoveredPhoneLoader.class);
    /**
     * The {0} slot takes the 1-based entry index, so entry 3 gives
     * "/db/discoveredPhones/entry[3]/macAddress".
     */
    private final MessageFormat MAC_PATH_FORMAT = new MessageFormat("/db/discoveredPhones/entry[{0}]/macAddress");
    private final MessageFormat MODEL_PATH_FORMAT = new MessageFormat("/db/discoveredPhones/entry[{0}]/phoneType");
    
    private final DataAccessType<PhoneModelEnum> MODEL_TYPE = new EnumDataAccessType<PhoneModelEnum>(PhoneModelEnum.class, true);
    
    public DiscoveredPhoneLoader()
    {
        super();
    }

    @Override
    protected void fetchModel(ObjectListHolder<DiscoveredPhone> model) throws TSDataAccessException
    {
        // Runs the discovery trigger command before the entries below are read.
        getDataManager().execute("/db/discoveredPhones/triggerRTXDiscoveryCommand");
        
        // Cleared so a reload replaces the previous result instead of appending to it.
        model.clear();
        
        // Maps each discovered MAC address to the model of that phone.
        Map<String, PhoneModelEnum> discoveredMap = new HashMap<String, PhoneModelEnum>();
        
        // Indexes are 1-based up to the occurrence count from QueryUtil, which is queried again on
        // each pass.
        for(int entry = 1; entry <= QueryUtil.getMaxOccurrences("/db/discoveredPhones/entry"); entry++)
        {
        	String macAddress = getDataManager().get(MAC_PATH_FORMAT.format(new Object[]{entry}));
            String phoneModelStr = getDataManager().get(MODEL_PATH_FORMAT.format(new Object[]{entry}));
        	
        	// The first entry with a null or empty MAC ends the scan, and later entries are not
        	// read, although its model string has already been fetched.
        	if(macAddress == null || macAddress.length() <= 0)
    		{
    			break;
    		}
        	
    		PhoneModelEnum phoneModel = MODEL_TYPE.translateValueForModel(null, phoneModelStr);
    		// If the same MAC appears twice, the later entry's model wins. Because a HashMap is
    		// used, the resulting list order does not follow entry order.
    		discoveredMap.put(macAddress, phoneModel);
        }

        // The box lookup is skipped entirely when nothing was discovered.
        if(!discoveredMap.isEmpty())
        {
            Map<String, List<String>> macToDisplayNameMap = getMacToDisplayNameMap();
            
            for(String macAddress : discoveredMap.keySet())
            {
                // Example: MAC A used by two owner-enabled boxes named X and Y yields two phones
                // with MAC A. MAC B with no box yields one phone whose display name stays empty.
                if(macToDisplayNameMap.containsKey(macAddress))
                {
                    for(String displayName : macToDisplayNameMap.get(macAddress))
                    {
                        DiscoveredPhone phone = new DiscoveredPhone();
                        phone.setDisplayName(displayName);
                        phone.setMacAddress(macAddress);
                        phone.setPhoneModel(discoveredMap.get(macAddress));
                        model.getList().add(phone);
                    }
                }
                else
                {
                    DiscoveredPhone phone = new DiscoveredPhone();
                    phone.setMacAddress(macAddress);
                    phone.setPhoneModel(discoveredMap.get(macAddress));
                    model.getList().add(phone);
                }
                
            }
            
        }
    }
    
    /**
     * Maps each local extension box MAC to the display names of the boxes using it. A box counts
     * only when its activation type, read from the /db/localVM entry with the same VM and box
     * indexes, reports the owner as enabled. A MAC shared by several such boxes collects their
     * names in the order the entries are returned.
     */
    private Map<String, List<String>> getMacToDisplayNameMap() throws TSDataAccessException
    {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        DataBunch dataBunch = new DataBunch("/db/localExt/box/macAddress", true);
        getDataManager().get(dataBunch);

        for(DataEntry entry : dataBunch.getEntries())
        {

            // The activation type lives under /db/localVM, so both indexes of the MAC entry are
            // copied across to read the matching box.
            DataEntry activeEntry = new DataEntry("/db/localVM/box/activationType");
            int vmId = entry.getPathContext("/db/localExt");
            activeEntry.setPathContext("/db/localVM", vmId);
            int boxId = entry.getPathContext("/db/localExt/box");
            activeEntry.setPathContext("/db/localVM/box", boxId);
            getDataManager().get(activeEntry);
            ActivationTypeDataAccessType type = ActivationTypeDataAccessType.getInstance();
            if(type.translateValueForModel(activeEntry.getPath(), activeEntry.getValue()).isOwnerEnabled())
            {
                String mac = entry.getValue();
                DataEntry dnEntry = new DataEntry("/db/localExt/box/displayName");
                // Reuses the MAC entry's context, so the name comes from the same box as the MAC.
                dnEntry.setContext(entry.getContext());
                getDataManager().get(dnEntry);
                if(!map.containsKey(mac))
                {
                    map.put(mac, new ArrayList<String>());
                }
                map.get(mac).add(dnEntry.getValue());
            }
        }

        return map;
    }

    /**
     * Discovery results are not written back; changes reach the store only through the remove
     * commands.
     */
    @Override
    protected void saveModel(ObjectListHolder<DiscoveredPhone> model) throws TSDataAccessException
    {
        //Do Nothing
    }

    /**
     * Failures are only logged, so callers cannot tell whether the entries were removed.
     */
    public void removeAllEntries()
    {
        CommandEntry entry;
        try
        {
            entry = new CommandEntry("/db/discoveredPhones/removeAllEntriesCommand");
            getDataManager().execute(entry);
        }
        catch(TSDataAccessException exception)
        {
            LOG.error("removeAllEntries()", exception);
        }
    }

    public void removeEntryByMAC(String macAddress)
    {
        CommandEntry entry;
        try
        {
            entry = new CommandEntry("/db/discoveredPhones/removeEntryByMACCommand");
            // The MAC is passed as the command value to choose which entry to drop.
            entry.setValue(macAddress);
            getDataManager().execute(entry);
        }
        catch(TSDataAccessException exception)
        {
            LOG.error("removeEntryByMAC(String)", exception);
        }

    }
}
