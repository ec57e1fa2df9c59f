package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionHandler;
import com.welvotor.phoenix.data.DataAccessType;

/**
 * Translates call action handlers. The database value is either the call target or, when no target is set, the name of the call action.
 */
public class CallActionHandlerDataAccessType extends DataAccessType<CallActionHandler> {

	@Override
	public String translateValueForDB(String path, CallActionHandler handler) {
		// A null handler is stored as an empty string.
		if (null == handler) 
			return "";
		
		//set based on Action if no target was set
		String target = handler.getCallTarget();
		String action = handler.getCallAction().name();
		
		// An empty target counts as unset, so the action name is stored instead.
		return (null == target || target.length() == 0) ? action : target;
	}

	@Override
	public CallActionHandler translateValueForModel(String path, String dbValue) {
		
		// The same database value sets both the action lookup and the target, whichever of the two
		// it really was.
		CallActionHandler handler = new CallActionHandler();
		
		CallAction action = CallCascadeManager.getInstance().getCallAction(dbValue);
		handler.setCallAction(action);
		handler.setCallTarget(dbValue);
		
		return handler;
	}

}
