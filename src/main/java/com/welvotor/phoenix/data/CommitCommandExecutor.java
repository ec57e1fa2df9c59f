package com.welvotor.phoenix.data;

import java.util.Map;

/**
 * Hooks that let callers add commands around the commit in an outgoing batch; implementations must
 * keep the map's insertion order, as order is sent as is.
 */
public interface CommitCommandExecutor {


	/**
	 * This method is called before a commit to the system is made. It allows for any commands that must
	 * precede the commit command to be added to the batch that is about to be sent to the system. The base object should appear
	 * directly before the commit object in the parameters map.
	 * @param batch an ordered map contained the request parameters that will be committed to the system. 
	 * 
	 * The commit command should be the last parameter in the list. Any commands that need to be executed
	 * before the commit should appear before this command.
	 */
	public void preCommit(Map<String, String> batch);
	
	/**
	 * This method is called after a commit to the system has been made but before the finish command is
	 * sent. It allows for any commands that must follow the commit command and precede the finish command to be added to
	 * the batch that is just about to be sent to the system.
	 * @param params the request parameters that are about to be sent to the system
	 */
	public void postCommit(Map<String, String> params);
}
