/*
 * A callback that receives a data manager and an entry through processError.
 */
package com.welvotor.phoenix.data;

public interface RequestErrorInterceptor {

	void processError(DataManager dataManager, AbstractEntry entry);

}
