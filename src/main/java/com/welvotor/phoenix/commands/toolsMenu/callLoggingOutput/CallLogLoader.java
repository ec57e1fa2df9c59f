package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumListDataAccessType;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.CompositeDataSplitter;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.RegexDataSplitter;

import java.text.MessageFormat;

/**
 * Loads and saves call logging settings under /db/System/callLogging. The type and location share
 * one node, typeLocation, which is split into two model fields.
 */
public class CallLogLoader extends AbstractModelLoader<CallLog> {
    
    // Splits the typeLoc on the system/callLogging node into a type and location
    private CompositeDataSplitter typeLocSplitter = new RegexDataSplitter("(CDR_[A-Z]*)(_UNIT[0-9])*", "{0}{1}") {
        // Need to hard-code the join for the corner case of CDR_DEACTIVATED because it doesn't include the location part
        public String join(String... toJoin) {
            // Gives back "CDR_DEACTIVATED" on its own, without any unit suffix being added to it.
            if(TypeEnum.CDR_DEACTIVATED.toString().equals(toJoin[0])) {
                return toJoin[0];
            } else {
                return super.join(toJoin);
            }
        }
    };
    
    private DataAccessProperties[] accessProperties = {
        new DataAccessProperties("emailEnabled", new MessageFormat("/db/System/callLogging/emailEnabled"), DataAccessType.BOOLEAN),
        new CompositeDataAccessProperties("/db/System/callLogging/typeLocation", typeLocSplitter,
            new CompositeDataAccessType("type", new EnumDataAccessType(TypeEnum.class)),
            new CompositeDataAccessType("location", new EnumDataAccessType(UnitEnum.class))),
        new DataAccessProperties("emailAddress", new MessageFormat("/db/System/callLogging/emailAddress"), DataAccessType.STRING),
        new DataAccessProperties("timeToSend", new MessageFormat("/db/System/callLogging/timeToSend"), DataAccessType.TIME),
        new DataAccessProperties("daysToSend", new MessageFormat("/db/System/callLogging/daysToSend"), new EnumListDataAccessType(DayEnum.class))
    };
    
    @Override
    protected void fetchModel(CallLog model) throws TSDataAccessException {
        loadModelObject(accessProperties, model);
        
        // Retrieve the list of active units to see if we need to set the http port & identifier for the CDR log
        UnitEnum.load(getCommunicationManager());
        
        DataEntry entry = new DataEntry("/db/System/callLogging/typeLocation");
        // Read straight from the box so the current type and location are used to decide on the
        // link.
        entry.setDirectToBox(true);
        getDataManager().get(entry);
        
        // Split the stored value into the cdr type and location
        String typeStr = typeLocSplitter.split(entry.getValue())[0];
        String location = typeLocSplitter.split(entry.getValue())[1];
        
        UnitEnum unit = (UnitEnum) new EnumDataAccessType(UnitEnum.class).translateValueForModel(null, location);
        TypeEnum type = (TypeEnum) (new EnumDataAccessType(TypeEnum.class)).translateValueForModel(null, typeStr);
        
        // Set the unitId, and the ip/port if the cdr type is to a file & the active unit selected to log to
        if((unit != null) && unit.isActive()) {
          if((type != null) && (type == TypeEnum.CDR_FILE)) {
            // The connection info is taken as host:port; only the host part is used, and the HTTP
            // port comes from /db/System/httpPort.
            String ipAddress = getDataManager().getConnectionInfo().split(":")[0];
            
            model.setHttpIPAddress(ipAddress);
            model.setHttpUnitId(unit.getId());
            model.setHttpPort(getDataManager().get("/db/System/httpPort"));
          }
        }

    }
    
    @Override
    protected void saveModel(CallLog modelObject) throws TSDataAccessException {
        saveModelObject(accessProperties, modelObject);
    }
}
