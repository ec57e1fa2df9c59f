/*
 * Models a hunt group whose properties sit in value holders. The no-argument constructor makes
 * fixed in-memory values with no context, while the context constructor binds each property to a
 * path under /db/huntGroups/huntGroup. Getters and setters delegate to those holders. As a call
 * target the group's key is HG_ plus its display number, and it counts as active only when enabled
 * with at least one type. It builds its display message with or without a label and sorts by
 * display number.
 */
package com.welvotor.model;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableHuntGroup;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetableList;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class HuntGroup implements Targetable, MessageSourceResolvable, Comparable<HuntGroup> {

	/**
	 * Null for groups made by the no-argument constructor, so getDefaultMessage fails at
	 * context.getDb() and falls back to the target key.
	 */
	private final Context context;
	
	private final ValueHolder<Boolean> active;
	
	private final ValueHolder<Integer> displayName;

	private final ValueHolder<String> label;
	
	private final ValueHolder<HuntGroupMode> mode;

	private final ValueHolder<HuntGroup> overflow1;

	private final ValueHolder<HuntGroup> overflow2;

	private final ValueHolder<List<Targetable>> type;

	public HuntGroup() {
		this.context = null;
		active = new StaticValue<Boolean>(false);
		displayName = new StaticValue<Integer>();
		label = new StaticValue<String>();
		mode = new StaticValue<HuntGroupMode>();
		overflow1 = new StaticValue<HuntGroup>();
		overflow2 = new StaticValue<HuntGroup>();
		type = new StaticValue<List<Targetable>>(new ArrayList<Targetable>());
	}

	public HuntGroup(final Context context) {
		this.context = context;
		active = new LoadableBoolean(context, "/db/huntGroups/huntGroup/active");
		displayName = new LoadableInteger(context, "/db/huntGroups/huntGroup/displayName");
		label = new LoadableString(context, "/db/huntGroups/huntGroup/label");
		mode = new LoadableEnum<HuntGroupMode>(context, "/db/huntGroups/huntGroup/mode", HuntGroupMode.class);
		// The XPath indices [1] and [2] select the first and second overflow element.
		overflow1 = new LoadableHuntGroup(context, "/db/huntGroups/huntGroup/overflow[1]/value", "OVERFLOW_DISABLED");
		overflow2 = new LoadableHuntGroup(context, "/db/huntGroups/huntGroup/overflow[2]/value", "OVERFLOW_DISABLED");
		// The anonymous subclass gets its possible values from the enclosing group, so the choices
		// are rebuilt from the database each time the loader asks for them.
		type = new LoadableTargetableList<Targetable>(context, "/db/huntGroups/huntGroup/type") {
			@Override
			protected String getKeyFromObject(Targetable obj) {
				return super.getKeyFromObject(obj);
			}
			@Override
			protected List<Targetable> getPossibleValuesList(Context context) {
				return HuntGroup.this.getTargetableTypes(context);
			}
		};
	}

    /**
     * Builds the types a hunt group may target: each active PSTN among the first
     * analog-trunk-count lines of every active box, every active VoIP provider, and one
     * digital-lines entry when the database has E1/T1 lines. Example: a box with 4 PSTN objects
     * but 2 analog trunks offers at most the first 2.
     */
    private List<Targetable> getTargetableTypes(Context context) {
        List<Targetable> typeList = new ArrayList<Targetable>();
        ConfigurationDb db = context.getDb();
        for(Box box : db.getBox()) {
            if(box.isActive()) {
                List<PSTN> pstns = box.getPSTN();
                // Taking the minimum keeps get(i) inside the list when the trunk count exceeds the
                // number of PSTN objects.
                int maxPSTN = Math.min(box.getAnalogTrunks(), pstns.size());
                for(int i = 0; i < maxPSTN; ++i) {
                    PSTN pstn = pstns.get(i);
                    if(pstn.isTargetActive()) {
                        typeList.add(pstn);
                    }
                }
            }
        }
        for(VoIPServiceProvider sp : db.getVoIPSys().getSp()) {
            if(sp.getActive()) {
                typeList.add(sp);
            }
        }
        if(db.hasE1T1s()) {
        	typeList.add(new DigitalLinesHuntGroupType());
        }
        return typeList;
    }

    /**
     * The given list is discarded; the choices come from getTargetableTypes instead.
     */
    public void setTargetableTypes(List<Targetable> ignore) {
    	// Do nothing.
    }

    public boolean isActive() {
		return active.getValue();
	}

	public void setActive(boolean active) {
		this.active.setValue(active);
	}

	public Integer getDisplayName() {
		return displayName.getValue();
	}

	public void setDisplayName(Integer displayName) {
		this.displayName.setValue(displayName);
	}

	public String getLabel() {
		return label.getValue();
	}

	public void setLabel(String label) {
		this.label.setValue(label);
	}

	public HuntGroupMode getMode() {
		return mode.getValue();
	}

	public void setMode(HuntGroupMode mode) {
		this.mode.setValue(mode);
	}

	public HuntGroup getOverflow1() {
		return overflow1.getValue();
	}

	public void setOverflow1(HuntGroup overflow1) {
		this.overflow1.setValue(overflow1);
	}

	public HuntGroup getOverflow2() {
		return overflow2.getValue();
	}

	public void setOverflow2(HuntGroup overflow2) {
		this.overflow2.setValue(overflow2);
	}

	public List<Targetable> getType() {
		return type.getValue();
	}

	public void setType(List<Targetable> type) {
		this.type.setValue(type);
	}

	@Override
	public String getTargetKey() {
		return "HG_" + getDisplayName();
	}

	@Override
	public boolean isTargetActive() {
		// A null type list would throw here.
		return isActive() && !getType().isEmpty();
	}

	// MessageSourceResolvable interface
	@Override
	public Object[] getArguments() {
		return new Object[] { getDisplayName(), getLabel() };
	}
	
	/**
	 * Picks the message code by whether the label is non-empty; getArguments supplies the display
	 * number and label for either code.
	 */
	@Override
	public String[] getCodes() {
		String label = getLabel();
		if(label != null && label.length() > 0) {
			return new String[] { "HUNT_GROUP_WITH_LABEL" };
		}
		return new String[] { "HUNT_GROUP_WITHOUT_LABEL" };
	}
	
	@Override
	public String getDefaultMessage() {
		try {
			MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
			String message;
			
			// Show hunt group 9 as a different number if the country requires it
			message =  messageSource.getMessage("HUNT_GROUP_LABEL");
			TSCountryInformation countryInfo = context.getDb().getCountryInfo().getCountryCode();
			int DisplayNumber = getDisplayName();
			
			// For example, display number 9 in a country whose hunt-group-9 value is 7 is shown as
			// 7; every other number is shown unchanged.
			if ((getDisplayName() == 9) && (countryInfo.getCountryHuntGroup9() != 9)) {
				DisplayNumber = countryInfo.getCountryHuntGroup9();
			}
			
			message += " " + DisplayNumber;
			
			String label = getLabel();
			if(label != null && label.length() > 0) {
				message += " - " + label;
			}
			return message;
		} catch(Exception e) {
			// Any failure, such as a missing message service or a null context, gives the plain
			// key instead, e.g. HG_3.
			return getTargetKey();
		}
	}

	/**
	 * Orders by display number ascending, e.g. 2 against 5 gives -3; a null argument compares as
	 * equal, and a null display number on either side throws NullPointerException.
	 */
	public int compareTo(HuntGroup o) {
		if(null == o) {
			return 0;
		}
		return getDisplayName().intValue()-o.getDisplayName().intValue();
	}
	
}
