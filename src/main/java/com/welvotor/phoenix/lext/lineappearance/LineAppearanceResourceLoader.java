/*
 * Builds the list of every resource a line-appearance key may be assigned, together with a map
 * from key string to object, and publishes both through LineAppearanceDataFactory.newInstance.
 * fetchModel loads extensions and queue extensions for each active box, plus VoIP numbers, CO
 * lines, speed dials and ring groups, through the sub-loaders. It then keeps only the active or
 * enabled entries. The sub-loaders get a CommunicationManager only through
 * setCommunicationManager, which therefore has to run before fetchModel.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.LightExtensionLoader;
import com.welvotor.phoenix.common.loaders.LightRingGroupLoader;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.model.LightRingGroup;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.DisplayValueProvider;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.speeddials.SpeedDial;
import com.welvotor.phoenix.speeddials.SpeedDialLoader;
import com.welvotor.phoenix.voipnumbers.VoIPNumber;
import com.welvotor.phoenix.voipnumbers.VoIPNumberLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.richclient.util.Assert;

public class LineAppearanceResourceLoader extends
		AbstractModelLoader<List<LineAppearanceResource>> {
	/**
	 * Wraps a SpeedDial so that its display text combines the display name with the person's
	 * names. Equality and hash delegate to the wrapped SpeedDial.
	 */
	private static class DisplayedSpeedDial implements DisplayValueProvider {
		private static MessageFormat DISPLAY_VALUE = new MessageFormat(
				"{0} - {1}");
		private final SpeedDial speedDial;

		private DisplayedSpeedDial(final SpeedDial speedDial) {
			super();
			Assert.notNull(speedDial);
			this.speedDial = speedDial;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof DisplayedSpeedDial) {
				return speedDial.equals(((DisplayedSpeedDial) obj).speedDial);
			}
			return false;
		}

		@Override
		public String getDisplayValue() {
			// With display name "Desk", first "Front" and last "Office" the result is "Desk -
			// Front Office". With only one name it is "Desk - Front", and with neither it is just
			// "Desk".
			final Object[] args = new Object[2];
			args[0] = speedDial.getDisplayName();
			final String firstName = speedDial.getFirstName();
			final String lastName = speedDial.getLastName();
			if (null == firstName || firstName.length() <= 0) {
				if (null == lastName || lastName.length() <= 0) {
					return speedDial.getDisplayName();
				}
				args[1] = lastName;
			} else if (null == lastName || lastName.length() <= 0) {
				args[1] = firstName;
			} else {
				args[1] = firstName + " " + lastName;
			}
			return DISPLAY_VALUE.format(args);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return speedDial.hashCode();
		}

	}

	private static final MessageFormat LEXT_KEY = new MessageFormat(
			"LEXT_BOX{0}_POS{1}");
	/**
	 * The trailing _INSTANCE00 makes queue extensions instance keys, which LineAppearanceLoader
	 * renumbers when the same one fills several slots.
	 */
	private static final MessageFormat QEXT_KEY = new MessageFormat(
			"QUEUE_LEXT_BOX{0}_POS{1}_INSTANCE00");
	private static final MessageFormat PAGE_RG_KEY = new MessageFormat(
			"PAGE_RG_POS{0}");
	private static final MessageFormat SPEED_DIAL_FMT = new MessageFormat(
			"SPEED_DIAL_INDEX{0}");
	private CoLineLoader coLineLoader;
	private LightExtensionLoader lextLoader;
	private SpeedDialLoader speedDialLoader;
	private LightRingGroupLoader ringGroupLoader;

	private VoIPNumberLoader voipNumberLoader;

	public LineAppearanceResourceLoader() {
		super();
		coLineLoader = new CoLineLoader();
		// This template puts {1} under localExt and {0} under box, the reverse of
		// LineAppearanceLoader's paths. Which value fills which placeholder is decided by
		// LightExtensionLoader.
		lextLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");
		speedDialLoader = new SpeedDialLoader();
		ringGroupLoader = new LightRingGroupLoader();
		voipNumberLoader = new VoIPNumberLoader();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#setCommunicationManager(com.welvotor.phoenix.data.CommunicationManager)
	 */
	@Override
	public void setCommunicationManager(
			final CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		lextLoader.setCommunicationManager(communicationManager);
		voipNumberLoader.setCommunicationManager(communicationManager);
		speedDialLoader.setCommunicationManager(communicationManager);
		coLineLoader.setCommunicationManager(communicationManager);
		ringGroupLoader.setCommunicationManager(communicationManager);
	}

	@SuppressWarnings("boxing")
	@Override
	protected void fetchModel(final List<LineAppearanceResource> model)
			throws TSDataAccessException {
		final Map<String, Object> resources = new HashMap<String, Object>();
		// Clearing first means that a repeated fetch replaces the list instead of appending to it.
		model.clear();
		final TSProperties systemProperties = TSPropertiesLoader
				.getSystemProperties(getCommunicationManager());
		final List<LightExtension> extensions = new ArrayList<LightExtension>();
		final List<LightExtension> qExtensions = new ArrayList<LightExtension>();
		boolean hasVoip = false;
		for (final TSBox box : systemProperties.getActiveBoxes()) {
			final int boxId = box.getId();
			if (!hasVoip) {
				hasVoip = box.getVoIPTrunks() > 0;
			}
			// Each active box contributes one plain and one queue entry per local extension
			// number, active or not; inactive ones are filtered out after loading.
			for (int extId = Constants.MIN_LOCAL_EXTENSION; extId <= Constants.MAX_LOCAL_EXTENSION; extId++) {
				extensions.add(new LightExtension(extId, boxId, LEXT_KEY));
				qExtensions.add(new LightExtension(extId, boxId, QEXT_KEY));
			}
		}
		lextLoader.load(extensions);
		lextLoader.load(qExtensions);
		final ObjectListHolder<VoIPNumber> voipNumbers = new ObjectListHolder<VoIPNumber>();
		voipNumberLoader.fetchInitial(voipNumbers);
		final ObjectListHolder<CoLine> coLines = new ObjectListHolder<CoLine>();
		coLineLoader.fetchModel(coLines);
		final List<SpeedDial> speedDials = new ArrayList<SpeedDial>();
		speedDialLoader.fetchModel(speedDials);
		final List<LightRingGroup> ringGroups = new ArrayList<LightRingGroup>();
		for (int i = Constants.MIN_RING_GROUP; i <= Constants.MAX_RING_GROUP; i++) {
			ringGroups.add(new LightRingGroup(i, PAGE_RG_KEY));
		}
		ringGroupLoader.load(ringGroups);
		final List<String> keys = new ArrayList<String>();

		// Key order in the final list is extensions, queue extensions, CO lines, VoIP numbers,
		// speed dials, the group page and then ring groups.
		for (final LightExtension lext : extensions) {
			if (lext.isActive()) {
				keys.add(lext.toString());
				resources.put(lext.toString(), lext);
			}
		}
		for (final LightExtension qext : qExtensions) {
			if (qext.isActive()) {
				keys.add(qext.toString());
				resources.put(qext.toString(), qext);
			}
		}
		for (final CoLine coLine : coLines.getList()) {
			if (coLine.isActive()) {
				keys.add(coLine.toString());
				resources.put(coLine.toString(), coLine);
			}
		}
		for (final VoIPNumber voipNumber : voipNumbers.getList()) {
			if (voipNumber.isEnabled()) {
				// The suffix makes VoIP numbers instance keys like queue extensions, so several
				// slots can each hold their own instance.
				final String key = voipNumber.toString() + "_INSTANCE00";
				keys.add(key);
				resources.put(key, voipNumber);
			}
		}
		for (final SpeedDial speedDial : speedDials) {
			if (speedDial.isActive()) {
				final String speedDialKey = SPEED_DIAL_FMT.format(new Object[] {
						speedDial.getId() });
				keys.add(speedDialKey);
				resources.put(speedDialKey, new DisplayedSpeedDial(speedDial));
			}
		}
		// The group page entry is added unconditionally. Its map value is the enum constant, which
		// getDisplayValue recognises by identity.
		keys.add(LaKey.LA_KEY_GROUPPAGE.toString());
		resources.put(LaKey.LA_KEY_GROUPPAGE.toString(),
				LaKey.LA_KEY_GROUPPAGE);
		for (final LightRingGroup ringGroup : ringGroups) {
			if (ringGroup.isActive()) {
				keys.add(ringGroup.toString());
				resources.put(ringGroup.toString(), ringGroup);
			}
		}
		// LaKey constants without a resource come first, each using its enum name as the string
		// and getting no map entry.
		for (final LaKey key : LaKey.values()) {
			if (!key.hasResource()) {
				model.add(new LineAppearanceResource(key, key.name()));
			}
		}
		for (final String key : keys) {
			model.add(new LineAppearanceResource(LaKey.parse(key), key));
		}
		// Publishing last makes the new list and map visible to LineAppearanceLoader and
		// getDisplayValue only once both are complete.
		LineAppearanceDataFactory.newInstance(resources, model);
	}

}
