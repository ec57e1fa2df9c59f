/*
 * Callback receiving the data manager and an entry that failed.
 */
package com.welvotor.data;

public interface RequestErrorInterceptor {
	void processError(DataManager data, AbstractEntry entry) ;
}
