package com.welvotor.phoenix.data.sideEffects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RemoveFromListActionTest {

	/** Voicemail of extension 1 on box 1 turned off: its mailbox leaves a distribution list that holds extension 10 too. */
	@Test
	void onlyTheWholeItemLeavesTheList() {
		RemoveFromListAction action = new RemoveFromListAction("/db/voiceMailDistributionList/entry/subscribers",
				"/db/voiceMailDistributionList/entry/subscribers") {
			@Override
			public String[] getSearchValues(Map<String, Integer> context) {
				// The search value is fixed rather than taken from the context, which is empty
				// here.
				return new String[] { "LEXT_BOX1_POS1" };
			}
		};
		Map<String, Integer> context = Collections.emptyMap();
		DataEntry list = new DataEntry("/db/voiceMailDistributionList[2]/entry[1]/subscribers", "LEXT_BOX1_POS10,LEXT_BOX1_POS1,LEXT_BOX1_POS12");
		// Only lists that change are returned, one entry per list to write back.
		Collection<DataEntry> reset = action.processEntry(context, null, list);
		assertEquals(1, reset.size());
		// Items are matched whole between commas. POS1 leaves, while POS10 and POS12, which begin
		// with it, stay in their order.
		assertEquals("LEXT_BOX1_POS10,LEXT_BOX1_POS12", reset.iterator().next().getValue());

		// a list that holds extension 10 only is left alone
		assertEquals(0, action.processEntry(context, null, new DataEntry("/db/voiceMailDistributionList[2]/entry[2]/subscribers", "LEXT_BOX1_POS10")).size());
	}
}
