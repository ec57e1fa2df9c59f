/*
 * Converts between one dashed number string and three parts (country code, area code, number) so
 * that each part can be edited separately.
 */
package com.welvotor.ui.view.voipNumbers;

import com.welvotor.ui.valueModel.SplitStringValueModelProvider;

import org.springframework.binding.value.ValueModel;

public class SplitDigitsValueModelProvider extends SplitStringValueModelProvider {

    public SplitDigitsValueModelProvider(ValueModel baseValueModel) {
	super(baseValueModel);
    }

    @Override
    protected String join(Object[] values) {
	String cc = (String)values[0];
	String ac = (String)values[1];
	String number = (String)values[2];

	String digits;
	// Dashes are added whenever either code is present, even an empty one: ("", "212", "5551234")
	// gives "-212-5551234", which split reads back as the same three parts.
	if ((cc.length() == 0) && (ac.length() == 0)) {
	    digits = number;
	} else {
	    digits = cc + "-" + ac + "-" + number;
	}

	return digits;
    }

    @Override
    protected Object[] split(String text) {
	if (text == null) {
	    return new String[] {"", "", ""};
	}

	// The limit of 3 leaves further dashes inside the number, e.g. "1-2-3-4" gives ["1", "2",
	// "3-4"]; an empty string yields one empty part.
	String[] values = text.split("-", 3);
	int size = values.length;

	if (size == 1) {
	    // NNNNNN
	    return new String[] {"", "", values[0]};

	} else if (size == 2) {
	    // AAAA-NNNNNN
	    return new String[] {"", values[0], values[1]};

	} else if (size == 3) {
	    // CC-AAAA-NNNNNN
	    return values;
	}

	return new String[] {"", "", ""};
    }

}
