/*
 * Model of one access code with a code and a name. The no-argument form keeps both values in
 * memory and has no context. The context form binds both to database paths under
 * /db/System/permissions/accessCode, at the index held in the context.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class AccessCode {

	private final Context context;
	private final ValueHolder<String> code;
	private final ValueHolder<String> name;
	
	public AccessCode() {
		this.context = null;
		this.code = new StaticValue<String>();
		this.name = new StaticValue<String>();
	}
	
	public AccessCode(Context context) {
		this.context = context;
		this.code = new LoadableString(context,"/db/System/permissions/accessCode/code");
		this.name = new LoadableString(context,"/db/System/permissions/accessCode/name");
	}

	/**
	 * Returns -1 for the in-memory form, and otherwise the accessCode index stored in the context.
	 */
	public int getId() {
		if(context == null) {
			return -1;
		}
		return context.getContext("/db/System/permissions/accessCode");
	}
	
	public String getCode() {
		return code.getValue();
	}

	public void setCode(String code) {
		this.code.setValue(code);
	}

	public String getName() {
		return name.getValue();
	}

	public void setName(String name) {
		this.name.setValue(name);
	}
}
