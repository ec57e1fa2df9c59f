/*
 * Moves a LineAppearance model between the data store and memory for one extension and box, using
 * 66 path mappings built once per loader. fetchModel loads through the base class, folds every
 * instance-numbered key back to its INSTANCE00 form, and replaces keys missing from the current
 * resource list with LA_NONE. It then overwrites the reserved leading slots. saveModel does the
 * reverse and renumbers repeated INSTANCE00 keys so that each copy gets its own instance before
 * writing. The check on fetch uses the list that LineAppearanceResourceLoader.fetchModel publishes
 * through LineAppearanceDataFactory.newInstance.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LineAppearanceLoader extends AbstractModelLoader<LineAppearance> {
	/**
	 * MessageFormat treats quoted text as literal, so '{0}' and '{1}' come out as plain {0} and
	 * {1} with the quotes removed. Only the unquoted {0} in lineAppearanceKey is filled here,
	 * which leaves the extension and box placeholders for the base loader.
	 */
	private static final MessageFormat LAKEY_VALUE = new MessageFormat(
			"/db/localExt['{0}']/box['{1}']/lineAppearanceKey[{0}]/value");
	private static final MessageFormat MODEL_FIELD = new MessageFormat(
			"keyValues[{0}]");
	private static final Log LOG = LogFactory
			.getLog(LineAppearanceLoader.class);
	/**
	 * Indexes 0 to 63 hold the key slots, 64 holds the module count and 65 holds the display name.
	 */
	private DataAccessProperties[] accessProperties = new DataAccessProperties[66];

	public LineAppearanceLoader() {
		final Object[] modelArgs = new Object[1];
		final Object[] dbArgs = new Object[1];
		// take care of first 64 entries
		for (int ix = 0; ix < 64; ix++) {
			modelArgs[0] = ix;
			// Store slots are one-based: model keyValues[0] maps to lineAppearanceKey[1] and
			// keyValues[63] maps to lineAppearanceKey[64].
			dbArgs[0] = ix + 1;
			accessProperties[ix] = new DataAccessProperties(MODEL_FIELD
					.format(modelArgs), LAKEY_VALUE.format(dbArgs),
					LineAppearanceResourceAccessType.getInstance());
		}
		// This path is a plain string, so its {0} and {1} reach the base loader in the same form
		// as the formatted slot paths.
		accessProperties[64] = new DataAccessProperties("numberOfModules",
				"/db/localExt[{0}]/box[{1}]/numBLFModules",
				DataAccessType.NULLABLE_INTEGER);
		accessProperties[65] = new DataAccessProperties("displayName",
				"/db/localExt[{0}]/box[{1}]/displayName",
				DataAccessType.STRING);
	}

	@Override
	protected void fetchModel(final LineAppearance model)
			throws TSDataAccessException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("fetchModel() - start");
		}
		loadModelObject(accessProperties, model, model.getExtId(), model
				.getBoxId());
		// Post-processing runs before setReservedKeys, so reserved markers overwrite whatever was
		// loaded into those slots.
		model.setKeyValues(postProcessInstanceKeys(model.getKeyValues()));
		setReservedKeys(model);

		if (LOG.isDebugEnabled()) {
			LOG.debug("fetchModel() - end");
		}
	}

	@Override
	protected void saveModel(final LineAppearance model)
			throws TSDataAccessException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveModel() - start");
		}
		// The renumbered list replaces the model's own list, so after saving the caller sees
		// instance numbers rather than INSTANCE00 duplicates.
		model.setKeyValues(preProcessInstanceKeys(model.getKeyValues()));
		saveModelObject(accessProperties, model, model.getExtId(), model
				.getBoxId());
		if (LOG.isDebugEnabled()) {
			LOG.debug("saveModel() - end");
		}

	}

	/**
	 * Look for any instance keys and replace with instance values to satisfy
	 * duplicates or add the first one (where instance == 00)
	 * 
	 * @param keyValues
	 */
	@SuppressWarnings("boxing")
	private final List<LineAppearanceResource> preProcessInstanceKeys(
			final List<LineAppearanceResource> keyValues) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(keyValues);
		}
		final List<LineAppearanceResource> result = new ArrayList<LineAppearanceResource>();
		final Map<String, Integer> instances = new HashMap<String, Integer>();
		for (final LineAppearanceResource keyValue : keyValues) {
			// A null slot is saved as LA_NONE, which the access type writes as an empty string.
			if (null == keyValue) {
				result.add(LineAppearanceResource.LA_NONE);
			} else if (keyValue.getResource().endsWith("INSTANCE00")) {
				final String key = parseKey(keyValue.getResource());
				if (instances.containsKey(key)) {
					final int current = instances.get(key);
					final int next = current + 1;
					final String resourceKey = writeValue(key, next);
					result.add(new LineAppearanceResource(LaKey.parse(resourceKey), resourceKey));
					instances.put(key, next);
				} else {
					instances.put(key, 0);
					final String resourceKey = writeValue(key, 0);
					result.add(new LineAppearanceResource(LaKey.parse(resourceKey), resourceKey));
				}
			} else {
				result.add(keyValue);
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(result);
		}
		return result;
	}

	private static final String parseKey(final String key) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter parseKey(" + key + ")");
		}
		// Keeps everything before the first "INSTANCE", for example
		// "QUEUE_LEXT_BOX1_POS3_INSTANCE00" becomes "QUEUE_LEXT_BOX1_POS3_". Both callers pass
		// only strings that contain it, because indexOf would otherwise return -1.
		final String parsed = key.substring(0, key.indexOf("INSTANCE"));
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit parseKey(" + key + ") : " + parsed);
		}
		return parsed;
	}

	private static final String writeValue(final String key, final int instance) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter writeValue(" + key + ", " + instance + ")");
		}
		// Only one "0" is prefixed, so instance 3 gives "INSTANCE03" and instance 10 gives
		// "INSTANCE010".
		final String write = key + "INSTANCE0" + instance;
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit writeValue(" + key + ", " + instance + ") :"
					+ write);
		}
		return write;
	}

	/**
	 * Look for any instance keys and pick the first one and replace with
	 * instance = 00 of itself to satisfy the ui
	 * 
	 * @param keyValues
	 */
	private final List<LineAppearanceResource> postProcessInstanceKeys(
			final List<LineAppearanceResource> keyValues) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(keyValues);
		}
		final List<LineAppearanceResource> possibles = LineAppearanceDataFactory
				.getInstance().getLineAppearanceResources();
		final List<LineAppearanceResource> result = new ArrayList<LineAppearanceResource>();
		for (final LineAppearanceResource keyValue : keyValues) {
			// Slots whose LaKey has no resource, such as LA_NONE, are copied as they are.
			if (keyValue.hasResource()) {
				if (keyValue.getResource().contains("INSTANCE")) {
					final String key = parseKey(keyValue.getResource());
					final String newValue = key + "INSTANCE00";
					final LineAppearanceResource laResource = new LineAppearanceResource(LaKey.parse(newValue), newValue);
					// contains relies on LineAppearanceResource.equals, so both the LaKey and the
					// string must match an entry in the current resource list.
					if (possibles.contains(laResource)) {
						result.add(laResource);
					} else {
						result.add(LineAppearanceResource.LA_NONE);
					}
				} else if (possibles.contains(keyValue)) {
					result.add(keyValue);
				} else {
					result.add(LineAppearanceResource.LA_NONE);
				}
			} else {
				result.add(keyValue);
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(result);
		}
		return result;
	}

	private final void setReservedKeys(final LineAppearance model) {
		// Each fetch re-reads the resource bundle for the model's phone type, so a phone model
		// missing required bundle keys makes the fetch throw.
		final LineAppearanceFormProperties laProperties = new LineAppearanceFormProperties(
				model.getPhoneModel(), model.getLocation());
		if (laProperties.hasReservedKeys()) {
			// With reserved set to 2, slots 0 and 1 become LA_KEY_RESERVED. The list from
			// postProcessInstanceKeys is an ArrayList, so set works, provided the list has at
			// least that many entries.
			for (int key = 0; key < laProperties.getReserved(); key++) {
				model.getKeyValues().set(key,
						LineAppearanceResource.LA_KEY_RESERVED);
			}
		}
	}

}
