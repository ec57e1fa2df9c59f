/*
 * Reads every auto call-back entry from the device database and writes back changes. fetchModel
 * first builds one list of candidate trigger lines: the PSTN lines of all active boxes, followed
 * by their VoIP numbers. It then creates MAX_AUTO_CALL_BACK entries per active box and loads each
 * entry's hunt group options, fields and stored trigger line. Each entry gets the shared trigger
 * line list and the shared result list. Database paths come from MessageFormat patterns filled
 * with the entry index and box id.
 */
package com.welvotor.phoenix.autocallback;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.HuntGroupOptionsSubLoader;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.SortedEnumListDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AutoCallBackLoader extends AbstractModelLoader<ObjectListHolder<AutoCallBack>> {

	/**
	 * Stores a trigger line as its constructDBString text and writes an empty string for null.
	 * Reading goes through TriggerLine.parseDBString.
	 */
	private DataAccessType<TriggerLine> triggerLineType = new DataAccessType<TriggerLine>() {

		@Override
		public String translateValueForDB(String explicitPath, TriggerLine value) {
			if (value != null){
				return value.constructDBString();
			} else {
				return "";
			}
		}

		@Override
		public TriggerLine translateValueForModel(String explicitPath, String value) {
			return TriggerLine.parseDBString(value);
		}
	};

	
	/*  
	 *  Number of auto call-back entries per box.
	 */
	public static final int MAX_AUTO_CALL_BACK = 4;

	/**
	 * Pattern argument {0} is the entry index and {1} the box id, so entry 2 on box 1 reads
	 * /db/callback/auto[2]/box[1]/active. The two huntGroupOptions paths write into the nested
	 * hunt group object, with the selected groups stored as a sorted enum list.
	 */
	private DataAccessProperties accessProperties[] = new DataAccessProperties[] {
			new DataAccessProperties("active", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/active"), DataAccessType.BOOLEAN),
			new DataAccessProperties("label", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/label"), DataAccessType.STRING),
			
			new DataAccessProperties("allowCallbridge", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/allowCallbridge"), DataAccessType.BOOLEAN),
			new DataAccessProperties("useAnnouncement", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/useAnnouncement"), DataAccessType.BOOLEAN),
			new DataAccessProperties("number", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/number"), DataAccessType.STRING),
			new DataAccessProperties("usePrefix", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/usePrefix"), DataAccessType.BOOLEAN),
			new DataAccessProperties("prefix", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/prefix"), DataAccessType.STRING),
			new DataAccessProperties("usePassword", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/usePassword"), DataAccessType.BOOLEAN),
			new DataAccessProperties("password", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/password"), DataAccessType.STRING),
			new DataAccessProperties("triggerLine", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/triggerLine"), triggerLineType),
			new DataAccessProperties("huntGroupOptions.selectedHuntGroups", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/huntGroupAccess"), new SortedEnumListDataAccessType(HuntGroupEnum.class)),
			new DataAccessProperties("huntGroupOptions.hg80EnforceRules", new MessageFormat("/db/callback/auto[{0}]/box[{1}]/hg80EnforceRules"), DataAccessType.BOOLEAN)
			};

	private HuntGroupOptionsSubLoader huntGroupLoader = new HuntGroupOptionsSubLoader();

	@Override
	protected void fetchModel(ObjectListHolder<AutoCallBack> o) throws TSDataAccessException {

		TSProperties props =
				TSPropertiesLoader.getSystemProperties(getCommunicationManager());

		List<AutoCallBack> finalList = new ArrayList<AutoCallBack>();
		List<TSBox> boxes = props.getActiveBoxes();

		// Fetched once and shared by every entry, so each entry's getTriggerLines filters the same
		// list by its own box.
		List<TriggerLine> triggerLines = fetchAvailableLines();
		for (TSBox box : boxes)
		{
			// Entry indices run from 1 to MAX_AUTO_CALL_BACK inclusive, and each index is the
			// value passed as {0}.
			for (int index=1; index<= MAX_AUTO_CALL_BACK; index++)
			{
				AutoCallBack callback = new AutoCallBack(index, box.getId());
				// Hunt group options are loaded before the entry's own fields, because
				// loadModelObject then writes the stored selected groups and hg80EnforceRules into
				// the same options object.
				loadHuntGroupOptions(callback.getHuntGroupOptions(), props);
				loadModelObject(accessProperties, callback, callback.getId(), callback.getBoxId());

				TriggerLine triggerLine = callback.getTriggerLine();
				// The stored trigger line gets this entry's box id, then loads its active flag and
				// its number or digits from the line's own paths. A line of any other type, or
				// none, is left as parsed.
				if (triggerLine instanceof PSTNTriggerLine){
					PSTNTriggerLine curTriggerLine = (PSTNTriggerLine) triggerLine;
					curTriggerLine.setBoxId(box.getId());
					loadModelObject(pstnProperties, curTriggerLine, curTriggerLine.getPstnId(), curTriggerLine.getBoxId(), curTriggerLine.getDistId());
				} else if (triggerLine instanceof VoIPTriggerLine) {
					VoIPTriggerLine voipLine = (VoIPTriggerLine) triggerLine;
					voipLine.setBoxId(box.getId());
					loadModelObject(voipProperties, voipLine, voipLine.getVoipId(), voipLine.getBoxId());
				}
				finalList.add(callback);
				// All entries share one trigger line list and one result list, so once the loop
				// ends each entry's sibling list holds every entry of every box.
				callback.setAllTriggerLines(triggerLines);
				callback.setAutoCallBackList(finalList);
			}
		}
		o.setList(finalList);
	}

	private DataAccessProperties[] pstnProperties = new DataAccessProperties[] {
			new DataAccessProperties("active", new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[{2}]/active"), DataAccessType.BOOLEAN),
			new DataAccessProperties("number", new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[{2}]/number"), DataAccessType.STRING)
	};

	private DataAccessProperties[] voipProperties = new DataAccessProperties[] {
			new DataAccessProperties("active", new MessageFormat("/db/VoIP/number[{0}]/box[{1}]/enabled"), DataAccessType.BOOLEAN),
			new DataAccessProperties("digits", new MessageFormat("/db/VoIP/number[{0}]/box[{1}]/digits"), DataAccessType.STRING)
	};

	/**
	 * Reads system properties again and builds lines with 1-based ids. For each active box it adds
	 * analog trunks times Constants.MAX_DIST PSTN lines; a second pass over the boxes adds
	 * Constants.MAX_VOIP_NUMBER VoIP lines per box. For example, a box with 2 analog trunks adds 2
	 * × MAX_DIST PSTN lines. Each line loads its active flag and its number or digits.
	 */
	private List<TriggerLine> fetchAvailableLines() throws TSDataAccessException {

		TSProperties props =
				TSPropertiesLoader.getSystemProperties(getCommunicationManager());
		List<TSBox> boxes = props.getActiveBoxes();
		List<TriggerLine> triggerLines = new ArrayList<TriggerLine>();

		for (TSBox box : boxes){

			int boxId = box.getId();
			for (int pstnId=0; pstnId<box.getAnalogTrunks(); pstnId++){
				for (int distId=0; distId<Constants.MAX_DIST; distId++){
					PSTNTriggerLine pstnLine = new PSTNTriggerLine(pstnId+1, boxId, distId+1);
					loadModelObject(pstnProperties, pstnLine, pstnId+1, boxId, distId+1);
					triggerLines.add(pstnLine);
				}
			}
		}

		for (TSBox box : boxes){
			int boxId = box.getId();
			for (int voipId=0; voipId<Constants.MAX_VOIP_NUMBER; voipId++){
				VoIPTriggerLine voipLine = new VoIPTriggerLine(voipId+1, boxId);
				loadModelObject(voipProperties, voipLine, voipId+1, boxId);
				triggerLines.add(voipLine);
			}
		}
		return triggerLines;
	}

	private void loadHuntGroupOptions(HuntGroupOptions huntOptions, TSProperties props) throws TSDataAccessException {
		// The communication manager is set again before each load, so the sub loader uses this
		// loader's current manager.
		huntGroupLoader.setCommunicationManager(getCommunicationManager());
		huntGroupLoader.load(huntOptions);
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		for (ChangeModel change : changeSetProvider.getDetailChanges())
		{
			Object model = change.getModel();
			if (model instanceof AutoCallBack)
			{
				// Changes for other model types are skipped. For an AutoCallBack, the index and
				// box id become strings filling {0} and {1} of the same accessProperties paths
				// used for loading.
				String id = ""+((AutoCallBack)model).getId();
				String boxId = ""+((AutoCallBack)model).getBoxId();
				saveChangeModel(accessProperties, change, id, boxId);
			}
		}
	}
}
