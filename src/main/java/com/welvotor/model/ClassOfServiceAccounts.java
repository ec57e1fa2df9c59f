/*
 * Holds the class-of-service accounts as a list that ModelHelper builds from the accounts entry
 * path of the given Context, once at construction.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class ClassOfServiceAccounts {
	private final List<ClassOfServiceAccountsEntry> entries;
	
	public ClassOfServiceAccounts(Context context){
		entries = ModelHelper.createList(context,"/db/classOfService/accounts/entry", com.welvotor.model.ClassOfServiceAccountsEntry.class);
	}
	
	public List<ClassOfServiceAccountsEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<ClassOfServiceAccountsEntry> entries) {
	}
}
