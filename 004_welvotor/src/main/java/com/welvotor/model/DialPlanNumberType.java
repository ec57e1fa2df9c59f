/*
 * Enumerates the kinds of dial-plan numbers, each with a default base number, an optional default
 * prefix and database paths whose numeric context indexes identify an entry. getDefaultDisplayName
 * builds default numbers from the base times a mode multiplier plus an index.
 * getAdditionalPrefixes supplies star variants, which getReservedNumbers and isMatching both add
 * to a number. The path array also serves as the message codes when a constant is resolved as a
 * Spring message.
 */
package com.welvotor.model;

import com.welvotor.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.MessageSourceResolvable;

public enum DialPlanNumberType implements MessageSourceResolvable {
	LEXT(100, "/db/localExt/box", "/db/localExt"), 
	REXT(200, "/db/remoteExt/box", "/db/remoteExt"), 
	GVM(450, "/db/generalVM/box", "/db/generalVM"), 
	RG(300, "/db/ringGroup"),
	VM_LIST(400, "/db/voiceMailDistributionList/entry"),
	VOIP_NUMBER(0, "/db/VoIP/number/box/digits"),
	SPEED_DIAL("*",300, "/db/speedDial/entry"),
	OTHER(0, "/db/VoIP/sys/unknownVoIPTrunks"),
	CONFERENCE_ROOM(499, "/db/conferenceRoom/System/displayName");
	
	private final String[] argPaths;
	private final String defaultPrefix;
	private final int defaultBaseNumber;
	
	/**
	 * Constants declared without a prefix get an empty one, so getDefaultDisplayName yields just
	 * the number.
	 */
	private DialPlanNumberType(int defaultBaseNumber, String ... argsPaths) {
		this.defaultPrefix = "";
		this.defaultBaseNumber = defaultBaseNumber;
		this.argPaths = argsPaths;
	}
	
	private DialPlanNumberType(String defaultPrefix, int defaultBaseNumber, String ... argsPaths) {
		this.defaultPrefix = defaultPrefix;
		this.defaultBaseNumber = defaultBaseNumber;
		this.argPaths = argsPaths;
	}
	
	/**
	 * Parses the given path once, then asks it for the context index of each stored path in order,
	 * giving one slot per path: LEXT yields two values and RG one.
	 */
	public Integer[] getPathArgs(String path) {
		DataEntry entry = new DataEntry(path);
		Integer[] args = new Integer[argPaths.length];
		for(int i=0; i<argPaths.length; i++) {
			args[i] = entry.getPathContext(argPaths[i]);
		}
		return args;
	}
	
	public boolean allowsStarPrefix() {
		return this == SPEED_DIAL;
	}
	
	public boolean hasExtendedNumbering() {
		switch(this) {
		case GVM:
		case VM_LIST:
		case SPEED_DIAL:
		case LEXT: 
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Example: with a multiplier of 10 and index 3, LEXT gives 100*10+3 = "1003" and SPEED_DIAL
	 * gives "*3003".
	 */
	public String getDefaultDisplayName(DialPlanMode mode, int index) {
		int multiplier = mode.getDialPlanMultiplier();
		String prefix = defaultPrefix;
		int number = defaultBaseNumber * multiplier + index;
		return prefix+number;
	}

	public String[] getAdditionalPrefixes(String number) {
		switch(this) {
		case GVM:
			return new String[]{"*", "**"};
		case SPEED_DIAL:
			// An empty speed-dial number, or one already starting with '*', gets no extra prefix,
			// so "*" is never doubled; "12" gains "*12".
			if(number.length() > 0 && number.charAt(0) != '*') {
				return new String[]{"*"};
			}
			return new String[0];
		case LEXT:
			return new String[]{"*", "**"};
		case REXT:
			return new String[]{"*", "**"};
		}
		return new String[0];
	}

	/**
	 * Example: for LEXT and "101" the set is {"101", "*101", "**101"}.
	 */
	public Set<String> getReservedNumbers(String number) {
		Set<String> checkValues = new HashSet<String>();
		checkValues.add(number);
		for(String prefix: getAdditionalPrefixes(number)) {
			checkValues.add(prefix + number);
		}
		return checkValues;
	}
	
	/**
	 * Builds the same candidates as getReservedNumbers and tests value for an exact match against
	 * them.
	 */
	public boolean isMatching(String check, String value) {
		List<String> checkValues = new ArrayList<String>();
		checkValues.add(check);
		for(String prefix: getAdditionalPrefixes(check)) {
			checkValues.add(prefix + check);
		}
		return checkValues.contains(value);
	}


	public Object[] getArguments() {
		return null;
	}

	/**
	 * Each path doubles as a message code for resolving a display text.
	 */
	public String[] getCodes() {
		return argPaths;
	}

	public String getDefaultMessage() {
		return toString();
	}

}
