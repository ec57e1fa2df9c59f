/*
 * Loads and saves the list of extensions that a ring sequence rings, stored as one comma-separated
 * value under the sequence's prefix and mode. After reading, the list is reconciled with the local
 * extensions found by a LightExtensionLoader. Items for inactive or unknown extensions are
 * dropped, matching items get their extension attached, active extensions not yet listed are
 * added, and the result is sorted. Only selected items are written back.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.RingSequence;
import com.welvotor.phoenix.common.model.RingSequenceItem;
import com.welvotor.phoenix.common.ui.DisplayValueProviderComparator;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RingSequenceLoader extends AbstractModelLoader<RingSequence> {

	private static final Log LOG = LogFactory.getLog(RingSequenceLoader.class);
	/**
	 * In this root path, {1} is the extension id and {0} the box id, matching the argument order
	 * in LightExtensionLoader.fetchModel.
	 */
	private final LightExtensionLoader lextLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// getLextList reads system properties through this manager, so the extension loader must
		// share it.
		lextLoader.setCommunicationManager(communicationManager);
	}

	private static final DataAccessType<List<RingSequenceItem>> RINGS_SEQ_TYPE = new DataAccessType<List<RingSequenceItem>>() {

		@Override
		public String translateValueForDB(String path, List<RingSequenceItem> value) {
			if (null == value || value.isEmpty()) {
				return "";
			}
			StringBuilder builder = new StringBuilder();
			// Unselected items are left out; items A and C selected with B unselected give "A,C"
			// once the trailing comma is cut.
			for (RingSequenceItem item : value) {
				if (item.isSelected()) {
					builder.append(item.toString());
					builder.append(",");
				}
			}
			if (builder.length() > 1) {
				builder.setLength(builder.length() - 1);
			}
			return builder.toString();

		}

		@Override
		public List<RingSequenceItem> translateValueForModel(String path, String value) {
			// A token that fails to parse is logged and skipped, so the list can be shorter than
			// the token count.
			String[] strings = value.split(",");
			List<RingSequenceItem> list = new ArrayList<RingSequenceItem>(strings.length);
			for (String str : strings) {
				try {
					list.add(new RingSequenceItem(str));
				} catch (ParseException e) {
					LOG.error("Failed to parse: " + str, e);
				}
			}
			return list;
		}
	};

	/**
	 * {0} is the sequence prefix and {1} its mode.
	 */
	private static final DataAccessProperties[] accessProperties = {
			new DataAccessProperties("availableExtensions", new MessageFormat("{0}/callHandling/mode[{1}]/extRing"),
					RINGS_SEQ_TYPE), };

	@Override
	protected void fetchModel(RingSequence model) throws TSDataAccessException {
		loadModelObject(accessProperties, model, model.getPrefix(), model.getMode());
		updateRingSequenceItemList(model);
	}

	private void updateRingSequenceItemList(RingSequence model) throws TSDataAccessException {
		List<LightExtension> extensions = lextLoader.getLextList();

		List<RingSequenceItem> items = model.getAvailableExtensions();
		Map<String, RingSequenceItem> itemMap = new HashMap<String, RingSequenceItem>();
		for (RingSequenceItem item : items) {
			// Keys from lextKey are matched against each extension's toString, so the two formats
			// have to agree.
			itemMap.put(item.lextKey(), item);
		}

		for (LightExtension ext : extensions) {
			String extKey = ext.toString();
			if (itemMap.containsKey(extKey)) {
				// Removing a matched key leaves in the map only those items with no known
				// extension.
				RingSequenceItem item = itemMap.remove(extKey);
				if (!ext.isActive()) {
					items.remove(item);
				} else {
					item.setLightExtension(ext);
				}
			} else if (ext.isActive()) {
				// New items are created only for active extensions; inactive extensions without an
				// item are ignored.
				items.add(new RingSequenceItem(ext));
			}
		}

		// items left in the map no longer match any known extension
		for (RingSequenceItem item : itemMap.values()) {
			items.remove(item);
		}

		Collections.sort(model.getAvailableExtensions(), new DisplayValueProviderComparator());

	}

	@Override
	protected void saveModel(RingSequence model) throws TSDataAccessException {
		// Writes to the same path as the fetch, converting through translateValueForDB.
		saveModelObject(accessProperties, model, model.getPrefix(), model.getMode());
	}

}
