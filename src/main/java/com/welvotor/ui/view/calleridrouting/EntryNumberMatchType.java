/*
 * Ways a caller-ID entry's number can match, written by SplitNumberValueModelProvider.
 */
package com.welvotor.ui.view.calleridrouting;

public enum EntryNumberMatchType {

	CID_BLANK_VALUE, CALLERID_NUMBER_ENDS_WITH, CALLERID_NUMBER_BEGINS_WITH, OUT_OF_AREA, PRIVATE_OR_BLOCKED
}
