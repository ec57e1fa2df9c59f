package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;

import org.springframework.core.closure.Constraint;

/**
 * Conditionally provides items for filtered models
 * 
 */
class CallCascadeActionFilter implements Constraint {
    @Override
	public boolean test(Object o) {
    	//If voip is not enabled, filter out voip from the available capabilities
    	if (CallAction.VOIPLOC.equals(o)) {
    		// Only VOIPLOC depends on configuration; it is offered only while VoIP is enabled, and
    		// every other action always passes.
    		return CallActionFactory.isVoipEnabled();
    	}
		return true;
	}
    
}
