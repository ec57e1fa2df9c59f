/*
 * Callback that receives each sequence event with its entry, id and trimmed data.
 */
package com.welvotor.data.impl;

public interface AsyncSequenceObserver {
	void sequenceEvent(AsyncCommandEntry entry, String id, String data);
}
