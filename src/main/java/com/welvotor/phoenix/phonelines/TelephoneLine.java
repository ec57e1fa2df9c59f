/*
 * Model of one telephone line bound to a form: box and line ids, carrier index, country
 * information, reversal settings, a holiday flag and three Dist entries. Boolean features such as
 * caller id or call waiting are not fields of their own; each is a short code held in the options
 * set, added or removed by its setter and tested by its getter. Through its three interfaces the
 * class hands the form a shared table of disable rules, plus digit filters and length rules for
 * the three dist numbers, all addressed by indexed property paths. The display label comes from a
 * localized pattern filled with the box and line ids.
 */
package com.welvotor.phoenix.phonelines;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.constraints.StringLengthConstraint;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class TelephoneLine extends ChangeSupportModel implements
		DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {

	/**
	 * Each rule gives a target path, a watched path and a value, covering dist indices 0 to 2 and
	 * mode keys MODENAME1 to MODENAME3. Numbers, later active flags and all call handling fields
	 * watch an active flag; ring counts and call targets also watch their mode's callAction
	 * against CallAction.NOTHING. The MODENAME1 and MODENAME2 ring counts also watch their own
	 * path against rings_immediately, so one target can appear in up to three rules. The array is
	 * static, so every line shares it.
	 */
	private static DisabledRule[] disableRules =

	{ new DisabledRule("dist[0].number", "dist[0].active", false),
			new DisabledRule("dist[1].active", "dist[0].active", false),
	        new DisabledRule("dist[2].active", "dist[0].active", false),
	        new DisabledRule("dist[1].number", "dist[1].active", false),
	        new DisabledRule("dist[2].number", "dist[2].active", false),

			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME3]",
					"dist[0].callHandling.actions[MODENAME3].callAction",
					CallAction.NOTHING),
			new DisabledRule("dist[0].callHandling.actions[MODENAME3].callTarget",
					"dist[0].callHandling.actions[MODENAME3].callAction",
					CallAction.NOTHING),
			new DisabledRule("dist[1].callHandling.ringCounts[MODENAME3]",
			        "dist[1].callHandling.actions[MODENAME3].callAction",
			        CallAction.NOTHING),
			new DisabledRule("dist[1].callHandling.actions[MODENAME3].callTarget",
			        "dist[1].callHandling.actions[MODENAME3].callAction",
			        CallAction.NOTHING),
			new DisabledRule("dist[2].callHandling.ringCounts[MODENAME3]",
			        "dist[2].callHandling.actions[MODENAME3].callAction",
			        CallAction.NOTHING),
			new DisabledRule("dist[2].callHandling.actions[MODENAME3].callTarget",
			        "dist[2].callHandling.actions[MODENAME3].callAction",
			        CallAction.NOTHING),

			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME1]",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME2]",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.actions[MODENAME1].callAction",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.actions[MODENAME2].callAction",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.actions[MODENAME3].callAction",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.actions[MODENAME1].callTarget",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.actions[MODENAME2].callTarget",
					"dist[0].active", false),
			new DisabledRule("dist[0].callHandling.actions[MODENAME3].callTarget",
					"dist[0].active", false),
					
					
			new DisabledRule("dist[1].callHandling.ringCounts[MODENAME1]",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.ringCounts[MODENAME2]",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.actions[MODENAME1].callAction",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.actions[MODENAME2].callAction",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.actions[MODENAME3].callAction",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.actions[MODENAME1].callTarget",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.actions[MODENAME2].callTarget",
                    "dist[1].active", false),
            new DisabledRule("dist[1].callHandling.actions[MODENAME3].callTarget",
                    "dist[1].active", false),
                    
                    
			new DisabledRule("dist[2].callHandling.ringCounts[MODENAME1]",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.ringCounts[MODENAME2]",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.actions[MODENAME1].callAction",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.actions[MODENAME2].callAction",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.actions[MODENAME3].callAction",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.actions[MODENAME1].callTarget",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.actions[MODENAME2].callTarget",
                    "dist[2].active", false),
            new DisabledRule("dist[2].callHandling.actions[MODENAME3].callTarget",
                    "dist[2].active", false),

			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME1]",
					"dist[0].callHandling.actions[MODENAME1].callAction",
					CallAction.NOTHING),
			new DisabledRule("dist[0].callHandling.actions[MODENAME1].callTarget",
					"dist[0].callHandling.actions[MODENAME1].callAction",
					CallAction.NOTHING),
			
			
			new DisabledRule("dist[1].callHandling.ringCounts[MODENAME1]",
			        "dist[1].callHandling.actions[MODENAME1].callAction",
			        CallAction.NOTHING),
			new DisabledRule("dist[1].callHandling.actions[MODENAME1].callTarget",
			        "dist[1].callHandling.actions[MODENAME1].callAction",
			        CallAction.NOTHING),
			        
			        
			new DisabledRule("dist[2].callHandling.ringCounts[MODENAME1]",
                    "dist[2].callHandling.actions[MODENAME1].callAction",
                    CallAction.NOTHING),
            new DisabledRule("dist[2].callHandling.actions[MODENAME1].callTarget",
                    "dist[2].callHandling.actions[MODENAME1].callAction",
                    CallAction.NOTHING),

			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME2]",
					"dist[0].callHandling.actions[MODENAME2].callAction",
					CallAction.NOTHING),
			new DisabledRule("dist[0].callHandling.actions[MODENAME2].callTarget",
					"dist[0].callHandling.actions[MODENAME2].callAction",
					CallAction.NOTHING),
			new DisabledRule("dist[1].callHandling.ringCounts[MODENAME2]",
                    "dist[1].callHandling.actions[MODENAME2].callAction",
                    CallAction.NOTHING),
            new DisabledRule("dist[1].callHandling.actions[MODENAME2].callTarget",
                    "dist[1].callHandling.actions[MODENAME2].callAction",
                    CallAction.NOTHING),
            new DisabledRule("dist[2].callHandling.ringCounts[MODENAME2]",
                    "dist[2].callHandling.actions[MODENAME2].callAction",
                    CallAction.NOTHING),
            new DisabledRule("dist[2].callHandling.actions[MODENAME2].callTarget",
                    "dist[2].callHandling.actions[MODENAME2].callAction",
                    CallAction.NOTHING),

			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME1]",
					"dist[0].callHandling.ringCounts[MODENAME1]",
					NotificationOptions.RingsBetween.rings_immediately),
			new DisabledRule("dist[0].callHandling.ringCounts[MODENAME2]",
					"dist[0].callHandling.ringCounts[MODENAME2]",
					NotificationOptions.RingsBetween.rings_immediately),
					
					
			new DisabledRule("dist[1].callHandling.ringCounts[MODENAME1]",
                    "dist[1].callHandling.ringCounts[MODENAME1]",
                    NotificationOptions.RingsBetween.rings_immediately),
            new DisabledRule("dist[1].callHandling.ringCounts[MODENAME2]",
                    "dist[1].callHandling.ringCounts[MODENAME2]",
                    NotificationOptions.RingsBetween.rings_immediately),
                    
                    
            new DisabledRule("dist[2].callHandling.ringCounts[MODENAME1]",
                    "dist[2].callHandling.ringCounts[MODENAME1]",
                    NotificationOptions.RingsBetween.rings_immediately),
            new DisabledRule("dist[2].callHandling.ringCounts[MODENAME2]",
                    "dist[2].callHandling.ringCounts[MODENAME2]",
                    NotificationOptions.RingsBetween.rings_immediately)};

	/**
	 * Option codes stored in the options set; these two are public so code outside the class can
	 * test the set directly.
	 */
	public static final String THREEWAY_CONF = "3WAY";
	public static final String TRANSFER_CLEAR = "TRANSF";

	/**
	 * Option codes for the caller id, call waiting and hunt rollover flags, each kept in the
	 * options set.
	 */
	private static final String
	CALL_WAITING = "CWAIT",
	CALLERID = "CID",
	HUNT_ROVER_FWD = "HUNT";

	private static final String DIST0_MODENAME1_RINGCOUNTS = "dist[0].callHandling.ringCounts[MODENAME1]";
	private static final String DIST0_MODENAME2_RINGCOUNTS = "dist[0].callHandling.ringCounts[MODENAME2]";
	private static final String DIST0_MODENAME3_RINGCOUNTS = "dist[0].callHandling.ringCounts[MODENAME3]";
	private static final String DIST1_MODENAME1_RINGCOUNTS = "dist[1].callHandling.ringCounts[MODENAME1]";
    private static final String DIST1_MODENAME2_RINGCOUNTS = "dist[1].callHandling.ringCounts[MODENAME2]";
    private static final String DIST1_MODENAME3_RINGCOUNTS = "dist[1].callHandling.ringCounts[MODENAME3]";
    private static final String DIST2_MODENAME1_RINGCOUNTS = "dist[2].callHandling.ringCounts[MODENAME1]";
    private static final String DIST2_MODENAME2_RINGCOUNTS = "dist[2].callHandling.ringCounts[MODENAME2]";
    private static final String DIST2_MODENAME3_RINGCOUNTS = "dist[2].callHandling.ringCounts[MODENAME3]";

	private static final String DIST0_MODENAME1_CALLACTION = "dist[0].callHandling.actions[MODENAME1].callAction";
	private static final String DIST0_MODENAME2_CALLACTION = "dist[0].callHandling.actions[MODENAME2].callAction";
	private static final String DIST0_MODENAME3_CALLACTION = "dist[0].callHandling.actions[MODENAME3].callAction";
	private static final String DIST1_MODENAME1_CALLACTION = "dist[1].callHandling.actions[MODENAME1].callAction";
    private static final String DIST1_MODENAME2_CALLACTION = "dist[1].callHandling.actions[MODENAME2].callAction";
    private static final String DIST1_MODENAME3_CALLACTION = "dist[1].callHandling.actions[MODENAME3].callAction";
    private static final String DIST2_MODENAME1_CALLACTION = "dist[2].callHandling.actions[MODENAME1].callAction";
    private static final String DIST2_MODENAME2_CALLACTION = "dist[2].callHandling.actions[MODENAME2].callAction";
    private static final String DIST2_MODENAME3_CALLACTION = "dist[2].callHandling.actions[MODENAME3].callAction";

	private static final String DIST0_MODENAME1_CALLTARGET = "dist[0].callHandling.actions[MODENAME1].callTarget";
	private static final String DIST0_MODENAME2_CALLTARGET = "dist[0].callHandling.actions[MODENAME2].callTarget";
	private static final String DIST0_MODENAME3_CALLTARGET = "dist[0].callHandling.actions[MODENAME3].callTarget";
	private static final String DIST1_MODENAME1_CALLTARGET = "dist[1].callHandling.actions[MODENAME1].callTarget";
    private static final String DIST1_MODENAME2_CALLTARGET = "dist[1].callHandling.actions[MODENAME2].callTarget";
    private static final String DIST1_MODENAME3_CALLTARGET = "dist[1].callHandling.actions[MODENAME3].callTarget";
    private static final String DIST2_MODENAME1_CALLTARGET = "dist[2].callHandling.actions[MODENAME1].callTarget";
    private static final String DIST2_MODENAME2_CALLTARGET = "dist[2].callHandling.actions[MODENAME2].callTarget";
    private static final String DIST2_MODENAME3_CALLTARGET = "dist[2].callHandling.actions[MODENAME3].callTarget";

	/**
	 * Static, so one value is shared by every line and changed only through setFileMode.
	 */
	private static boolean FILE_MODE = false;
	/**
	 * Looked up once when the class is initialized; the constructor uses it for the label pattern,
	 * and getConnected uses it for the yes and no texts.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);

	public static final boolean isFileMode(){
		return FILE_MODE;
	}

	public static final void setFileMode(boolean fileMode){
		FILE_MODE = fileMode;
	}

	private boolean connectedFlag;
	private int boxId;
	/**
	 * Built once per line from the localized PSTN_ActivateLine pattern; getLabel fills placeholder
	 * 0 with boxId and placeholder 1 with lineId.
	 */
	private final MessageFormat label;
	private int lineId;
	private int carrierIndex;

	/**
	 * Backing store for the boolean feature properties: a code being present means the feature is
	 * on. As a set it keeps each code at most once.
	 */
	private Set<String> options = new HashSet<String>();

	private TSCountryInformation countryInfo;

	private LineReversalPattern incomingLineReversalPattern;
	private LineReversalPattern outgoingLineReversalPattern;
	private boolean lineReversal;
	/**
	 * Holds three entries after construction, so the indexed paths dist[0] to dist[2] used by the
	 * rules, filters and validation all have an element to reach.
	 */
	private List<Dist> dist = new ArrayList<Dist>(3);
	
	private boolean holidayModeEnabled;

	/**
	 * Fills the three dist slots and prepares the label pattern; the other fields keep their
	 * defaults until their setters are called.
	 */
	public TelephoneLine() {
		for (int i = 0; i < 3; i++) {
			// Every placeholder entry gets the id -1; later values can only come through a new
			// list passed to setDist, because distId is final.
			this.dist.add(new Dist(-1));
		}

			label = new MessageFormat((messageSource
					.getMessage("PSTN_ActivateLine")));

	}

	public int getBoxId() {
		return boxId;
	}

	public int getCarrierIndex() {
		return carrierIndex;
	}

	/**
	 * @see ComponentFilterProvider#getComponentFilters()
	 */
	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		// Builds a new map on each call, with a digit filter of 24 characters on each dist number;
		// this limit matches the maximum length in getValidationRules.
		Map<String, ComponentFilter> componentFilters = new HashMap<String, ComponentFilter>();
		componentFilters.put("dist[0].number", new LimitedDigitTextComponentFilter(24));
		componentFilters.put("dist[1].number", new LimitedDigitTextComponentFilter(24));
		componentFilters.put("dist[2].number", new LimitedDigitTextComponentFilter(24));
		return componentFilters;
	}

	public String getConnected() {
		// Returns localized text rather than the flag, so a form can show it directly;
		// setConnected discards its argument, so this text changes only through setConnectedFlag.
		return connectedFlag ? messageSource.getMessage("Button_YES")
				: messageSource.getMessage("Button_No");
	}

	public int getCountryCode() {
		// Reads through countryInfo, which stays null until setCountryInfo is called; calling this
		// earlier throws NullPointerException.
		return countryInfo.getCountryCode();
	}

	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	@Override
	public DisabledRule[] getDisableRules() {
		// Returns the shared static array itself, so changing an element changes the rules for
		// every line.
		return disableRules;
	}

	public List<Dist> getDist() {
		// Returns the live list, so changes made through it change this line.
		return dist;
	}

	public LineReversalPattern getIncomingLineReversalPattern() {
		return incomingLineReversalPattern;
	}

	public String getLabel() {
		return label.format(new Object[]{boxId, lineId});
	}

	public int getLineId() {
		return lineId;
	}

	public LineReversalPattern getLineReversalPattern() {
		// Returns the incoming pattern; the class keeps no separate field behind this property.
		return incomingLineReversalPattern;
	}

	public Set<String> getOptions() {
		// Returns the live set, so codes added or removed through it change the boolean feature
		// properties directly.
		return options;
	}

	public LineReversalPattern getOutgoingLineReversalPattern() {
		return outgoingLineReversalPattern;
	}

	/**
	 * @see ValidationRulesProvider#getValidationRules()
	 */
	@Override
	public RulesSource getValidationRules() {
		// Creates new rules on each call. Each length check is wrapped in IfNotEmptyConstraint, so
		// an empty number passes, and a non-empty one must be no longer than 24 characters.
		DefaultRulesSource rulesSource = new DefaultRulesSource();
		Rules rules = new Rules(getClass());

		rules.add(new IfNotEmptyConstraint(new StringLengthConstraint("dist[0].number", 0, 24)));
		rules.add(new IfNotEmptyConstraint(new StringLengthConstraint("dist[1].number", 0, 24)));
        rules.add(new IfNotEmptyConstraint(new StringLengthConstraint("dist[2].number", 0, 24)));
		
		rulesSource.addRules(rules);
		return rulesSource;
	}

	public boolean isCallerId() {
		// Each of these feature getters only tests whether its code is present in options.
		return options.contains(CALLERID);
	}

	public boolean isCallWaiting() {
		return options.contains(CALL_WAITING);
	}

	public boolean isConnectedFlag() {
		return connectedFlag;
	}
	
	public boolean isHolidayModeEnabled() {
		return holidayModeEnabled;
	}

	public boolean isHuntRolloverBusy() {
		return options.contains(HUNT_ROVER_FWD);
	}

	public boolean isLineReversal() {
		return lineReversal;
	}

	public boolean isThreeWayCalling() {
		return options.contains(THREEWAY_CONF);
	}

	public boolean isTransferAndClear() {
		return options.contains(TRANSFER_CLEAR);
	}

	public boolean lineReversalIsVisible() {
		// Like getCountryCode, this needs countryInfo to have been set first.
		return countryInfo.getCountryIsLineReversalActive();
	}
	
	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}

	public void setCallerId(boolean callerId) {
		// Adding a code that is already there, or removing one that is absent, leaves the set
		// unchanged, so repeated calls with the same value are harmless.
		if (callerId)
			this.options.add(CALLERID);
		else
			this.options.remove(CALLERID);
	}

	public void setCallWaiting(boolean callWaiting) {
		if (callWaiting)
			this.options.add(CALL_WAITING);
		else
			this.options.remove(CALL_WAITING);
	}

	public void setCarrierIndex(int carrierIndex) {
		this.carrierIndex = carrierIndex;
	}

	/**
	 * Discards its argument; the connected text is derived from connectedFlag.
	 */
	public void setConnected(String ignore) {
	}

	public void setConnectedFlag(boolean connected) {
		this.connectedFlag = connected;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}

	public void setDist(List<Dist> dists) {
		// Stores the given list itself without copying it; the rules, filters and validation paths
		// expect it to hold at least three entries.
		dist = dists;
	}

	
	public void setHolidayModeEnabled(boolean holidayModeEnabled) {
		this.holidayModeEnabled = holidayModeEnabled;
	}

	public void setHuntRolloverBusy(boolean huntRolloverBusy) {
		if (huntRolloverBusy)
			this.options.add(HUNT_ROVER_FWD);
		else
			this.options.remove(HUNT_ROVER_FWD);
	}

	public void setIncomingLineReversalPattern(
			LineReversalPattern lineReversalPattern) {
		this.incomingLineReversalPattern = lineReversalPattern;
	}

	/**
	 * Discards its argument; the label is always derived from the pattern, boxId and lineId.
	 */
	public void setLabel(String label) {
		
	}
	
	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public void setLineReversal(boolean lineReversal) {
		this.lineReversal = lineReversal;
	}


	public void setOptions(Set<String> option) {
		// Adds to the existing codes instead of replacing them, so features already switched on
		// stay on; passing null throws NullPointerException from addAll.
		options.addAll(option);
	}

	public void setOutgoingLineReversalPattern(LineReversalPattern lineReversalPattern) {
		this.outgoingLineReversalPattern = lineReversalPattern;
	}

	public void setThreeWayCalling(boolean threeWayCalling) {
		if (threeWayCalling)
			this.options.add(THREEWAY_CONF);
		else
			this.options.remove(THREEWAY_CONF);
	}

	public void setTransferAndClear(boolean transferAndClear) {
		if (transferAndClear)
			this.options.add(TRANSFER_CLEAR);
		else
			this.options.remove(TRANSFER_CLEAR);
	}

	@Override
	public String toString() {
		// Lists the ids, carrier index, option codes and dist entries for logging; the options and
		// dist text come from the collections' own toString.
		StringBuilder str = new StringBuilder(TelephoneLine.class.getSimpleName());
		str.append("- boxId:");
		str.append(boxId);
		str.append(" lineId:");
		str.append(lineId);
		str.append(" carrierIndex:");
		str.append(carrierIndex);
		str.append(" options:");
		str.append(options);
		str.append(" dist:");
		str.append(dist);

		return str.toString();
	}

}
