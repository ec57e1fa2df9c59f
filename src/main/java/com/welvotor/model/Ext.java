/*
 * Abstract base for an extension. It holds names, a prompt language, four call cascades and a
 * voicemail that is attached later through setVoicemail. The active state is not stored here:
 * isActive and setActive read and replace the voicemail's activation type. A listener re-fires
 * that type's changes as "active" property changes. updateContext, forceLoadValues, forceSetValues
 * and applyDefaults each walk every holder and cascade in the same order and end with the
 * voicemail. So setVoicemail must run before any of them, or before isActive or setActive.
 * Subclasses supply the extension and box ids, and updateContext uses the box id to re-fetch box.
 */
package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.value.PropertyChangePublisher;

public abstract class Ext extends WeakChangeSupport implements DialPlanNumber,
		PropertyChangePublisher, Defaultable, Targetable {

	private final Context context;

	private Box box; // reassigned in updateContext; may be null

	private final CallCascade<AnsweredCallCascadeMode> answered;
	private final CallCascade<CallCascadeMode> busy;
	private final ValueHolder<String> displayName;
	private final CallCascade<CallCascadeMode> dnd;
	private final ValueHolder<String> firstName;
	private final ValueHolder<String> lastName;
	private final CallCascade<CallCascadeMode> noAnswer;
	private final ValueHolder<String> promptLang;
	private Voicemail voicemail;	// not final, assigned through setVoicemail
	
	// forwards voicemail activation changes as changes of the "active" property
	private final PropertyChangeListener voicemailActivationTypeListener=new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			ActivationType oldType=(ActivationType) evt.getOldValue();
			ActivationType newType=(ActivationType) evt.getNewValue();
			Boolean oldValue;
			Boolean newValue;
			if (oldType==null)
				oldValue=null;
			else
				oldValue=Boolean.valueOf(oldType.isOwnerEnabled());
			if (newType==null)
				newValue=null;
			else
				newValue=Boolean.valueOf(newType.isOwnerEnabled());
			firePropertyChange("active", oldValue, newValue);
		}
	};


	/**
	 * Context-free form with no context or box. First and last name start as "", while display
	 * name and prompt language get no initial value.
	 */
	public Ext(String path) {
		this.context = null;
		this.box = null;
		this.answered = new CallCascade<>(path + "/answered", AnsweredCallCascadeMode.class);
		this.busy = new CallCascade<>(path + "/busy");
		this.dnd = new CallCascade<>(path + "/dnd");
		this.noAnswer = new CallCascade<>(path + "/noAnswer");
		this.displayName = new StaticValue<>(this, "displayName");
		this.firstName = new StaticValue<>(this, "firstName", "");
		this.lastName = new StaticValue<>(this, "lastName", "");
		this.promptLang = new StaticValue<>(this, "promptLang");
	}

	/**
	 * Each holder is bound to a subpath of path and reports to this under its property name, e.g.
	 * path + "/firstName" as "firstName".
	 */
	public Ext(String path, Box box, Context context) {
		this.context = context;
		this.box = box;
		this.answered = new CallCascade<>(context, path + "/answered",
				AnsweredCallCascadeMode.class);
		this.busy = new CallCascade<>(context, path + "/busy");
		this.dnd = new CallCascade<>(context, path + "/dnd");
		this.noAnswer = new CallCascade<>(context, path + "/noAnswer");
		this.displayName = new LoadableString(context, path + "/displayName",
				this, "displayName");
		this.firstName = new LoadableString(context, path + "/firstName", this,
				"firstName");
		this.lastName = new LoadableString(context, path + "/lastName", this,
				"lastName");
		this.promptLang = new LoadableString(context, path + "/promptLang",
				this, "promptLang");
	}

	public abstract int getExtId();

	public abstract int getBoxId();

	public Box getBox() {
		return box;
	}
	
	public final Voicemail getVoicemail() {
		return voicemail;
	}
	
	/**
	 * The listener moves from the old voicemail to the new one, so only the current voicemail
	 * drives "active" events.
	 */
	public final void setVoicemail(Voicemail voicemail) {
		if (this.voicemail!=null)
			this.voicemail.removePropertyChangeListener("activationType", voicemailActivationTypeListener);
		this.voicemail = voicemail;
		this.voicemail.addPropertyChangeListener("activationType", voicemailActivationTypeListener);
	}

	public boolean isActive() {
		return getVoicemail().getActivationType().isOwnerEnabled();
	}

	public void setActive(boolean active) {
		try {
			// The type is copied and the copy is changed, so the voicemail gets a separate new
			// value rather than a change made to the object it already holds. If cloning fails,
			// the activation stays as it was.
			ActivationType activationType=getVoicemail().getActivationType().clone();
			activationType.setOwnerEnabled(active);
			getVoicemail().setActivationType(activationType);
		} catch (CloneNotSupportedException cse) {
		}
	}

	public CallCascade<AnsweredCallCascadeMode> getAnswered() {
		return answered;
	}

	public CallCascade<CallCascadeMode> getBusy() {
		return busy;
	}

	public String getDisplayName() {
		return displayName.getValue();
	}

	public void setDisplayName(String displayName) {
		this.displayName.setValue(displayName);
	}

	public CallCascade<CallCascadeMode> getDnd() {
		return dnd;
	}

	public String getFirstName() {
		return firstName.getValue();
	}

	public void setFirstName(String firstName) {
		this.firstName.setValue(firstName);
	}

	public String getLastName() {
		return lastName.getValue();
	}

	public void setLastName(String lastName) {
		this.lastName.setValue(lastName);
	}

	public CallCascade<CallCascadeMode> getNoAnswer() {
		return noAnswer;
	}

	public String getPromptLang() {
		return promptLang.getValue();
	}

	public void setPromptLang(String promptLang) {
		this.promptLang.setValue(promptLang);
	}

	/**
	 * The shared context is updated first, so the box lookup and every rebinding below use the new
	 * state. The box is re-fetched from the database by getBoxId.
	 */
	public void updateContext(Context update) {
		context.updateContext(update);
		box=context.getDb().getBoxWithId(getBoxId());
		displayName.setContext(context);
		firstName.setContext(context);
		lastName.setContext(context);
		promptLang.setContext(context);
		answered.updateContext(context);
		busy.updateContext(context);
		dnd.updateContext(context);
		noAnswer.updateContext(context);
		getVoicemail().updateContext(context);
	}

	public void forceLoadValues() {
		// Each getter is called only so that it loads its value; the results are discarded.
		displayName.getValue();
		firstName.getValue();
		lastName.getValue();
		promptLang.getValue();
		answered.forceLoadValues();
		busy.forceLoadValues();
		dnd.forceLoadValues();
		noAnswer.forceLoadValues();
		getVoicemail().forceLoadValues();
	}

	public void forceSetValues() throws TSDataAccessException {
		// Values are written in order; if one throws TSDataAccessException, the ones after it are
		// not written.
		displayName.forceSetValue();
		firstName.forceSetValue();
		lastName.forceSetValue();
		promptLang.forceSetValue();
		answered.forceSetValues();
		busy.forceSetValues();
		dnd.forceSetValues();
		noAnswer.forceSetValues();
		getVoicemail().forceSetValues();
	}

	@Override
	public void applyDefaults() {
		displayName.defaultValue();
		firstName.defaultValue();
		lastName.defaultValue();
		promptLang.defaultValue();
		answered.applyDefaults();
		busy.applyDefaults();
		dnd.applyDefaults();
		noAnswer.applyDefaults();
		getVoicemail().applyDefaults();
	}
	
	@Override
	public boolean isTargetActive() {
		// With no box, only the extension's own voicemail activation decides; with a box, that box
		// must also be active.
		return isActive()&&(getBox()==null||getBox().isActive());
	}
}
