// Stand-in for the unit's communication library (com.welvotor.comm.api): the request that
// TSSystem.sendRequestSynchronous sends step by step.
package com.welvotor.comm.api;

import java.util.ArrayList;
import java.util.List;

public class TSRequestImpl implements TSRequest {

	static final class Step {
		final int requestType;
		final String path;

		Step(int requestType, String path) {
			this.requestType = requestType;
			this.path = path;
		}
	}

	private final List<Step> steps = new ArrayList<Step>();
	private volatile boolean cancelled;

	private TSRequestImpl() {
	}

	public static TSRequest createRequest() {
		return new TSRequestImpl();
	}

	public void addRequestStep(int requestType, String path) {
		steps.add(new Step(requestType, path));
	}

	public void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	List<Step> getSteps() {
		return steps;
	}
}
