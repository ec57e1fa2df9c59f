/*
 * Walks the dial plan entries in the configuration database, category by category in a fixed
 * order, and fails at the first entry whose reserved numbers overlap those reserved by the tested
 * value. The entry being edited is excluded by comparing each entry with the domain object, and
 * several categories also skip inactive or disabled entries. The entry that caused the failure is
 * kept in failedTest so getTypeArgs can name its type and number in the message keyed by getType.
 * The database is looked up through the application context's communicationManager bean at each
 * test.
 */
package com.welvotor.ui.constraints;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanNumber;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalExt;
import com.welvotor.model.RemoteExt;
import com.welvotor.model.RingGroup;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.model.VoIPDialNumber;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPUnknownVoIPTrunks;

import java.util.Set;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

/**
 * Tests that a dial plan number does not reserve any number already reserved
 * by another dial plan entry of the configuration (extensions, ring groups,
 * voice mail, VoIP numbers, speed dial entries and unknown VoIP trunks).
 *
 * @see org.springframework.rules.constraint.property.AbstractPropertyConstraint
 */
public class UniqueDialPlanNumberConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {
	/**
	 * Resolved once when the class loads, so the application services must already be available
	 * then.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	private final DialPlanNumberType type;

	/**
	 * Assigned only when a conflict is found; a later passing test leaves it as it was.
	 */
	private DialPlanNumber failedTest = null;

	/**
	 * @param dialNumberProperty
	 *            the property to test for uniqueness
	 * @param dialNumberType
	 *            the dial plan number type of the property
	 */
	public UniqueDialPlanNumberConstraint(String dialNumberProperty, DialPlanNumberType dialNumberType) {
		super(dialNumberProperty);
		this.type = dialNumberType;
	}

	/**
	 * Each type expands a display name into its set of reserved numbers, and the sets are
	 * intersected in place on the other entry's set, so {A, B} against {B, C} leaves {B}, a
	 * conflict.
	 */
	protected boolean hasConflict(DialPlanNumberType checkType, String checkValue, DialPlanNumberType otherType, String otherValue) {
		Set<String> checkValues = checkType.getReservedNumbers(checkValue);
		Set<String> otherValues = otherType.getReservedNumbers(otherValue);
		otherValues.retainAll(checkValues);
		return !otherValues.isEmpty();

	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// Used only to skip the entry under edit; it must be non-null because equals is called on
		// it.
		Object currentSelection = accessStrategy.getDomainObject();

		String checkValue = (String) accessStrategy.getPropertyValue(getPropertyName());
		DialPlanNumberType checkType = type;

		ConfigurationDb db = getCommunicationManager().getDataManager().getDb();

		// Local extensions of every box are checked first, skipping inactive ones.
		for (Box box : db.getBox()) {
			for (LocalExt localExt : box.getLocalExt()) {
				if (currentSelection.equals(localExt))
					continue;
				if (!localExt.isActive())
					continue;
				DialPlanNumberType otherType = localExt.getDisplayNameType();
				String otherValue = localExt.getDisplayName();
				if (hasConflict(checkType, checkValue, otherType, otherValue)) {
					failedTest = localExt;
					return false;
				}
			}
		}

		for (Box box : db.getBox()) {
			for (RemoteExt remoteExt : box.getRemoteExt()) {
				if (currentSelection.equals(remoteExt))
					continue;
				if (!remoteExt.isActive())
					continue;
				DialPlanNumberType otherType = remoteExt.getDisplayNameType();
				String otherValue = remoteExt.getDisplayName();
				if (hasConflict(checkType, checkValue, otherType, otherValue)) {
					failedTest = remoteExt;
					return false;
				}
			}
		}

		// Ring groups have no active check, so every one except the edited entry is compared.
		for (RingGroup ringGroup : db.getRingGroup()) {
			if (currentSelection.equals(ringGroup))
				continue;
			DialPlanNumberType otherType = ringGroup.getDisplayNameType();
			String otherValue = ringGroup.getDisplayName();
			if (hasConflict(checkType, checkValue, otherType, otherValue)) {
				failedTest = ringGroup;
				return false;
			}
		}

		for (Box box : db.getBox()) {
			for (GeneralVM generalVM : box.getGeneralVM()) {
				if (currentSelection.equals(generalVM))
					continue;
				if (!generalVM.isActive())
					continue;
				DialPlanNumberType otherType = generalVM.getDisplayNameType();
				String otherValue = generalVM.getDisplayName();
				if (hasConflict(checkType, checkValue, otherType, otherValue)) {
					failedTest = generalVM;
					return false;
				}
			}
		}

		// VoIP dial numbers are not checked when the tested value is itself a VOIP_NUMBER.
		if (checkType != DialPlanNumberType.VOIP_NUMBER) {
			for (VoIPDialNumber dialNumber : db.getVoIPSys().getDialNumber()) {
				if (currentSelection.equals(dialNumber))
					continue;
				DialPlanNumberType otherType = dialNumber.getDisplayNameType();
				String otherValue = dialNumber.getDisplayName();
				if (hasConflict(checkType, checkValue, otherType, otherValue)) {
					failedTest = dialNumber;
					return false;
				}
			}
		}

		// VoIP numbers are checked unless the tested type is VOIP, and only enabled ones whose
		// service provider reports isTSServiceProvider.
		if (checkType != DialPlanNumberType.VOIP) {
			for (Box box : db.getBox()) {
				for (VoIPNumber voipNumber : box.getVoIPNumber()) {
					if (currentSelection.equals(voipNumber))
						continue;
					if (!voipNumber.isEnabled())
						continue;
					if (!voipNumber.getServiceProvider().isTSServiceProvider())
						continue;
					DialPlanNumberType otherType = voipNumber.getDisplayNameType();
					String otherValue = voipNumber.getDisplayName();
					if (hasConflict(checkType, checkValue, otherType, otherValue)) {
						failedTest = voipNumber;
						return false;
					}
				}
			}
		}

		for (SpeedDialEntry speedDialEntry : db.getSpeedDial().getEntries()) {
			if (currentSelection.equals(speedDialEntry))
				continue;
			if (!speedDialEntry.isActive())
				continue;
			DialPlanNumberType otherType = speedDialEntry.getDisplayNameType();
			String otherValue = speedDialEntry.getDisplayName();
			if (hasConflict(checkType, checkValue, otherType, otherValue)) {
				failedTest = speedDialEntry;
				return false;
			}
		}

		// Unknown VoIP trunks are compared only when the manager reports isSystem and the proxy in
		// the system IP configuration is active.
		if (getCommunicationManager().isSystem() && db.getSystem().getIpConfig().getProxy().isActive()) {
			for (VoIPUnknownVoIPTrunks unknownTrunk : db.getVoIPSys().getUnknownVoIPTrunks()) {
				if (currentSelection.equals(unknownTrunk))
					continue;
				DialPlanNumberType otherType = unknownTrunk.getDisplayNameType();
				String otherValue = unknownTrunk.getDisplayName();
				// A trunk with an empty name is skipped, and later trunks are still checked.
				if (otherValue == null || otherValue.length() == 0)
					continue;
				if (hasConflict(checkType, checkValue, otherType, otherValue)) {
					failedTest = unknownTrunk;
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Fetched from the application context on each call rather than cached.
	 */
	public CommunicationManager getCommunicationManager() {
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return (CommunicationManager) ctx.getBean("communicationManager");
	}

	public String getType() {
		return "UniqueValueConstraint.label";
	}

	/**
	 * Yields one argument made of the localized type text, a dash and the conflicting display
	 * name; with no recorded failure it is an empty array.
	 */
	public Object[] getTypeArgs() {
		if (failedTest != null) {
			String type = messageSource.getMessage(failedTest.getDisplayNameType());
			String number = failedTest.getDisplayName();
			return new Object[] {type + " - " + number};
		}
		return new Object[0];
	}
}
