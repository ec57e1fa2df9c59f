package com.welvotor.phoenix.data.impl;

import com.welvotor.phoenix.data.CommitCommandExecutor;

import java.util.List;
import java.util.Map;

/**
 * Manages several instances of {@code CommitCommandExecutor} and passes calls to
 * all of them.
 */
public class CommitCommandExecutorManager implements CommitCommandExecutor {

	/**
	 * Must be set before a commit; otherwise preCommit and postCommit throw NullPointerException.
	 */
	private List<CommitCommandExecutor> commitCommandExecutors;
	
	public CommitCommandExecutorManager() {
	}

	public void postCommit(Map<String, String> dirtyEntries) {
		// Executors run in list order, and an exception stops the remaining ones.
		for (CommitCommandExecutor executor : commitCommandExecutors) {
			executor.postCommit(dirtyEntries);
		}
	}

	public void preCommit(Map<String, String> dirtyEntries) {
		for (CommitCommandExecutor executor : commitCommandExecutors) {
			executor.preCommit(dirtyEntries);
		}
	}

	/**
	 * Configures the list of executors.
	 * 
	 * @param commitCommandExecutors
	 *            the list of executors.
	 */
	public void setCommitCommandExecutors(
			List<CommitCommandExecutor> commitCommandExecutors) {
		this.commitCommandExecutors = commitCommandExecutors;
	}
	
}
