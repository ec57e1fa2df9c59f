/*
 * Maps mode settings between database paths and the ModeSettings model with its per-day
 * ScheduleDayOfWeek children. A static block builds two fixed property tables once: master entries
 * bound to ModeSettings fields, and detail entries whose paths keep a {0} slot for the day.
 * fetchModel fills the master object, loads the mode enumeration, registers change listeners and
 * then fills each day. saveChangeModel routes each pending change to the table matching its model
 * type and saves the mode enumeration last.
 */
package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ModeSettingsLoader extends AbstractModelLoader<ModeSettings> {
	/**
	 * Shared by the currentMode and mode3Cascade entries and by the listeners in fetchModel, so
	 * loading and pushed updates use one translator.
	 */
	private static final DataAccessType<?> MODE_DATA_TYPE = new EnumDataAccessType(ModeEnum.class);
    private static final DataAccessType<?> CAL_DATA_TYPE = RunningCalendarDataAccessType.instance();
    
	private static final DataAccessProperties[] masterProperties;
	private static DataAccessProperties[] detailProperties;
	
	static {
		List<DataAccessProperties> props = new ArrayList<DataAccessProperties>();
		
		props.add(new DataAccessProperties("useAutoModeSwitching", new MessageFormat("/db/mode/useAutoModeSwitching"), DataAccessType.BOOLEAN));
        props.add(new DataAccessProperties("currentMode", new MessageFormat("/db/mode/currentMode"), MODE_DATA_TYPE));              
        props.add(new DataAccessProperties("mode3Cascade", new MessageFormat("/db/mode/mode3Cascade"), MODE_DATA_TYPE));        
        props.add(new DataAccessProperties("mode3Dates", new MessageFormat("/db/mode/mode3Dates"), DataAccessType.DATE_LIST));
        props.add(new DataAccessProperties("mode3Country", new MessageFormat("/db/mode/mode3Country"), DataAccessType.STRING));
        
        // The running calendar is read from the system time path rather than the mode subtree; the
        // view stops its ticking thread on close.
        props.add(new DataAccessProperties("runningCalendar", new MessageFormat("/db/System/time/dateAndTime"), CAL_DATA_TYPE));
        
        masterProperties = props.toArray(new DataAccessProperties[0]);
        
        props = new ArrayList<DataAccessProperties>();
        
        props.add(new DataAccessProperties("continuousRun", new MessageFormat("/db/mode/dayOfWeek[{0}]/continuousRun"), DataAccessType.BOOLEAN));
        props.add(new DataAccessProperties("continuousRunMode", new MessageFormat("/db/mode/dayOfWeek[{0}]/continuousRunMode"), new EnumDataAccessType(ModeEnum.class)));
        // Field patterns use the 0-based array index, while the database path patterns use a
        // 1-based index.
        MessageFormat SWITCH_TIME_ACTIVE_FIELD = new MessageFormat("switchTimes[{0}].active");
        // The quotes make MessageFormat emit a literal {0 followed by }, so formatting with the
        // switch index yields e.g. /db/mode/dayOfWeek[{0}]/switchTimes[1]/active, and that result
        // becomes a new MessageFormat whose {0} is left for the day id.
        MessageFormat SWITCH_TIME_ACTIVE_PATH = new MessageFormat("/db/mode/dayOfWeek['{0'}]/switchTimes[{0}]/active");
        MessageFormat SWITCH_TIME_MODE_FIELD = new MessageFormat("switchTimes[{0}].mode");
        MessageFormat SWITCH_TIME_MODE_PATH = new MessageFormat("/db/mode/dayOfWeek['{0'}]/switchTimes[{0}]/mode");
        MessageFormat SWITCH_TIME_TIME_FIELD = new MessageFormat("switchTimes[{0}].time");
        MessageFormat SWITCH_TIME_TIME_PATH = new MessageFormat("/db/mode/dayOfWeek['{0'}]/switchTimes[{0}]/time");
        
        
        // With MAX_SWITCH_TIME of 4 this adds twelve entries, fourteen in the detail table in all;
        // index 0 maps field switchTimes[0].time to path segment switchTimes[1]/time.
        for (int index = 0; index < ScheduleDayOfWeek.MAX_SWITCH_TIME; index++) {
        	int dbIndex = index + 1;
        	props.add(new DataAccessProperties(SWITCH_TIME_ACTIVE_FIELD.format(new Object[] {index}), new MessageFormat(SWITCH_TIME_ACTIVE_PATH.format(new Object[] {dbIndex})), DataAccessType.BOOLEAN));
        	props.add(new DataAccessProperties(SWITCH_TIME_MODE_FIELD.format(new Object[] {index}), new MessageFormat(SWITCH_TIME_MODE_PATH.format(new Object[] {dbIndex})), new EnumDataAccessType(ModeEnum.class)));
        	props.add(new DataAccessProperties(SWITCH_TIME_TIME_FIELD.format(new Object[] {index}), new MessageFormat(SWITCH_TIME_TIME_PATH.format(new Object[] {dbIndex})), DataAccessType.TIME));
        }
        
        detailProperties = props.toArray(new DataAccessProperties[0]);
	}


	@Override
	protected void fetchModel(ModeSettings settings) throws TSDataAccessException {
		// The master object is loaded first, then the enumeration and listeners, and only then
		// each day, whose id fills the {0} slot in the detail paths.
		loadModelObject(masterProperties, settings);
		ModeEnum.load(getCommunicationManager());
		// Listeners keep currentMode and runningCalendar in step when these db paths change (a file
		// takes a new current mode on its load path, a unit by the command).
		addPropertyChangeListener(settings, "/db/mode/setCurrentModeCommand", "currentMode", MODE_DATA_TYPE);
		addPropertyChangeListener(settings, "/db/mode/currentMode", "currentMode", MODE_DATA_TYPE);
		addPropertyChangeListener(settings, "/db/System/time/timeConfig", "runningCalendar", CAL_DATA_TYPE);
		
		for (ScheduleDayOfWeek model : settings.getDaysOfWeek()) {
			loadModelObject(detailProperties, model, model.getId());
		}
	}
	
	
	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
        for (ChangeModel change : changeSetProvider.getDetailChanges()) {
        	
        	Object model = change.getModel();
            
            if (model instanceof ScheduleDayOfWeek) {
            	final int id = ((ScheduleDayOfWeek)model).getId();
            	// Day changes need the day id for the path slot; master changes use the unindexed
            	// master table, and changes of any other model type are skipped.
            	saveChangeModel(detailProperties, change, id);
            
            } else if (model instanceof ModeSettings) {
            	saveChangeModel(masterProperties, change);
            }
        }
        
        ModeEnum.save(getCommunicationManager());
	}
}
