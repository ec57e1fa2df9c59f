/*
 * Loads the About model by mapping each property name to a database path template and a data type,
 * then passing the whole list to loadModelObject. The list is rebuilt on every fetch because the
 * voicemail paths depend on which boxes are currently active. After loading, fetchModel registers
 * change listeners on the mode, time and config-change paths so the model keeps receiving updates.
 * saveModel has an empty body.
 */
package com.welvotor.phoenix.about;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.scheduling.ModeEnum;
import com.welvotor.phoenix.scheduling.RunningCalendarDataAccessType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loader for about.
 */
public class AboutLoader extends AbstractModelLoader<About> {

    private static final Log logger = LogFactory.getLog(AboutLoader.class);
    
    /**
     * Converts mode values to and from ModeEnum. It is shared by the initial load and the mode
     * change listener.
     */
    private static final DataAccessType<?> MODE_DATA_TYPE = new EnumDataAccessType(
            ModeEnum.class);

    private static final DataAccessType<?> CAL_DATA_TYPE = RunningCalendarDataAccessType
    .instance();
    /**
     * Number of hardwareVersions slots. Indices 0 to 3 map to the paths box[1] to box[4].
     */
    public static final int MAX_BOXES = 4;

    private DataAccessProperties[] accessProperties;

    /**
     * Fills accessProperties.
     */
    private void initialize() {

        // initialize the internal access properties array
        ArrayList<DataAccessProperties> props = new ArrayList<DataAccessProperties>();
        // The runningCalendar property goes through setRunningCalendar, which starts the clock.
        props.add(new DataAccessProperties("runningCalendar", new MessageFormat(
                "/db/System/time/dateAndTime"), CAL_DATA_TYPE));
           
        props.add(new DataAccessProperties(
                "currentMode",
                new MessageFormat("/db/mode/currentMode"),
                MODE_DATA_TYPE));
        
        props.add(new DataAccessProperties(
                "lastConfigDate",
                new MessageFormat("/db/System/lastConfigChangeDate"),
                DataAccessType.DATE));    
        
        props.add(new DataAccessProperties(
                "lastConfigTime",
                new MessageFormat("/db/System/lastConfigChangeTime"),
                DataAccessType.TIME));    
        
        
        // The property index is 0-based and the path index is 1-based. For example, boxId 0 gives
        // "hardwareVersions[0]" read from "db/platform/box[1]/hardwareVer".
        for (int boxId = 0; boxId < MAX_BOXES; boxId++) {
            props.add(new DataAccessProperties(
                    "hardwareVersions[" + boxId + "]", new MessageFormat(
                            "db/platform/box[" + (boxId + 1) + "]/hardwareVer"),
                            DataAccessType.STRING));
        }

        props.add(new DataAccessProperties("countryInfo", new MessageFormat(
                "db/countryInfo/countryCode"), CountryInfoDataAccessType.instance()));
        try {
            TSProperties sysProps = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
            List<TSBox> boxes = sysProps.getActiveBoxes();
            
            // Every active box adds two entries under the same property names, so the accumulating
            // setters in About sum the counts. For example, two active boxes add four entries.
            for(TSBox box : boxes) {
                props.add(new DataAccessProperties("newVoicemail", new MessageFormat(
                "/db/memoryStats/box[" + box.getId() + "]/totalNewMessages"), DataAccessType.INTEGER));

                props.add(new DataAccessProperties("totalVoicemail", new MessageFormat(
                "/db/memoryStats/box[" + box.getId() + "]/totalAllMessages"), DataAccessType.INTEGER));
            }
        } catch (TSDataAccessException dae) {
            // If the system properties cannot be read, no voicemail entries are added, and both
            // counts stay at zero after the clear in fetchModel.
            logger.error("Failed to resolve voicemail stats paths", dae);
        }
        accessProperties = props.toArray(new DataAccessProperties[]{});

    }

    @Override
    protected void fetchModel(About about) throws TSDataAccessException {

        // Runs on every fetch so the voicemail paths follow the current set of active boxes.
        initialize();

        // Supplies MAX_BOXES empty slots for the indexed hardwareVersions properties to fill.
        about.setHardwareVersions(new String[MAX_BOXES]);
        
        String connType = this.getCommunicationManager().getSystemConnectionType().toString();
        about.setConnectionType(connType);

        // Must come before loadModelObject, or the voicemail setters would add to totals from an
        // earlier load.
        about.clearVoiceMailStats();
        loadModelObject(accessProperties, about);

        ModeEnum.load(getCommunicationManager());

        // These paths differ from some of the load paths: mode changes are watched on
        // setCurrentModeCommand and time changes on timeConfig.
        addPropertyChangeListener(about,
                "/db/mode/setCurrentModeCommand", "currentMode",
                MODE_DATA_TYPE);
        addPropertyChangeListener(about,
                "/db/System/time/timeConfig", "runningCalendar", CAL_DATA_TYPE);
        addPropertyChangeListener(about,
                "/db/System/lastConfigChangeDate", "lastConfigDate", DataAccessType.DATE);
        addPropertyChangeListener(about,
                "/db/System/lastConfigChangeTime", "lastConfigTime", DataAccessType.TIME);
        
        about.setFileConnection(getCommunicationManager().isFile());
    }
    
    
    @Override
    protected void saveModel(About modelObject) throws TSDataAccessException {

    }
}
