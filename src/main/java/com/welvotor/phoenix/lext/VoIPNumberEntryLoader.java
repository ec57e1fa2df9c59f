package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds the list of selectable VoIP numbers: the default first, then every enabled number on each
 * active box. Read-only; saving does nothing.
 */
public class VoIPNumberEntryLoader extends
        AbstractModelLoader<List<VoIPNumberEntry>>
{
    
    // -------------------------------------------------------------------------
    // variables
    // -------------------------------------------------------------------------
    
    private static final Log LOG = LogFactory
            .getLog(VoIPNumberEntryLoader.class);
    
    /**
     * In each path {0} is the box id and {1} the position, matching the loadModelObject arguments
     * boxId, voipId.
     */
    private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
            new DataAccessProperties("digits",
                    "/db/VoIP/number[{1}]/box[{0}]/digits",
                    DataAccessType.STRING),
            new DataAccessProperties("enabled",
                    "/db/VoIP/number[{1}]/box[{0}]/enabled",
                    DataAccessType.BOOLEAN),
            new DataAccessProperties("serviceProvider",
                    "/db/VoIP/number[{1}]/box[{0}]/serviceProvider",
                    new EnumDataAccessType(ServiceProviderEnum.class)) };
    
    // -------------------------------------------------------------------------
    // methods
    // -------------------------------------------------------------------------
    
    @Override
    protected void fetchModel(List<VoIPNumberEntry> model)
            throws TSDataAccessException
    {
        if (LOG.isDebugEnabled())
            LOG.debug("enter fetchModel()");
        
        // fetch the boxes
        ArrayList<TSBox> activeBoxes = TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes();
        
        // clear the model list
        model.clear();
        
        // set the default voip number to be first in line
        model.add(VoIPNumberEntry.DEFAULT);
        
        // fetch each box's voip numbers
        for (TSBox box : activeBoxes)
        {
            // get the box id
            int boxId = box.getId();
            
            // get the VoIP trunk number
            int voIPTrunks = box.getVoIPTrunks();
            
            // if there are no voIP trunks, just continue
            if (0 == voIPTrunks)
                continue;
            
            // compute the maximum number of voip numbers
            int maxVoipNumbers = ((3 * voIPTrunks) + 1); // 3 per trunk + 1
            
            // iterate through each of the voip number positions
            for (int voipId = 1; voipId < maxVoipNumbers; voipId++)
            {
                // create a new voip number entry object
                VoIPNumberEntry voipNumber = new VoIPNumberEntry(boxId, voipId);
                
                if (LOG.isDebugEnabled())
                    LOG.debug("fetched: " + voipNumber);

                // load the properties to this model object
                loadModelObject(accessProperties, voipNumber, boxId, voipId);

                // only add the voipNumber entry to the model if it is enabled
                if (voipNumber.isEnabled())
                {
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("fetched: " + voipNumber + " isEnabled");
                        LOG.debug("fetched: " + voipNumber.getDigits()
                                + " digits");
                    }
                    model.add(voipNumber);
                }
            }
        }
        
        if (LOG.isDebugEnabled())
            LOG.debug("exit fetchModel()");
    }
    
    // -------------------------------------------------------------------------
    
    @Override
    protected void saveModel(List<VoIPNumberEntry> model)
            throws TSDataAccessException
    {
        // no-op
    }
    
    // -------------------------------------------------------------------------
    
}
