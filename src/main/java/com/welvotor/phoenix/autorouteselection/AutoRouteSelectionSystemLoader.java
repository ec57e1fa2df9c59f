/*
 * Loads and saves the auto route selection system through indexed data paths. fetchModel first
 * loads the shared hunt group options, then builds entries 1 to 36, each read from its entry
 * paths, and finally reads the system fields. saveChangeModel walks the form's detail changes and
 * writes each one with the property set that matches its model type; changes of any other type are
 * skipped.
 */
package com.welvotor.phoenix.autorouteselection;

import com.welvotor.phoenix.common.loaders.HuntGroupOptionsSubLoader;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.SortedEnumListDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.RegexDataSplitter;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AutoRouteSelectionSystemLoader extends AbstractModelLoader<AutoRouteSelectionSystem>{

	private static final String ACTION_PREFIX = "ACTION_";
	private static final String DIGITS_PREFIX = "_DIGITS";
	private static final String BLOCK_CALLS_ACTION = "BLOCKCALLS";  

	/**
	 * Maps actions to stored text and back. null becomes "", a block-calls action becomes
	 * BLOCKCALLS, and a hunt group action becomes its hunt group string. When reading, any text
	 * other than BLOCKCALLS is tried as a HuntGroupEnum name, and a failed lookup returns null. A
	 * null value throws at equals.
	 */
	private DataAccessType<AutoRouteSelectionAction> actionDataType = new DataAccessType<AutoRouteSelectionAction>(){

		public String translateValueForDB(String path, AutoRouteSelectionAction value) {
			if (value == null){
				return "";
			}
			if (value.isBlockCallsAction()){
				return BLOCK_CALLS_ACTION;
			}
			if (value.hasHuntGroup()){
				return value.getHuntGroupString();
			}
			return "";

		}

		public AutoRouteSelectionAction translateValueForModel(String path, String value) {
			AutoRouteSelectionAction action = null;

			if (value.equals(BLOCK_CALLS_ACTION)){
				action = new AutoRouteSelectionAction(true);
			}else{
				try{
					HuntGroupEnum hg = HuntGroupEnum.valueOf(value);
					action = new AutoRouteSelectionAction(hg);
				}catch(Exception e){
				}
			}
			return action;
		}};


	/**
	 * System-level fields. countryInfo is read from the country code path and converted by
	 * CountryInfoDataAccessType.
	 */
	DataAccessProperties[] autoRouteSystemAccessProperties = {
			new DataAccessProperties("enabled", new MessageFormat("/db/ars/system/enabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("idt", new MessageFormat("/db/ars/system/IDT"), new EnumDataAccessType(AutoRouteSelectionSystem.IDTTypes.class)),
			new DataAccessProperties("huntGroupOptions.selectedHuntGroups", new MessageFormat("/db/ars/system/huntGroupAccess"), new SortedEnumListDataAccessType(HuntGroupEnum.class)),
			new DataAccessProperties("huntGroupOptions.hg80EnforceRules", new MessageFormat("/db/ars/system/hg80EnforceRules"), DataAccessType.BOOLEAN),
			new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"), CountryInfoDataAccessType.instance()),
	};

	/**
	 * One stored value per entry holds both action and leading digits. For example,
	 * "ACTION_BLOCKCALLS_DIGITS110" splits into action "BLOCKCALLS" and leadingDigits "110", and
	 * writing rebuilds that pattern. Model carrier indexes 0 and 1 map to path carrier[1] and
	 * carrier[2]. runAlways is stored negated.
	 */
	DataAccessProperties[] autoRouteAccessProperties = {
			new CompositeDataAccessProperties("/db/ars/entry[{0}]/action",new RegexDataSplitter("ACTION_(.*)_DIGITS(.*)", "ACTION_{0}_DIGITS{1}"), new CompositeDataAccessType("action", actionDataType), new CompositeDataAccessType("leadingDigits", DataAccessType.STRING)),
			new DataAccessProperties("carrierCode[0]", new MessageFormat("/db/ars/entry[{0}]/carrier[1]/code"),DataAccessType.STRING),
			new DataAccessProperties("carrierTime[0]", new MessageFormat("/db/ars/entry[{0}]/carrier[1]/time"),DataAccessType.TIME),
			new DataAccessProperties("carrierCode[1]", new MessageFormat("/db/ars/entry[{0}]/carrier[2]/code"),DataAccessType.STRING),
			new DataAccessProperties("carrierTime[1]", new MessageFormat("/db/ars/entry[{0}]/carrier[2]/time"),DataAccessType.TIME),
			new DataAccessProperties("runAlways", new MessageFormat("/db/ars/entry[{0}]/runAlways"),DataAccessType.NEGATED_BOOLEAN),
	};

	/**
	 * Entries are built with indexes 1 to 36.
	 */
	public static final int MAX_AUTO_ROUTE_SELECTION = 36;


	private HuntGroupOptionsSubLoader huntGroupLoader = new HuntGroupOptionsSubLoader();


	@Override
	protected void fetchModel(AutoRouteSelectionSystem autoRouteSelectionSystem) throws TSDataAccessException {
		// The sub-loader needs the current communication manager before every load or save.
		huntGroupLoader.setCommunicationManager(getCommunicationManager());
		huntGroupLoader.load(autoRouteSelectionSystem.getHuntGroupOptions());


		List<AutoRouteSelection> list = new ArrayList<AutoRouteSelection>();
		// Starting at 1 makes entry 1 fill {0} in "/db/ars/entry[{0}]" with its id string.
		for (int index = 1;index <= MAX_AUTO_ROUTE_SELECTION;index++){
			AutoRouteSelection autoRouteSelection = new AutoRouteSelection(index, autoRouteSelectionSystem.getHuntGroupOptions());
			String id = "" + autoRouteSelection.getId();
			loadModelObject(autoRouteAccessProperties, autoRouteSelection, id);
			list.add(autoRouteSelection);
			// Every entry gets the same list, which grows during the loop, so after the loop each
			// entry sees all 36.
			autoRouteSelection.setArsList(list);
		}
		autoRouteSelectionSystem.setAutoRouteSelections(list);


		loadModelObject(autoRouteSystemAccessProperties, autoRouteSelectionSystem);

	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		huntGroupLoader.setCommunicationManager(getCommunicationManager());

		// Entries are written under their own id. The system change, built with id -1, is written
		// without an index.
		for (ChangeModel change : changeSetProvider.getDetailChanges()){
			Object model = change.getModel();
			if(model instanceof AutoRouteSelection){
				String id = ""+((AutoRouteSelection) model).getId();
				saveChangeModel(autoRouteAccessProperties, change, id);
			} else if(model instanceof AutoRouteSelectionSystem){
				saveChangeModel(autoRouteSystemAccessProperties, change);
			}
		}
	}

}
