/*
 * Call handling loader for remote extensions, addressed by the remoteExt/box path pattern.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.loaders.BaseCallHandlingLoader;

public class RextCallHandlingLoader extends BaseCallHandlingLoader {

	public RextCallHandlingLoader() {
		super("/db/remoteExt[{0}]/box[{1}]", false);
	} 
	
}
