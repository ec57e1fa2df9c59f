/*
 * Reads and writes the call routing settings of one CallRouting object. These are the holiday-mode
 * cascade choice and, for modes 1 and 2 and optionally mode 3, the action and ring count under the
 * object's path prefix. fetchModel loads the mode list first, fills the extension map once with
 * every active local extension on the active boxes, then reads the properties. hasMode3 decides,
 * both on load and on save, whether the two mode-3 entries are included. Changes are saved by
 * walking the change set and writing each CallRouting found in it.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CallActionHandlerDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CallRoutingLoader extends AbstractModelLoader<CallRouting> {
    
    private static final Log LOG = LogFactory.getLog(CallRoutingLoader.class);

    private static final MessageFormat LEXT_KEY = new MessageFormat("LEXT_BOX{0}_POS{1}");
    
    /**
     * Paths starting with {0} are completed with callRouting.getPrefix(). The holiday-mode entry
     * uses a fixed absolute path, so it is the same for every prefix.
     */
    private static DataAccessProperties[] accessPropertiesNoMode3 = new DataAccessProperties[] {
        new DataAccessProperties("modeForHolidayMode", 
            "/db/mode/mode3Cascade", new EnumDataAccessType(ModeEnum.class)),

        new DataAccessProperties("actions[MODENAME1]",
            "{0}/callHandling/mode[1]/action", new CallActionHandlerDataAccessType()),
            
        new DataAccessProperties("actions[MODENAME2]",
            "{0}/callHandling/mode[2]/action", new CallActionHandlerDataAccessType()),

        new DataAccessProperties("ringCounts[MODENAME1]",
            "{0}/callHandling/mode[1]/rings", 
            new EnumDataAccessType(NotificationOptions.RingsBetween.class)),
            
        new DataAccessProperties("ringCounts[MODENAME2]",
            "{0}/callHandling/mode[2]/rings", 
            new EnumDataAccessType(NotificationOptions.RingsBetween.class)),
    };
    
    /**
     * The same set as above plus two mode-3 entries, whose paths use mode3Rings and mode3Action
     * rather than a mode[3] index.
     */
    private static DataAccessProperties[] accessPropertiesWithMode3 = new DataAccessProperties[] {
        new DataAccessProperties("modeForHolidayMode",
            "/db/mode/mode3Cascade", new EnumDataAccessType(ModeEnum.class)),

        new DataAccessProperties("actions[MODENAME1]",
            "{0}/callHandling/mode[1]/action", new CallActionHandlerDataAccessType()),
            
        new DataAccessProperties("actions[MODENAME2]",
            "{0}/callHandling/mode[2]/action", new CallActionHandlerDataAccessType()),

        new DataAccessProperties("ringCounts[MODENAME1]",
            "{0}/callHandling/mode[1]/rings", 
            new EnumDataAccessType(NotificationOptions.RingsBetween.class)),
            
        new DataAccessProperties("ringCounts[MODENAME2]",
            "{0}/callHandling/mode[2]/rings", 
            new EnumDataAccessType(NotificationOptions.RingsBetween.class)),

        new DataAccessProperties("ringCounts[MODENAME3]",
            "{0}/callHandling/mode3Rings", 
            new EnumDataAccessType(NotificationOptions.RingsBetween.class)),
            
        new DataAccessProperties("actions[MODENAME3]",
            "{0}/callHandling/mode3Action", new CallActionHandlerDataAccessType()),
    };

    /**
     * Used only to find which local extensions exist; it must share this loader's communication
     * manager.
     */
    private final LightExtensionLoader lextLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");

    @Override
    public void setCommunicationManager(
            CommunicationManager communicationManager) {
        super.setCommunicationManager(communicationManager);
        lextLoader.setCommunicationManager(communicationManager);
    }
    
    @Override
    protected void saveChangeModel(ChangeSetProvider changeSetProvider)
            throws TSDataAccessException {
        if (LOG.isDebugEnabled())
            LOG.debug("enter saveChangeModel");
        
        // Only models that are CallRouting instances are saved; other model types in the change
        // set are skipped.
        for (ChangeModel detail : changeSetProvider.getDetailChanges()) {
            for (Object model : detail.getModels()) {
                if (model instanceof CallRouting) {
                    saveModel((CallRouting)model);
                }
            }
        }
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("exit saveChangeModel");
        }
    }

    @Override
    public void saveModel(CallRouting callRouting) throws TSDataAccessException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("enter saveModel(" + callRouting + ")");
        }
        
        // The mode-3 pair is written only when hasMode3 is true, matching the set fetchModel
        // reads.
        if (callRouting.hasMode3()) {
            saveModelObject(accessPropertiesWithMode3, callRouting,
                    callRouting.getPrefix());
        } else {
            saveModelObject(accessPropertiesNoMode3, callRouting,
                    callRouting.getPrefix());
        }
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("exit saveModel(" + callRouting + ")");
        }

    }
    
    @Override
    protected void fetchModel(CallRouting callRouting)
            throws TSDataAccessException {
        // Modes are loaded before the properties, since the holiday-mode field is read as a
        // ModeEnum value.
        ModeEnum.load(getCommunicationManager());
        // The extension map is filled only while it is empty, so later fetches reuse it. Its keys
        // are each extension's toString value.
        if (callRouting.getExtensionMap().isEmpty()) {
            List<LightExtension> extensions = fetchAvailableExtensions();
            for (LightExtension extension : extensions) {
                callRouting.getExtensionMap().put(extension.toString(), extension);
            }
        }
        
        if (callRouting.hasMode3()) {
            loadModelObject(accessPropertiesWithMode3, callRouting,
                    callRouting.getPrefix());
        } else {
            loadModelObject(accessPropertiesNoMode3, callRouting,
                    callRouting.getPrefix());
        }
    }
    
    /**
     * Builds one LEXT_KEY candidate per local extension id on each active box, reads them through
     * the nested loader, then drops the inactive ones. The result can be empty.
     */
    private List<LightExtension> fetchAvailableExtensions() 
        throws TSDataAccessException {
        
        TSProperties systemProperties = 
            TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        List<LightExtension> extensions = new ArrayList<LightExtension>();
        
        for (TSBox box : systemProperties.getActiveBoxes()) {
            int boxId = box.getId();
            for (int extId = Constants.MIN_LOCAL_EXTENSION; 
                    extId <= Constants.MAX_LOCAL_EXTENSION; extId++) {
                extensions.add(new LightExtension(extId, boxId, LEXT_KEY));
            }
        }
        
        // The candidates are read in place through fetchModel, called directly rather than through
        // load.
        lextLoader.fetchModel(extensions);
        
        // Removal goes through the iterator so the list can shrink during the walk.
        ListIterator<LightExtension> it = extensions.listIterator();
        while (it.hasNext()) {
            if (!it.next().isActive()) {
                it.remove();
            }
        }
        
        return extensions;
    }
}
