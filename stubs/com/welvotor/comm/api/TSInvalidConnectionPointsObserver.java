// Stand-in for the unit's communication library (com.welvotor.comm.api): told when the list of addresses that
// answered but hold no usable unit changes.
package com.welvotor.comm.api;

public interface TSInvalidConnectionPointsObserver {

	void invalidConnectionPointsListChanged();
}
