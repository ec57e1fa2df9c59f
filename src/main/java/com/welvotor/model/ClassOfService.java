/*
 * Gathers the class-of-service data read through one Context. It holds a list of entries that
 * ModelHelper builds from the entry path, plus the system, accounts and routing sections, each
 * constructed from the same Context.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class ClassOfService {
	private final List<ClassOfServiceEntry> entries;
	private final ClassOfServiceSystem system;
	private final ClassOfServiceAccounts accounts;
	private final ClassOfServiceRouting routing;
	
	/**
	 * All four parts are created once here and held in final fields, so the getters always return
	 * these same objects.
	 */
	public ClassOfService(Context context){
		entries = ModelHelper.createList(context,"/db/classOfService/entry", com.welvotor.model.ClassOfServiceEntry.class);
		system = new ClassOfServiceSystem(context);
		accounts = new ClassOfServiceAccounts(context);
		routing = new ClassOfServiceRouting(context);
	}
	public List<ClassOfServiceEntry> getEntries() {
		return entries;
	}
	public void setEntries(List<ClassOfServiceEntry> entries) {
	}
	public ClassOfServiceSystem getSystem() {
		return system;
	}
	public ClassOfServiceAccounts getAccounts() {
		return accounts;
	}
	public ClassOfServiceRouting getRouting() {
		return routing;
	}
	
}
