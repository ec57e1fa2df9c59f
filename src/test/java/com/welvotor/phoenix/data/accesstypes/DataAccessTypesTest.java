/*
 * Checks value translation both ways: translateValueForModel turns a stored string into a model
 * value and translateValueForDB turns it back. BOOLEAN, seconds and enum types each convert one
 * value in each direction, and the enum type falls back to the default given to its constructor
 * for an unknown name. A composite property matches a stored string against a regex, puts each
 * group into a bean property by name, and rebuilds the string from a pattern after the bean
 * changes.
 */
package com.welvotor.phoenix.data.accesstypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.CompositeDataAccessProperties;
import com.welvotor.phoenix.loaders.RegexDataSplitter;
import com.welvotor.phoenix.scheduling.ModeEnum;

import org.junit.jupiter.api.Test;

class DataAccessTypesTest {

	@Test
	void simpleConversions() {
		// Each pair: "1" becomes TRUE and false becomes "0"; "SEC_30" becomes 30 and 45 becomes
		// "SEC_45".
		assertEquals(Boolean.TRUE, DataAccessType.BOOLEAN.translateValueForModel("/p", "1"));
		assertEquals("0", DataAccessType.BOOLEAN.translateValueForDB("/p", false));
		assertEquals(30, new SecondsDataAccessType().translateValueForModel("/p", "SEC_30"));
		assertEquals("SEC_45", new SecondsDataAccessType().translateValueForDB("/p", 45));

		// MODENAME1 is the value returned when a stored name matches no constant.
		EnumDataAccessType<ModeEnum> modes = new EnumDataAccessType<ModeEnum>(ModeEnum.class, ModeEnum.MODENAME1);
		assertEquals(ModeEnum.MODENAME2, modes.translateValueForModel("/p", "MODENAME2"));
		assertEquals(ModeEnum.MODENAME1, modes.translateValueForModel("/p", "NOT_A_MODE"));
		assertEquals("MODENAME3", modes.translateValueForDB("/p", ModeEnum.MODENAME3));
	}

	/**
	 * Bean whose property names match the composite types' field names "action" and
	 * "leadingDigits", which is how their values reach it.
	 */
	public static class Action {
		private Integer action;
		private String leadingDigits;

		public Integer getAction() {
			return action;
		}

		public void setAction(Integer action) {
			this.action = action;
		}

		public String getLeadingDigits() {
			return leadingDigits;
		}

		public void setLeadingDigits(String leadingDigits) {
			this.leadingDigits = leadingDigits;
		}
	}

	@Test
	void compositeValueSplitsAndJoins() {
		// Group 1 of the regex goes to the first composite type, action, and group 2 to
		// leadingDigits; the join pattern puts them back as {0} and {1} in the same order.
		CompositeDataAccessProperties props = new CompositeDataAccessProperties("/db/ars/entry[{0}]/action",
				new RegexDataSplitter("ACTION_(.*)_DIGITS(.*)", "ACTION_{0}_DIGITS{1}"),
				new CompositeDataAccessType<Integer>("action", DataAccessType.INTEGER),
				new CompositeDataAccessType<String>("leadingDigits", DataAccessType.STRING));

		Action model = new Action();
		// "ACTION_3_DIGITS91" splits into "3", stored as Integer 3, and "91".
		props.setValueOnModel(model, new DataEntry("/db/ars/entry[1]/action", "ACTION_3_DIGITS91"));
		assertEquals(3, model.getAction());
		assertEquals("91", model.getLeadingDigits());

		// Only leadingDigits changes; action is still 3, so the joined value is
		// "ACTION_3_DIGITS0".
		model.setLeadingDigits("0");
		DataEntry entry = new DataEntry("/db/ars/entry[1]/action");
		props.setValueOnEntry(model, entry);
		assertEquals("ACTION_3_DIGITS0", entry.getValue());
		// A new bean starts with a null action.
		assertNull(new Action().getAction());
	}
}
