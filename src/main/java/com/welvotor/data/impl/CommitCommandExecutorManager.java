/*
 * Composite executor that passes preCommit and postCommit to a configured list of executors in
 * list order, each one receiving the same dirty-entry map. setCommitCommandExecutors must be
 * called before either hook, because the list starts unset. An exception from one executor stops
 * the executors after it.
 */
package com.welvotor.data.impl;

import com.welvotor.data.CommitCommandExecutor;

import java.util.List;
import java.util.Map;

public class CommitCommandExecutorManager implements CommitCommandExecutor {
	private List<CommitCommandExecutor> commitCommandExecutors;
	
	/* (non-Javadoc)
	 * @see com.welvotor.data.CommitCommandExecutor#postCommit(java.util.Map)
	 */
	public void postCommit(Map<String, String> dirtyEntries) {
		for (CommitCommandExecutor executor: commitCommandExecutors) {
			executor.postCommit(dirtyEntries);
		}
	}

	/* (non-Javadoc)
	 * @see com.welvotor.data.CommitCommandExecutor#preCommit(java.util.Map)
	 */
	public void preCommit(Map<String, String> dirtyEntries) {
		for (CommitCommandExecutor executor: commitCommandExecutors) {
			executor.preCommit(dirtyEntries);
		}
	}

	public void setCommitCommandExecutors(List<CommitCommandExecutor> commitCommandExecutors) {
		this.commitCommandExecutors = commitCommandExecutors;
	}
}
