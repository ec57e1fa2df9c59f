/*
 * Loads ring group call handling options from the "/db/ringGroup[{0}]" pattern.
 */
package com.welvotor.phoenix.ringgroups;

import com.welvotor.phoenix.common.loaders.BaseCallHandlingLoader;

public class RingGroupCallHandlingLoader extends BaseCallHandlingLoader {

	public RingGroupCallHandlingLoader() {
		super("/db/ringGroup[{0}]", false);
	}

}
