/*
 * Models one class-of-service account with a name, a code and an assigned class-of-service entry,
 * each kept in a ValueHolder that the getters and setters delegate to. The no-argument constructor
 * uses StaticValue holders and no Context, while the Context constructor uses loadable holders
 * bound to the account entry's paths.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableClassOfService;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class ClassOfServiceAccountsEntry {
	
	private final Context context;
	
	private final ValueHolder<String> name;
	private final ValueHolder<String> code;
	private final ValueHolder<ClassOfServiceEntry> classOfService;
	
	public ClassOfServiceAccountsEntry(){
		this.context = null;
		
		this.name = new StaticValue<String>();
		this.code = new StaticValue<String>();
		this.classOfService = new StaticValue<ClassOfServiceEntry>();
	}

	public ClassOfServiceAccountsEntry(Context context){
		this.context = context;

		this.name = new LoadableString(context,"/db/classOfService/accounts/entry/name");
		// The code is read from the password path, so setCode writes the password value.
		this.code = new LoadableString(context,"/db/classOfService/accounts/entry/password");
		// NO_COS_SELECTED is passed to the loader alongside the classOfService path.
		this.classOfService = new LoadableClassOfService(context,"/db/classOfService/accounts/entry/classOfService","NO_COS_SELECTED");
	}

	public int getId(){
		// Entries made with the no-argument constructor have no Context to look up, so they report
		// -1.
		if(this.context == null) return -1;
		return context.getContext("/db/classOfService/accounts/entry");
	}
	
	public String getName() {
		return name.getValue();
	}

	public void setName(String name) {
		this.name.setValue(name);
	}

	public String getCode() {
		return code.getValue();
	}

	public void setCode(String password) {
		this.code.setValue(password);
	}

	public ClassOfServiceEntry getClassOfService() {
		return classOfService.getValue();
	}

	public void setClassOfService(ClassOfServiceEntry cos) {
		this.classOfService.setValue(cos);
	}
	
}
