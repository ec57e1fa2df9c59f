/*
 * Configures the base call handling loader with a local extension path template that takes two
 * arguments.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.common.loaders.BaseCallHandlingLoader;

class LextCallHandlingLoader extends BaseCallHandlingLoader {
  
  public LextCallHandlingLoader(){
    super("/db/localExt[{0}]/box[{1}]", true);
  }
  
  
}
