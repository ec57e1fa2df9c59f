/*
 * Declares two callbacks that each receive a map of string parameters.
 */
package com.welvotor.data;

import java.util.Map;

public interface CommitCommandExecutor {
	void preCommit(Map<String, String> params);

	void postCommit(Map<String, String> params);
}
