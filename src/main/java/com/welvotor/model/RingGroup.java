package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetableList;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.context.MessageSourceResolvable;

/**
 * A ring group: its member local extensions, ring pattern, display data, and three call cascades
 * for the answered, busy and no-answer cases.
 */
public class RingGroup extends WeakChangeSupport implements DialPlanNumber, PropertyChangePublisher, Defaultable, Targetable, MessageSourceResolvable {

    private final Context context;
    // Answered cascade
    private final CallCascade<AnsweredCallCascadeMode> answered;
    // Busy cascade
    private final CallCascade<CallCascadeMode> busy;
    // No answer cascade
    private final CallCascade<CallCascadeMode> noAnswer;
    // Field active
    private final ValueHolder<Boolean> active;
    // Field displayName
    private final ValueHolder<String> displayName;
    // Field extension
    private final ValueHolder<List<LocalExt>> extension;
    // Field label
    private final ValueHolder<String> label;
    // Field pattern
    private final ValueHolder<RingGroupPattern> pattern;

    /**
     * Builds a detached instance without a context; active defaults to false, so getActive and
     * isTargetActive return false rather than null here.
     */
    public RingGroup() {
    	this.context = null;
    	this.answered = new CallCascade<AnsweredCallCascadeMode>("/db/ringGroup/answered", AnsweredCallCascadeMode.class);
    	this.busy = new CallCascade<CallCascadeMode>("/db/ringGroup/busy");
    	this.noAnswer = new CallCascade<CallCascadeMode>("/db/ringGroup/noAnswer");
    	this.active = new StaticValue<Boolean>(false);
    	this.displayName = new StaticValue<String>();
    	this.extension = new StaticValue<List<LocalExt>>();
    	this.label = new StaticValue<String>();
    	this.pattern = new StaticValue<RingGroupPattern>();
    }

    /**
     * Each cascade and field is bound to the context under /db/ringGroup. Their property names let
     * changes be published through this object.
     */
    public RingGroup(Context context) {
    	this.context = context;
    	this.answered = new CallCascade<AnsweredCallCascadeMode>(context,"/db/ringGroup/answered", AnsweredCallCascadeMode.class);
    	this.busy = new CallCascade<CallCascadeMode>(context,"/db/ringGroup/busy");
    	this.noAnswer = new CallCascade<CallCascadeMode>(context,"/db/ringGroup/noAnswer");
    	this.active = new LoadableBoolean(context,"/db/ringGroup/active", this, "active");
    	this.displayName = new LoadableString(context,"/db/ringGroup/displayName", this, "displayName");
    	// Limits the extensions that may be chosen to the local extensions of every box in the
    	// database.
    	this.extension = new LoadableTargetableList<LocalExt>(context,"/db/ringGroup/extension",this, "extension") {
			@Override
			protected List<LocalExt> getPossibleValuesList(Context context) {				
				return RingGroup.this.getLocalExts();
			}
		};
    	
    	this.label = new LoadableString(context,"/db/ringGroup/label", this, "label");
    	this.pattern = new LoadableEnum<RingGroupPattern>(context,"/db/ringGroup/pattern", this, "pattern", RingGroupPattern.class);
    }
    
    /**
     * Needs a context, so calling it on an instance built with the no-argument constructor fails.
     */
    public int getId() {
    	return context.getContext("/db/ringGroup");
    }
    
    // Used to support the getPossibleValues method for targeting
    public List<LocalExt> getLocalExts() {
    	ConfigurationDb db = context.getDb();
    	List<LocalExt> regExts = new ArrayList<LocalExt>();
    	for (Box box : db.getBox()) {
    		for (LocalExt ext : box.getLocalExt()) {
    			regExts.add(ext);
    		}
    	}
    	return regExts;
    }


    /**
     * Get the value of the active flag.
     *
     * @return Boolean
     */
    public Boolean getActive() {
    	return active.getValue();
    }
    
    /**
     * Set the value of the active flag.
     *
     * Boolean
     */
    public void setActive(Boolean active) {
       this.active.setValue(active);
    }

    /**
     * Get the value of answered cascade.
     *
     * @return CallCascade<AnsweredCallCascadeMode>
     */
    public CallCascade<AnsweredCallCascadeMode> getAnswered() {
    	return answered;
    }
    
    /**
     * Get the value of busy cascade.
     *
     * @return CallCascade<CallCascadeMode>
     */
    public CallCascade<CallCascadeMode> getBusy() {
    	return busy;
    }
    
    /**
     * Get the value of display name.
     *
     * @return String
     */
    @Override
    public String getDisplayName() {
    	return displayName.getValue();
    }
    
    /**
     * Set the value of display name.
     *
     * String
     */
    public void setDisplayName(String displayName) {
       this.displayName.setValue(displayName);
    }
    
    /**
     * Get the value of extension list.
     *
     * @return List<LocalExt>
     */
    public List<LocalExt> getExtension() {
    	return extension.getValue();
    }
    
    /**
     * Set the value of extension list.
     *
     * List<LocalExt>
     */
    public void setExtension(List<LocalExt> extension) {
       this.extension.setValue(extension);
    }
    
    /**
     * Get the value of label name.
     *
     * @return String
     */
    public String getLabel() {
    	return label.getValue();
    }
    
    /**
     * Set the value of label name.
     *
     * String
     */
    public void setLabel(String label) {
       this.label.setValue(label);
    }
    
    /**
     * Get the value of no answer cascade.
     *
     * @return CallCascade<CallCascadeMode>
     */
    public CallCascade<CallCascadeMode> getNoAnswer() {
    	return noAnswer;
    }
    
    /**
     * Get the value of ring pattern.
     *
     * @return RingGroupPattern
     */
    public RingGroupPattern getPattern() {
    	return pattern.getValue();
    }
    
    /**
     * Set the value of ring pattern.
     *
     * RingGroupPattern
     */
    public void setPattern(RingGroupPattern pattern) {
       this.pattern.setValue(pattern);
    }
    
	@Override
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.RG;
	}
	
	/**
	 * Resets the three cascades first and then each field, so the whole group returns to its
	 * stored defaults.
	 */
	public void applyDefaults() {
		answered.applyDefaults();
		busy.applyDefaults();
		noAnswer.applyDefaults();
		active.defaultValue();
		displayName.defaultValue();
		extension.defaultValue();
		label.defaultValue();
		pattern.defaultValue();
	}

	@Override
	public String getTargetKey() {
		// For example group position 4 gives "RG_POS4".
		return "RG_POS" + getId();		
	}
	
	@Override
	public boolean isTargetActive() {
		// The Boolean is unboxed here, so a null active value would throw a NullPointerException.
		return getActive();
	}
	
	@Override
	public Object[] getArguments() {
		return null;
	}

	@Override
	public String[] getCodes() {
		return null;
	}

	@Override
	public String getDefaultMessage() {
		String label = getLabel();
		if ( null == label || label.length() == 0 ) {
			return getDisplayName();			
		} else {
			return getDisplayName() + " - " + label;
		}
	}
}
