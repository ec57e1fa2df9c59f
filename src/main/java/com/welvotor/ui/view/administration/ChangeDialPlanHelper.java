/*
 * Switches the system's dial plan mode and rewrites the display numbers of active local and remote
 * extensions, ring groups, general voice mailboxes, the VoIP dial number, voice mail distribution
 * lists and speed dials to fit the new length. Each find method reads activation or active flags
 * from the DataManager and returns a DataBunch of displayName entries for the active items, with
 * their path indices set. When the plan grows, those numbers get a per-category prefix; when it
 * shrinks, they are replaced by default numbers; either way each bunch is written back with
 * source.set. A grow is refused by a TSDataAccessException listing the offending entries when
 * current numbers are invalid or duplicated under the old mode. The new mode is stored on the
 * system object last.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.ActivationType;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LoadableActivationType;
import com.welvotor.model.LocalVM;
import com.welvotor.model.RemoteVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChangeDialPlanHelper {

	/**
	 * The prefix arguments are unboxed only in the grow branch, so they may be null when the new
	 * length is equal or shorter. When the lengths are equal, only the mode changes and no number
	 * is rewritten.
	 */
	protected static void updateDialPlanNumbers(final DataManager source,
										 		final DialPlanMode newMode,
										 		final Integer localExtPrefix, 
										 		final Integer remoteExtPrefix,
										 		final Integer ringGroupPrefix,
										 		final Integer generalVMPrefix,
										 		final Integer voipLocPrefix,
										 		final Integer voipDistroPrefix,
										 		final Integer speedDialPrefix)
							   throws TSDataAccessException
	{
		final com.welvotor.model.System system = source.getDb().getSystem();
		final DialPlanMode oldMode = system.getDialPlanMode();
		final int oldLength = oldMode.getDialPlanLength();
		final int newLength = newMode.getDialPlanLength();
		// For example, going from a 3-digit to a 4-digit plan with localExtPrefix 1 turns
		// extension "201" into "1201".
		if (newLength > oldLength) {
			// Validation runs before any prefix is written, so a rejected change leaves every
			// number as it was.
			final List<DataEntry> errors = findInvalidDialPlans(source, oldMode);
			if (!errors.isEmpty()) {
				final DataBunch errorsBunch = new DataBunch();
				errorsBunch.addAll(errors);
				throw new TSDataAccessException(errorsBunch);
			}
			addPrefix(source, findActiveLocalExt(source), localExtPrefix, newLength);
			addPrefix(source, findActiveRemoteExt(source), remoteExtPrefix, newLength);
			addPrefix(source, findActiveRingGroup(source), ringGroupPrefix, newLength);
			addPrefix(source, findActiveGeneralVM(source), generalVMPrefix, newLength);
			addPrefix(source, findActiveVoIPDialNumber(), voipLocPrefix, newLength);
			addPrefix(source, findActiveVoiceMailDistributionList(source), voipDistroPrefix, newLength);
			addPrefix(source, findActiveSpeedDial(source), speedDialPrefix, newLength);
		}
		else if (newLength < oldLength) {
			defaultDialPlan(source, findActiveLocalExt(source), DialPlanNumberType.LEXT, newMode);
			defaultDialPlan(source, findActiveRemoteExt(source), DialPlanNumberType.REXT, newMode);
			defaultDialPlan(source, findActiveRingGroup(source), DialPlanNumberType.RG, newMode);
			defaultDialPlan(source, findActiveGeneralVM(source), DialPlanNumberType.GVM, newMode);
			defaultDialPlan(source, findActiveVoIPDialNumber(), DialPlanNumberType.VOIP, newMode);
			defaultDialPlan(source, findActiveVoiceMailDistributionList(source), DialPlanNumberType.VM_LIST, newMode);
			defaultDialPlan(source, findActiveSpeedDial(source), DialPlanNumberType.SPEED_DIAL, newMode);
		}
		// This is reached only if every lookup and write above succeeded; otherwise the system
		// keeps the old mode.
		system.setDialPlanMode(newMode);
	}
	
	/**
	 * One shared set collects the numbers already seen across all six category calls below. A
	 * number used by both a local extension and a ring group is therefore reported once, at the
	 * later category, and the first use is kept.
	 */
	private static List<DataEntry> findInvalidDialPlans(final DataManager source, 
														final DialPlanMode mode)
								   throws TSDataAccessException
	{
		final List<DataEntry> errors = new ArrayList<DataEntry>();
		final Set<String> existing = new HashSet<String>();
		errors.addAll(findInvalidDialPlans(source, existing, findActiveLocalExt(source), mode, DialPlanNumberType.LEXT));
		errors.addAll(findInvalidDialPlans(source, existing, findActiveRemoteExt(source), mode, DialPlanNumberType.REXT));
		errors.addAll(findInvalidDialPlans(source, existing, findActiveRingGroup(source), mode, DialPlanNumberType.RG));
		errors.addAll(findInvalidDialPlans(source, existing, findActiveGeneralVM(source), mode, DialPlanNumberType.GVM));
		errors.addAll(findInvalidDialPlans(source, existing, findActiveVoIPDialNumber(), mode, DialPlanNumberType.VOIP));
		errors.addAll(findInvalidDialPlans(source, existing, findActiveVoiceMailDistributionList(source), mode, DialPlanNumberType.VM_LIST));
		return errors;
	}
	
	/**
	 * Find dial plans that aren't unique or valid and return them
	 */
	private static List<DataEntry> findInvalidDialPlans(final DataManager source,
														final Set<String> existing, 
														final DataBunch bunch, 
														final DialPlanMode mode,
														final DialPlanNumberType type) 
								   throws TSDataAccessException
	{
		final List<DataEntry> errors = new ArrayList<DataEntry>();
		// Fills in the current values of the displayName entries built by the find method.
		source.get(bunch);
		for (DataEntry entry : bunch.getEntries()) {
			final String value = entry.getValue();
			// Invalid values are not added to the set, so they cannot make a later valid entry
			// count as a duplicate.
			if (!mode.validateDisplayName(type, value)) {
				errors.add(entry);
				continue;
			}
			// For example, if "201" has already been seen as a local extension, a ring group with
			// "201" is reported here.
			if (existing.contains(value)) {
				errors.add(entry);
				continue;
			}
			existing.add(value);
		}
		return errors;
	}

	/**
	 * Reads the activation type of every local VM box and, for each owner-enabled box, builds a
	 * localExt displayName entry at the same box and extension indices. The returned entries carry
	 * no values yet; callers that need values must call source.get on the bunch.
	 */
	protected static DataBunch findActiveLocalExt(final DataManager source) 
								throws TSDataAccessException
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/localVM/box/activationType"), true);
		source.get(bunch);
		final DataBunch activeBunch = new DataBunch();
		for (DataEntry entry : bunch.getEntries()) {
			final ActivationType activation = LoadableActivationType.objFromString(entry.getValue(), LocalVM.class);
			if (activation.isOwnerEnabled()) {
				final DataEntry extEntry = new DataEntry("/db/localExt/box/displayName");
				final int boxId = entry.getPathContext("/db/localVM/box");
				// The index of the enclosing localVM node becomes the localExt index, pairing each
				// VM box with its extension box.
				final int lextId = entry.getPathContext("/db/localVM");
				extEntry.setPathContext("/db/localExt/box", boxId);
				extEntry.setPathContext("/db/localExt", lextId);
				activeBunch.add(extEntry);
			}
		}
		return activeBunch;
	}
	
	/**
	 * Same mapping as for local extensions, using the remote VM and remote extension paths and
	 * RemoteVM activation types.
	 */
	protected static DataBunch findActiveRemoteExt(final DataManager source) 
								throws TSDataAccessException
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/remoteVM/box/activationType"), true);
		source.get(bunch);
		final DataBunch activeBunch = new DataBunch();
		for (DataEntry entry : bunch.getEntries()) {
			final ActivationType activation = LoadableActivationType.objFromString(entry.getValue(), RemoteVM.class);
			if (activation.isOwnerEnabled()) {
				final DataEntry extEntry = new DataEntry("/db/remoteExt/box/displayName");
				final int boxId = entry.getPathContext("/db/remoteVM/box");
				final int lextId = entry.getPathContext("/db/remoteVM");
				extEntry.setPathContext("/db/remoteExt/box", boxId);
				extEntry.setPathContext("/db/remoteExt", lextId);
				activeBunch.add(extEntry);
			}
		}
		return activeBunch;
	}
	
	/**
	 * A ring group counts as active only when its active value is exactly "1"; any other value,
	 * including null, skips it. The whole context is copied because displayName sits under the
	 * same ring group node.
	 */
	protected static DataBunch findActiveRingGroup(final DataManager source)
								throws TSDataAccessException
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/ringGroup/active"), true);
		source.get(bunch);
		final DataBunch activeBunch = new DataBunch();
		for (DataEntry entry : bunch.getEntries()) {
			if ("1".equals(entry.getValue())) {
				final DataEntry dnEntry = new DataEntry("/db/ringGroup/displayName");
				dnEntry.setContext(entry.getContext());
				activeBunch.add(dnEntry);
			}
		}
		return activeBunch;
	}
	
	protected static DataBunch findActiveGeneralVM(final DataManager source)
								throws TSDataAccessException
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/generalVM/box/activationType"), true);
		source.get(bunch);
		final DataBunch activeBunch = new DataBunch();
		for (DataEntry entry : bunch.getEntries()) {
			final ActivationType activation = LoadableActivationType.objFromString(entry.getValue(), GeneralVM.class);
			// Unlike extensions, a general mailbox is also active when only its mailbox is
			// enabled.
			if (activation.isOwnerEnabled() || activation.isMailboxEnabled()) {
				final DataEntry vmEntry = new DataEntry("/db/generalVM/box/displayName");
				vmEntry.setContext(entry.getContext());
				activeBunch.add(vmEntry);
			}
		}
		return activeBunch;
	}
	
	/**
	 * Reads nothing from the source: the single system VoIP dial number entry is returned every
	 * time, so it is always renumbered or prefixed.
	 */
	protected static DataBunch findActiveVoIPDialNumber()
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/VoIP/sys/dialNumber/value"), true);
		return bunch;
	}
	
	/**
	 * Same "1"-flag filter as ring groups, applied to distribution list entries.
	 */
	protected static DataBunch findActiveVoiceMailDistributionList(final DataManager source)
								throws TSDataAccessException
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/voiceMailDistributionList/entry/active"), true);
		source.get(bunch);
		final DataBunch activeBunch = new DataBunch();
		for (DataEntry entry : bunch.getEntries()) {
			if ("1".equals(entry.getValue())) {
				final DataEntry dnEntry = new DataEntry("/db/voiceMailDistributionList/entry/displayName");
				dnEntry.setContext(entry.getContext());
				activeBunch.add(dnEntry);
			}
		}
		return activeBunch;
	}
	
	/**
	 * Same "1"-flag filter, applied to speed dial entries.
	 */
	protected static DataBunch findActiveSpeedDial(final DataManager source)
								throws TSDataAccessException
	{
		final DataBunch bunch = new DataBunch();
		bunch.add(new DataEntry("/db/speedDial/entry/active"), true);
		source.get(bunch);
		final DataBunch activeBunch = new DataBunch();
		for (DataEntry entry : bunch.getEntries()) {
			if ("1".equals(entry.getValue())) {
				final DataEntry dnEntry = new DataEntry("/db/speedDial/entry/displayName");
				dnEntry.setContext(entry.getContext());
				activeBunch.add(dnEntry);
			}
		}
		return activeBunch;
	}
	
	/**
	 * Inserts the prefix into each displayName, after any leading stars.
	 * @param prefix The new prefix, as an integer
	 */
	private static void addPrefix(final DataManager source, 
								  final DataBunch bunch,
								  final int prefix,
								  final int requiredLength)
					    throws TSDataAccessException
	{
		source.get(bunch);
		for (DataEntry entry : bunch.getEntries()) {
			String displayName = entry.getValue();
			String prefixdDisplayName = null;
			// The split is at the last star anywhere in the value. For example, prefix 5 turns
			// "**201" into "**5201" and "201" into "5201"; the int prefix is appended as its
			// decimal digits.
			final int lastStar = displayName.lastIndexOf('*');
			if (lastStar != -1) {
				final String stars = displayName.substring(0, lastStar + 1);
				displayName = displayName.substring(lastStar + 1);
				prefixdDisplayName = stars + prefix + displayName;
			}
			else {
				prefixdDisplayName = prefix + displayName;
			}
			entry.setValue(prefixdDisplayName);
		}
		// Writes back every entry of the bunch in one call, after all values have been changed.
		source.set(bunch);
	}
	
	/**
	 * Gives the entries default numbers in path order: the first sorted entry gets the default for
	 * index 0, the next for index 1, and so on. For example, ring groups at indices 5, 0 and 2 get
	 * the defaults for 2, 0 and 1. The values are not read first because they are all overwritten.
	 */
	private static void defaultDialPlan(final DataManager source, 
										final DataBunch bunch, 
										final DialPlanNumberType type,
										final DialPlanMode dialPlanMode)
						throws TSDataAccessException
	{
		// A copy is sorted so the bunch keeps its own order. The entries themselves are shared, so
		// values set through the copy are the ones written by source.set.
		final List<DataEntry> sortedEntries = new ArrayList<DataEntry>(bunch.getEntries());
		Collections.sort(sortedEntries, new PathComparator(type));
		for (int index = 0; index < sortedEntries.size(); index++) {
			final DataEntry entry = sortedEntries.get(index);
			entry.setValue(type.getDefaultDisplayName(dialPlanMode, index));
		}
		source.set(bunch);
	}
	
	/**
	 * Orders entries first by their path with bracketed indices removed, then by the numeric path
	 * indices that the number type extracts. Because the indices compare as numbers, index 10
	 * sorts after index 2.
	 */
	private static class PathComparator 
		implements Comparator<AbstractEntry> 
	{
		private DialPlanNumberType type;
		private PathComparator(final DialPlanNumberType type) {
			this.type = type;
		}
		
		@Override
		public int compare(final AbstractEntry e1, final AbstractEntry e2) {
			final String stipped1 = stripPath(e1.getPath());
			final String stipped2 = stripPath(e2.getPath());
			final int pathCompare = stipped1.compareTo(stipped2);
			if (pathCompare == 0) {
				final Integer[] args1 = type.getPathArgs(e1.getPath());
				final Integer[] args2 = type.getPathArgs(e2.getPath());
				if (args1.length != args2.length) {
					// An entry with fewer path indices sorts first.
					return Double.compare(args1.length, args2.length);
				}
				for (int i = 0; i < args1.length; i++) {
					final int indexCompare = args1[i].compareTo(args2[i]);
					if (indexCompare != 0) {
						return indexCompare;	
					}
				}
				return 0;
			}
			else {
				return pathCompare;
			}
		}
		
		private String stripPath(String path) {
			// Removes every run of '[' and digits that ends in ']'. For example,
			// "/db/ringGroup[3]/displayName" becomes "/db/ringGroup/displayName".
			return path.replaceAll("[\\[0-9]*\\]", "");
		}
	}
}
