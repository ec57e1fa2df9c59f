// Stand-in for the unit's communication library (com.welvotor.comm.api): a list of steps (request
// type and path) sent to a unit in one go.
package com.welvotor.comm.api;

public interface TSRequest {

	/** Request types, as the program's entries number them. */
	int GET = 0;
	int SET = 1;
	int COMMAND = 3;

	void addRequestStep(int requestType, String path);

	/** Stops the steps that have not been sent yet. */
	void cancel();
}
