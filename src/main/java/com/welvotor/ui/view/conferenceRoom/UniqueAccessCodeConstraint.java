/*
 * Property constraint that passes when no other conference room entry has the same admin password
 * as the object being edited. It compares against the entries in the configuration that the
 * communication manager holds, not against form state. It skips the entry equal to the edited
 * domain object, so an entry never clashes with itself. getType supplies the message key used for
 * the error text.
 */
package com.welvotor.ui.view.conferenceRoom;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConferenceRoomEntry;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.constraints.TypeArgsResolvable;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class UniqueAccessCodeConstraint extends AbstractPropertyConstraint implements
	TypeResolvable, TypeArgsResolvable {

	public UniqueAccessCodeConstraint(String property) {
		super(property);
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object currentSelection = accessStrategy.getDomainObject();
		// If the checked value is null, String.equals(null) returns false for every entry, so the
		// test passes.
		String checkValue = (String) accessStrategy.getPropertyValue(getPropertyName());
		ConfigurationDb db = getCommunicationManager().getDataManager().getDb();
		for (ConferenceRoomEntry entry : db.getConferenceRoom().getEntries()) {
			if (currentSelection.equals(entry))
				continue;
			if (entry.getAdminPassword().equals(checkValue)) {
				return false;
			}
		}
		return true;
	}

	public String getType() {
		return "UniqueAccessCodeConstraint.label";
	}

	public Object[] getTypeArgs() {
		return null;
	}

	/**
	 * Looks up the "communicationManager" bean from the application context again on every call,
	 * including each validation run.
	 */
	public CommunicationManager getCommunicationManager() {
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return (CommunicationManager) ctx.getBean("communicationManager");
	}
}
