/*
 * Loads and saves hunt group settings for each HuntGroupEnum constant, including the central
 * office (CO) lines assigned to a group. Before groups are read, fetchActiveLines scans every
 * analog trunk of every active box and publishes the active ones through
 * HuntGroupEnum.setAllCoList. updateCOList then refreshes each group's assigned lines and drops
 * any that are not in that shared active list. The group's type path carries both the type and the
 * CO list, so saving clears the list for groups whose type is not CO. fetchModel and saveModel
 * skip HG_NONE.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.HuntGroupMode;
import com.welvotor.phoenix.common.model.HuntGroupOverflow;
import com.welvotor.phoenix.common.model.HuntGroupType;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.accesstypes.HuntGroupTypeEnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.CopyConcatDataSplitter;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ChangeSupportModel;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HuntGroupEnumSubLoader extends AbstractModelLoader<HuntGroupEnum> {

	/**
	 * Shared by the overflow table entries and the listeners registered in fetchModel, so both
	 * convert overflow values the same way.
	 */
	private static final DataAccessType<?> OVERFLOW_DATA_TYPE = new EnumDataAccessType(HuntGroupOverflow.class);

	/**
	 * Converts the CO part of a stored type value to and from a list of PSTN lines.
	 */
	private static DataAccessType<List<PSTN>> coListType = new DataAccessType<List<PSTN>>() {

		private Log logger = LogFactory.getLog(HuntGroupEnumSubLoader.class);

		// Each comma-separated token is matched against this pattern. For example,
		// "CO_BOX2_POS3,CO_BOX1_POS4" yields PSTN(3, 2, 1) and PSTN(4, 1, 1), with the line id
		// first and the box id second.
		MessageFormat pstnFormat = new MessageFormat("CO_BOX{0,number}_POS{1,number}");

		@Override
		public List<PSTN> translateValueForModel(String path, String value) {
			if (null == value) {
				return null;
			}

			List<PSTN> coList = new ArrayList<>();
			// A value that does not start with CO gives an empty list, not null; only a null value
			// returns null.
			if (value.startsWith("CO")) {
				String[] split = value.split(",");
				for (String pstnStr : split) {
					try {
						Object[] args = pstnFormat.parse(pstnStr);
						// MessageFormat parses integral numbers as Long, hence the casts before
						// narrowing to int.
						int boxId = ((Long) args[0]).intValue();
						int pstnId = ((Long) args[1]).intValue();
						coList.add(new PSTN(pstnId, boxId, 1));
					} catch (ParseException e) {
						// A token that fails to parse is logged and skipped, so the remaining
						// lines still load.
						logger.error("Failed to parse co values from " + pstnStr, e);
					}
				}
			}
			return coList;
		}

		@Override
		public String translateValueForDB(String path, List<PSTN> value) {
			// Joins each line's toString with commas; an empty list gives an empty string.
			String coStr = "";
			for (PSTN co : value) {
				if (coStr.length() > 0) {
					coStr += ",";
				}
				coStr += co;
			}

			return coStr;
		}

	};

	/**
	 * {0} is the hunt group id. The type path is read once and split by the composite into type
	 * and coList. The model's overflow[0] and overflow[1] map to the one-based overflow[1] and
	 * overflow[2] paths, and countryInfo reads a single path shared by all groups.
	 */
	private DataAccessProperties[] huntgroupAccessProperties = {
			new DataAccessProperties("active", new MessageFormat("/db/huntGroups/huntGroup[{0}]/active"),
					DataAccessType.BOOLEAN),
			new CompositeDataAccessProperties("/db/huntGroups/huntGroup[{0}]/type", new CopyConcatDataSplitter(2),
					new CompositeDataAccessType("type", new HuntGroupTypeEnumDataAccessType()),
					new CompositeDataAccessType("coList", coListType)),
			new DataAccessProperties("label", new MessageFormat("/db/huntGroups/huntGroup[{0}]/label"),
					DataAccessType.STRING),
			new DataAccessProperties("mode", new MessageFormat("/db/huntGroups/huntGroup[{0}]/mode"),
					new EnumDataAccessType(HuntGroupMode.class)),
			new DataAccessProperties("overflow[0]", new MessageFormat("/db/huntGroups/huntGroup[{0}]/overflow[1]/value"),
					OVERFLOW_DATA_TYPE),
			new DataAccessProperties("overflow[1]", new MessageFormat("/db/huntGroups/huntGroup[{0}]/overflow[2]/value"),
					OVERFLOW_DATA_TYPE),
			new DataAccessProperties("countryInfo", new MessageFormat("/db/countryInfo/countryCode"),
					CountryInfoDataAccessType.instance()), };

	/**
	 * {0} is the line id and {1} the box id, so PSTN 3 on box 2 reads
	 * /db/PSTN[3]/box[2]/dist[1]/active and the matching number path.
	 */
	DataAccessProperties[] pstnAccessProperties = {
			new DataAccessProperties("active", new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[1]/active"),
					DataAccessType.BOOLEAN),
			new DataAccessProperties("number", new MessageFormat("/db/PSTN[{0}]/box[{1}]/dist[1]/number"),
					DataAccessType.STRING) };

	public void loadAllHuntGroupEnum() throws TSDataAccessException {
		// Publishes the active line list first; each fetchModel call also refreshes it before
		// filtering its own group's lines.
		fetchActiveLines();
		for (HuntGroupEnum huntGroup : HuntGroupEnum.values()) {
			fetchModel(huntGroup);
		}
	}

	@Override
	protected void fetchModel(HuntGroupEnum model) throws TSDataAccessException {

		if (HuntGroupEnum.HG_NONE == model) {
			return;
		}
		// Loads the table entries for this group, with its CO list coming from the type path.
		loadModelObject(huntgroupAccessProperties, model, model.getId());

		// Links each overflow path to its model property through a ChangeSupportModel, using the
		// same converter as the table.
		addPropertyChangeListener(new ChangeSupportModel(model),
				"/db/huntGroups/huntGroup[" + model.getId() + "]/overflow[1]/value", "overflow[0]", OVERFLOW_DATA_TYPE);
		addPropertyChangeListener(new ChangeSupportModel(model),
				"/db/huntGroups/huntGroup[" + model.getId() + "]/overflow[2]/value", "overflow[1]", OVERFLOW_DATA_TYPE);

		// Rereads the active lines so the filter in updateCOList works on current data even when
		// fetchModel is called on its own.
		fetchActiveLines();
		updateCOList(model);
	}

	private void updateCOList(HuntGroupEnum model) throws TSDataAccessException {
		// Iterates a snapshot array, filling each assigned line's active flag and number from its
		// PSTN path.
		for (PSTN pstn : model.getCoList().toArray(new PSTN[0])) {
			loadModelObject(pstnAccessProperties, pstn, pstn.getId(), pstn.getBoxId());
		}

		// retainAll compares with equals, so a line survives only if an equal PSTN is in the
		// active list.
		model.getCoList().retainAll(model.getAllCoList());
	}

	private void fetchActiveLines() throws TSDataAccessException {

		TSProperties systemProps = TSPropertiesLoader.getSystemProperties(getCommunicationManager());

		List<PSTN> activeCos = new ArrayList<>();

		for (TSBox box : systemProps.getActiveBoxes()) {
			// Trunks are numbered from 1 to the box's analog trunk count; a box with none
			// contributes nothing.
			for (int i = 1; i <= box.getAnalogTrunks(); i++) {
				PSTN pstn = new PSTN(i, box.getId(), 1);
				loadModelObject(pstnAccessProperties, pstn, pstn.getId(), pstn.getBoxId());
				if (pstn.isActive()) {
					activeCos.add(pstn);
				}
			}
		}

		// Replaces the shared list that updateCOList filters against.
		HuntGroupEnum.setAllCoList(activeCos);
	}

	@Override
	protected void saveModel(HuntGroupEnum model) throws TSDataAccessException {
		if (HuntGroupEnum.HG_NONE == model) {
			return;
		}
		// Non-CO groups are saved with an empty CO list, so the type path carries no lines for
		// them.
		if (model.getType() != HuntGroupType.CO) {
			model.setCoList(new ArrayList<PSTN>());
		}
		saveModelObject(huntgroupAccessProperties, model, model.getId());
	}

	@Override
	protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
		for (ChangeModel change : changeSetProvider.getDetailChanges()) {
			Object model = change.getModel();
			// Only HuntGroupEnum changes are written; other models in the change set are passed
			// over.
			if (model instanceof HuntGroupEnum) {
				HuntGroupEnum hg = (HuntGroupEnum) model;
				if (hg.getType() != HuntGroupType.CO) {
					hg.setCoList(new ArrayList<PSTN>());
				}
				saveChangeModel(huntgroupAccessProperties, change, hg.getId());
			}
		}
	}

}
