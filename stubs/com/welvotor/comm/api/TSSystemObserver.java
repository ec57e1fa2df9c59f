// Stand-in for the unit's communication library (com.welvotor.comm.api): told of changes of a unit's connection.
package com.welvotor.comm.api;

public interface TSSystemObserver {

	void systemChanged(TSSystem system, TSSystemConnectionTypeEvent evt);

	void systemChanged(TSSystem system, TSSystemConnectionDiscoveryMethodEvent evt);

	void systemChanged(TSSystem system, TSSystemConnectionInfoEvent evt);

	void systemChanged(TSSystem system, TSSystemConnectionStateEvent evt);
}
