package com.welvotor.phoenix.constraints;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Fails when the trimmed number is empty, holds "w" twice in a row, or consists only of '#', ',',
 * 'w' and '*'.
 */
public class PhoneNumberConstraint extends AbstractPhoenixConstraint {

	// A quick check wheter "w" wildcard is not used in a way making the phone number invalid
	private static final Pattern TWO_WS = Pattern.compile("w{2,}");
	private List<Character> controlCharacters = Arrays.asList(new Character[]{'#', ',', 'w', '*'});

	public PhoneNumberConstraint(String propertyName) {
		super(propertyName);
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {

		int ctrlCount = 0;
		// The property must hold a String; other types throw a ClassCastException.
		String phoneNumber = (String) accessStrategy.getPropertyValue(getPropertyName());
		// Emptiness is checked before trimming, so a whitespace-only value trims to "" and then
		// fails at the final count.
		if (null == phoneNumber || phoneNumber.length() == 0) {
			return false;
		} else {
			phoneNumber = phoneNumber.trim();
		}
		//Quick check if w wildcard is used validly
		if (TWO_WS.matcher(phoneNumber).find()) {
			return false;
		}

		//Count the control characters:
		for (char numChar : phoneNumber.toCharArray()) {
			if(controlCharacters.contains(numChar)){
				ctrlCount++;
			}
		}
		if (ctrlCount != phoneNumber.length()){
			return true; //There are chars other than control characters
		}
		else{
			return false;
		}

	}

}
