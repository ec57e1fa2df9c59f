/*
 * Models one voicemail's settings as a set of value holders. The no-argument constructor, which
 * has no Context, uses fixed in-memory values; the other constructors bind each holder through a
 * Context to a path under a base path. Subclasses supply the voicemail and box ids, and
 * updateContext uses the box id to find the owning Box again. Four parallel sweeps, updateContext,
 * forceLoadValues, forceSetValues and applyDefaults, touch every holder and also recurse into the
 * press-zero actions, so a new field must be added to each sweep. A listener turns each
 * activationType change into derived active and announcementOnly change events.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableHuntGroup;
import com.welvotor.model.type.LoadableMode;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetableList;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.context.MessageSourceResolvable;

/**
 * A Voicemail is an object used to wrap information about a voicemail.
 *
 */
public abstract class Voicemail extends WeakChangeSupport implements PropertyChangePublisher,MessageSourceResolvable,Defaultable,Targetable {	
	private final Context context;
	/**
	 * Not final because updateContext looks it up again from the database by box id; it may be
	 * null, which isTargetActive treats as an active box.
	 */
	private Box box;

	/**
	 * Packs the mailbox-enabled and announcement-only flags; isActive and isAnnouncementOnly read
	 * through it, and their setters replace it with a modified copy.
	 */
	private final ValueHolder<ActivationType> activationType;
	private final ValueHolder<String> displayName;
	private final ValueHolder<List<LocalExt>> extToNotify;
	private final ValueHolder<String> label;
	private final ValueHolder<Boolean> notifEmailActive;
	private final ValueHolder<List<EmailAddress>> notifEmailAddresses;
	private final ValueHolder<Boolean> notifHasPager;
	private final ValueHolder<Boolean> notifHasPhoneNum;
	private final ValueHolder<HuntGroup> notifOptHuntGroup;
	private final ValueHolder<NotifOptInterval> notifOptInterval;
	private final ValueHolder<ModeInfo> notifOptMsgNotifMode;
	private final ValueHolder<NotifOptNumRings> notifOptNumRings;
	private final ValueHolder<NotifOptNumTries> notifOptNumTries;
	private final ValueHolder<String> notifPagerNum;
	private final ValueHolder<String> notifPagerNumMess;
	private final ValueHolder<String> notifPhoneNum;
	private final ValueHolder<NotifSettingsAction> notifSettingsAction;
	private final ValueHolder<Boolean> passwordDisabled;
	/**
	 * Held directly rather than in a holder, so each sweep calls into every PressZeroAction
	 * instead of calling a holder method.
	 */
	private final List<PressZeroAction> pressZero;
	

	/**
	 * Context-free instance: every setting is an in-memory StaticValue, the activation flags start
	 * all false, email addresses start as an empty list, and two blank press-zero actions are
	 * created. No activationType listener is registered here, so active and announcementOnly
	 * events are not derived.
	 */
	public Voicemail() {
		context = null;
		activationType = new StaticValue<ActivationType>(new ActivationType(false,false,false));
		displayName = new StaticValue<String>();
		extToNotify = new StaticValue<List<LocalExt>>();
		label = new StaticValue<String>();
		notifEmailActive = new StaticValue<Boolean>();
		notifEmailAddresses = new StaticValue<List<EmailAddress>>(new ArrayList<EmailAddress>());
		notifHasPager = new StaticValue<Boolean>();
		notifHasPhoneNum = new StaticValue<Boolean>();
		notifOptHuntGroup = new StaticValue<HuntGroup>();
		notifOptInterval = new StaticValue<NotifOptInterval>();
		notifOptMsgNotifMode = new StaticValue<ModeInfo>();
		notifOptNumRings = new StaticValue<NotifOptNumRings>();
		notifOptNumTries = new StaticValue<NotifOptNumTries>();
		notifPagerNum = new StaticValue<String>();
		notifPagerNumMess = new StaticValue<String>();		
		notifPhoneNum = new StaticValue<String>();
		notifSettingsAction = new StaticValue<NotifSettingsAction>();
		passwordDisabled = new StaticValue<Boolean>();
		pressZero = new ArrayList<PressZeroAction>();
		pressZero.add(new PressZeroAction());
		pressZero.add(new PressZeroAction());
	}

	/**
	 * Reads the display name from the same base path as every other setting.
	 */
	public Voicemail(String path,Context context,Box box) {
		this(path,path,context,box);
	}
	
	/**
	 * Each holder gets this object, its property name and a path built from the base path, except
	 * displayName, which uses displayNamePath; for a base path p, the label is read at p/label.
	 */
	public Voicemail(String path,String displayNamePath,Context context,Box box) {
		this.context = context;
		this.box = box;
		// Unlike the other holders, this one also receives the runtime class of this voicemail.
		activationType = new LoadableActivationType(context,path+"/activationType",this,"activationType",getClass());
		displayName = new LoadableString(context,displayNamePath+"/displayName",this,"displayName");
		// Offers every local extension in the database as a possible target.
		extToNotify = new LoadableTargetableList<LocalExt>(context,path+"/extToNotify",this,"extToNotify") {
			@Override
			protected List<LocalExt> getPossibleValuesList(Context context) {
				return context.getDb().getAllLocalExts();
			};
		};
		label = new LoadableString(context,path+"/label",this,"label");
		notifEmailActive = new LoadableBoolean(context,path+"/notifEmailActive",this,"notifEmailActive");
		// Candidate addresses come from the system's configured email addresses rather than from
		// this voicemail's own path.
		notifEmailAddresses = new LoadableTargetableList<EmailAddress>(context,path+"/notifEmailAddresses",this,"notifEmailAddresses") {
			@Override
			protected List<EmailAddress> getPossibleValuesList(Context context) {				
				return context.getDb().getSystem().getEmailAddress();
			}
		};
		notifHasPager = new LoadableBoolean(context,path+"/notifHasPager",this,"notifHasPager");
		notifHasPhoneNum = new LoadableBoolean(context,path+"/notifHasPhoneNum",this,"notifHasPhoneNum");
		notifOptHuntGroup = new LoadableHuntGroup(context, path+"/notifOptHuntGroup",this,"notifOptHuntGroup");
		notifOptInterval = new LoadableEnum<NotifOptInterval>(context,path+"/notifOptInterval",this,"notifOptInterval",NotifOptInterval.class);
		notifOptMsgNotifMode = new LoadableMode(context, path+"/notifOptMsgNotifMode",this,"notifOptMsgNotifMode","ALLMODES");
		notifOptNumRings = new LoadableEnum<NotifOptNumRings>(context,path+"/notifOptNumRings",this,"notifOptNumRings",NotifOptNumRings.class);
		notifOptNumTries = new LoadableEnum<NotifOptNumTries>(context,path+"/notifOptNumTries",this,"notifOptNumTries",NotifOptNumTries.class);
		notifPagerNum = new LoadableString(context,path+"/notifPagerNum",this,"notifPagerNum");
		notifPagerNumMess = new LoadableString(context,path+"/notifPagerNumMess",this,"notifPagerNumMess"); 
		notifPhoneNum = new LoadableString(context,path+"/notifPhoneNum",this,"notifPhoneNum");
		notifSettingsAction = new LoadableEnum<NotifSettingsAction>(context,path+"/notifSettingsAction",this,"notifSettingsAction",NotifSettingsAction.class);
		passwordDisabled = new LoadableBoolean(context,path+"/passwordDisabled",this,"passwordDisabled");
		// Press-zero actions come from ModelHelper rather than from a holder, so their count
		// depends on what that helper builds at this path.
		pressZero = ModelHelper.createList(context,path+"/pressZero",PressZeroAction.class,path+"/pressZero");
		// Registered last, once all holders exist; this is the only place the derived active and
		// announcementOnly events are wired.
		addPropertyChangeListener("activationType",activationTypeListener);
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Ids supplied by each subclass; getBoxId is what updateContext uses to find the owning Box
	 * again.
	 */
	public abstract int getVMId();
	public abstract int getBoxId();
	
	public Box getBox() {
		return box;
	}
	
	public boolean isActive() {
		// Reads only the mailbox-enabled flag; announcement-only does not affect it.
		return getActivationType().isMailboxEnabled();
	}

	/**
	 * Works on a clone so the stored ActivationType is never changed in place, and the old and new
	 * values stay distinct objects when set, which lets the listener compare their flags. If
	 * cloning fails, the exception is swallowed and the setting stays as it was.
	 */
	public void setActive(boolean active) {
		try {
			ActivationType atp = getActivationType().clone();
			atp.setMailboxEnabled(active);
			setActivationType(atp);
		} catch (CloneNotSupportedException e) {
		}
	}

	public boolean isAnnouncementOnly() {
		return getActivationType().isAnnouncementOnly();
	}

	/**
	 * Uses the same copy, modify and set steps as setActive, here for the announcement-only flag.
	 */
	public void setAnnouncementOnly(boolean announcementOnly) {
		try {
			ActivationType atp = getActivationType().clone();
			atp.setAnnouncementOnly(announcementOnly);
			setActivationType(atp);
		} catch (CloneNotSupportedException e) {
		}
	}
	
	public ActivationType getActivationType() {
		return activationType.getValue();
	}

	public void setActivationType(ActivationType activationType) {
		this.activationType.setValue(activationType);
	}
	
	public String getDisplayName() {
		return displayName.getValue();
	}

	public void setDisplayName(String displayName) {
		this.displayName.setValue(displayName);
	}

	public List<LocalExt> getExtToNotify() {
		return extToNotify.getValue();
	}

	public void setExtToNotify(List<LocalExt> extToNotify) {
		this.extToNotify.setValue(extToNotify);
	}

	public String getLabel() {
		return label.getValue();
	}

	public void setLabel(String label) {
		this.label.setValue(label);
	}

	public Boolean getNotifEmailActive() {
		return notifEmailActive.getValue();
	}

	public void setNotifEmailActive(Boolean notifEmailActive) {
		this.notifEmailActive.setValue(notifEmailActive);
	}

	public List<EmailAddress> getNotifEmailAddresses() {
		return notifEmailAddresses.getValue();
	}

	public void setNotifEmailAddresses(List<EmailAddress> notifEmailAddresses) {
		this.notifEmailAddresses.setValue(notifEmailAddresses);
	}

	public Boolean getNotifHasPager() {
		return notifHasPager.getValue();
	}

	public void setNotifHasPager(Boolean notifHasPager) {
		this.notifHasPager.setValue(notifHasPager);
	}

	public Boolean getNotifHasPhoneNum() {
		return notifHasPhoneNum.getValue();
	}

	public void setNotifHasPhoneNum(Boolean notifHasPhoneNum) {
		this.notifHasPhoneNum.setValue(notifHasPhoneNum);
	}

	public HuntGroup getNotifOptHuntGroup() {
		return notifOptHuntGroup.getValue();
	}

	public void setNotifOptHuntGroup(HuntGroup notifOptHuntGroup) {
		this.notifOptHuntGroup.setValue(notifOptHuntGroup);
	}

	public NotifOptInterval getNotifOptInterval() {
		return notifOptInterval.getValue();
	}

	public void setNotifOptInterval(NotifOptInterval notifOptInterval) {
		this.notifOptInterval.setValue(notifOptInterval);
	}

	public ModeInfo getNotifOptMsgNotifMode() {
		return notifOptMsgNotifMode.getValue();
	}

	public void setNotifOptMsgNotifMode(ModeInfo notifOptMsgNotifMode) {
		this.notifOptMsgNotifMode.setValue(notifOptMsgNotifMode);
	}

	public NotifOptNumRings getNotifOptNumRings() {
		return notifOptNumRings.getValue();
	}

	public void setNotifOptNumRings(NotifOptNumRings notifOptNumRings) {
		this.notifOptNumRings.setValue(notifOptNumRings);
	}

	public NotifOptNumTries getNotifOptNumTries() {
		return notifOptNumTries.getValue();
	}

	public void setNotifOptNumTries(NotifOptNumTries notifOptNumTries) {
		this.notifOptNumTries.setValue(notifOptNumTries);
	}

	public String getNotifPagerNum() {
		return notifPagerNum.getValue();
	}

	public void setNotifPagerNum(String notifPagerNum) {
		this.notifPagerNum.setValue(notifPagerNum);
	}

	public String getNotifPagerNumMess() {
		return notifPagerNumMess.getValue();
	}

	public void setNotifPagerNumMess(String notifPagerNumMess) {
		this.notifPagerNumMess.setValue(notifPagerNumMess);
	}

	public String getNotifPhoneNum() {
		return notifPhoneNum.getValue();
	}

	public void setNotifPhoneNum(String notifPhoneNum) {
		this.notifPhoneNum.setValue(notifPhoneNum);
	}

	public NotifSettingsAction getNotifSettingsAction() {
		return notifSettingsAction.getValue();
	}

	public void setNotifSettingsAction(NotifSettingsAction notifSettingsAction) {
		this.notifSettingsAction.setValue(notifSettingsAction);
	}

	public Boolean getPasswordDisabled() {
		return passwordDisabled.getValue();
	}

	public void setPasswordDisabled(Boolean passwordDisabled) {
		this.passwordDisabled.setValue(passwordDisabled);
	}
	
	/**
	 * Returns the live list itself, so changes made by callers affect this voicemail directly.
	 */
	public List<PressZeroAction> getPressZero() {
		return pressZero;
	}

	/**
	 * Needs an instance built with a Context, since the stored context is updated in place first.
	 * The box lookup follows so that it reads the updated database. Then every holder and
	 * press-zero action is rebound to that same context object.
	 */
	public void updateContext(Context update) {
		context.updateContext(update);
		this.box = context.getDb().getBoxWithId(getBoxId());
		
		activationType.setContext(this.context);
		displayName.setContext(this.context);
		extToNotify.setContext(this.context);
		label.setContext(this.context);
		notifEmailActive.setContext(this.context);
		notifEmailAddresses.setContext(this.context);
		notifHasPager.setContext(this.context);
		notifHasPhoneNum.setContext(this.context);
		notifOptHuntGroup.setContext(this.context);
		notifOptInterval.setContext(this.context);
		notifOptMsgNotifMode.setContext(this.context);
		notifOptNumRings.setContext(this.context);
		notifOptNumTries.setContext(this.context);
		notifPagerNum.setContext(this.context);
		notifPagerNumMess.setContext(this.context); 
		notifPhoneNum.setContext(this.context);
		notifSettingsAction.setContext(this.context);		
		passwordDisabled.setContext(this.context);
		for(PressZeroAction p: pressZero)
			p.updateContext(this.context);
	}
	
	/**
	 * Calls each getter only for its side effect of loading the value; the results are discarded.
	 */
	public void forceLoadValues() {
		activationType.getValue();
		displayName.getValue();
		extToNotify.getValue();
		label.getValue();
		notifEmailActive.getValue();
		notifEmailAddresses.getValue();
		notifHasPager.getValue();
		notifHasPhoneNum.getValue();
		notifOptHuntGroup.getValue();
		notifOptInterval.getValue();
		notifOptMsgNotifMode.getValue();
		notifOptNumRings.getValue();
		notifOptNumTries.getValue();
		notifPagerNum.getValue();
		notifPagerNumMess.getValue(); 
		notifPhoneNum.getValue();
		notifSettingsAction.getValue();
		passwordDisabled.getValue();
		for(PressZeroAction p: pressZero)
			p.forceLoadValues();
	}

	/**
	 * Runs forceSetValue on every holder in the same order as the other sweeps, then does the same
	 * for each press-zero action.
	 */
	public void forceSetValues() {
		activationType.forceSetValue();
		displayName.forceSetValue();
		extToNotify.forceSetValue();
		label.forceSetValue();
		notifEmailActive.forceSetValue();
		notifEmailAddresses.forceSetValue();
		notifHasPager.forceSetValue();
		notifHasPhoneNum.forceSetValue();
		notifOptHuntGroup.forceSetValue();
		notifOptInterval.forceSetValue();
		notifOptMsgNotifMode.forceSetValue();
		notifOptNumRings.forceSetValue();
		notifOptNumTries.forceSetValue();
		notifPagerNum.forceSetValue();
		notifPagerNumMess.forceSetValue(); 
		notifPhoneNum.forceSetValue();
		notifSettingsAction.forceSetValue();
		passwordDisabled.forceSetValue();
		for(PressZeroAction p: pressZero)
			p.forceSetValues();
	}

	/**
	 * Resets each holder to its default and each press-zero action through its own applyDefaults.
	 */
	public void applyDefaults() {
		activationType.defaultValue();
		displayName.defaultValue();
		extToNotify.defaultValue();
		label.defaultValue();
		notifEmailActive.defaultValue();
		notifEmailAddresses.defaultValue();
		notifHasPager.defaultValue();
		notifHasPhoneNum.defaultValue();
		notifOptHuntGroup.defaultValue();
		notifOptInterval.defaultValue();
		notifOptMsgNotifMode.defaultValue();
		notifOptNumRings.defaultValue();
		notifOptNumTries.defaultValue();
		notifPagerNum.defaultValue();
		notifPagerNumMess.defaultValue(); 
		notifPhoneNum.defaultValue();
		notifSettingsAction.defaultValue();
		passwordDisabled.defaultValue();
		for(PressZeroAction p: pressZero)
			p.applyDefaults();
	}

	/**
	 * No arguments or codes are offered, so resolving this object as a message relies on
	 * getDefaultMessage.
	 */
	public Object[] getArguments() {
		return null;
	}

	public String[] getCodes() {
		return null;
	}

	/**
	 * Joins the display name and the label: name Sales and label Main give "Sales - Main". An
	 * empty label adds nothing, and a null name with label Main gives " - Main".
	 */
	public String getDefaultMessage() {
		String displayName = getDisplayName();
		StringBuilder builder = new StringBuilder(displayName == null ? "" : displayName);
		String label = getLabel();
		if ((label != null) && (label.length() > 0)) {
			builder.append(" - ").append(label);
		}
		return builder.toString();
	}
	
	/**
	 * Maps one activationType change onto two boolean change events, and a null old or new value
	 * yields null for that side. For example, going from mailbox enabled to disabled fires active
	 * with true then false, while announcementOnly is passed its own old and new flags.
	 */
	private final PropertyChangeListener activationTypeListener = new PropertyChangeListener() {			
		public void propertyChange(PropertyChangeEvent evt) {
			ActivationType oldValue = (ActivationType) evt.getOldValue();
			ActivationType newValue = (ActivationType) evt.getNewValue();
			{
				Boolean was = oldValue == null ?null: oldValue.isMailboxEnabled();
				Boolean now = newValue == null ?null: newValue.isMailboxEnabled();
				firePropertyChange("active",was,now);
			}
			{
				Boolean was = oldValue == null ?null: oldValue.isAnnouncementOnly();
				Boolean now = newValue == null ?null: newValue.isAnnouncementOnly();
				firePropertyChange("announcementOnly",was,now);
			}			
		}
	};

	/**
	 * Active only when the mailbox is enabled and its box is active; with no box, only the mailbox
	 * flag counts.
	 */
	public boolean isTargetActive() {
		return isActive() && (getBox()==null?true:getBox().isActive());
	}	
}
