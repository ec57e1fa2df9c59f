/*
 * Checks that Swing text filters strip disallowed input: a port field capped at 65535, digit-only
 * and email fields, and a length-limited name field. Each test attaches a filter to a fresh
 * JTextField and compares getText with what should survive.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import ObvoLor.TextComponentFilters.EmailTextComponentFilter;
import ObvoLor.TextComponentFilters.NumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;

class FiltersTest {

	@Test
	void portFieldTakesDigitsUpTo65535() {
		JTextField portField = new JTextField();
		new LimitedValueNumberTextComponentFilter(0, 0xffff).applyFilter(portField); // as MainDialog does
		portField.setText("9395");
		// replaceSelection inserts at the caret like typing, unlike setText.
		portField.replaceSelection("x");
		assertEquals("9395", portField.getText());
		portField.setText("65536");
		// A trailing 6 would make 65536, over 0xffff, so only 6553 is expected to remain.
		assertEquals("6553", portField.getText());
		// At the end of 6553, inserting 6 gives 65536 and then 0 gives 655350, both over the
		// limit, so only the 5 sticks.
		portField.setCaretPosition(4);
		portField.replaceSelection("6");
		portField.replaceSelection("5");
		portField.replaceSelection("0");
		assertEquals("65535", portField.getText());
	}

	@Test
	void numberAndEmailFiltersDropBadCharacters() {
		JTextField number = new JTextField();
		new NumberTextComponentFilter(number);
		number.setText("12a 3");
		assertEquals("123", number.getText());
		JTextField email = new JTextField();
		new EmailTextComponentFilter(email);
		// The leading dot, the space and the comma should go, while the at sign stays.
		email.setText(".me @unit,com");
		assertEquals("me@unitcom", email.getText());
	}

	@Test
	void nameFieldKeepsAccentedLettersAndDropsControlCharacters() {
		JTextField lastName = new JTextField();
		new LimitedDigitTextComponentFilter(24).applyFilter(lastName); // as Extension's lastName
		lastName.setText("Mu\u00f1oz\u0085");
		assertEquals("Mu\u00f1oz", lastName.getText());
	}
}
