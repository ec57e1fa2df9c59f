/*
 * Models one analog trunk position in a box as value holders bound to paths under "/db/PSTN/box".
 * With a Context, most holders load from those paths, each given this object and a property name.
 * The no-argument constructor uses static values instead (carrier index 0, isConnected false) and
 * no context, so the id getters return -1, getBox returns null and isSupported returns false.
 * Connection state is read or reloaded only when isSupported finds the position number within the
 * box's analog trunk count. Target activity, message arguments and codes come from the first Dist
 * entry.
 */
package com.welvotor.model;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.context.MessageSourceResolvable;

public class PSTN extends WeakChangeSupport implements PropertyChangePublisher, Targetable, MessageSourceResolvable {
	/**
	 * Resolved against the current context in getIsCalibrated and run as a CommandEntry; a result
	 * of exactly "1" means the line is calibrated.
	 */
	private static final String CALIBRATED_CMD_PATH = "/db/PSTN/box/isLineCalibratedCommand";

	private final Context context;
	private final ValueHolder<PSTNCalibrateGain> calibrateGain;
	private final ValueHolder<Integer> calibrateImpedance;
	private final ValueHolder<Integer> carrierIndex;
	private final List<Dist> dist;
	private final ValueHolder<PSTNReversalPattern> incomingReversalPattern;
	private final ValueHolder<Boolean> isConnected;
	private final ValueHolder<List<PSTNOption>> options;
	private final ValueHolder<PSTNReversalPattern> outgoingReversalPattern;
	private final ValueHolder<Boolean> reversalEnabled;

	/**
	 * Without a context every property is a StaticValue, and the dist list is created from the
	 * path alone.
	 */
	public PSTN() {
		this.context = null;
		this.calibrateGain = new StaticValue<>();
		this.calibrateImpedance = new StaticValue<>();
		this.carrierIndex = new StaticValue<>(0);
		this.dist = ModelHelper.createList("/db/PSTN/box/dist", Dist.class, this);
		this.incomingReversalPattern = new StaticValue<>();
		this.isConnected = new StaticValue<>(false);
		this.options = new StaticValue<>();
		this.outgoingReversalPattern = new StaticValue<>();
		this.reversalEnabled = new StaticValue<>();
	}

	public PSTN(Context context) {
		super();
		this.context = context;
		this.calibrateGain = new LoadableEnum<>(context, "/db/PSTN/box/calibrateGain", this, "calibrateGain", PSTNCalibrateGain.class);
		this.calibrateImpedance = new LoadableInteger(context, "/db/PSTN/box/calibrateImpedance", this, "calibrateImpedance");
		this.carrierIndex = new LoadableInteger(context, "/db/PSTN/box/carrierIndex", this, "carrierIndex", "CARRIER_INDEX"); //TODO Check this Mapping
		this.dist = ModelHelper.createList(context, "/db/PSTN/box/dist", Dist.class, this);
		this.incomingReversalPattern = new LoadableEnum<>(context, "/db/PSTN/box/incomingReversalPattern", this, "incomingReversalPattern", PSTNReversalPattern.class);
		// Off a live system, isConnected never loads from the database and starts as a fixed
		// false.
		if (context.isLiveSystem()) {
			this.isConnected = new LoadableBoolean(context, "/db/PSTN/box/isConnected", this, "isConnected"); //TODO Check this Mapping
		} else {
			this.isConnected = new StaticValue<>(false);
		}
		this.options = new LoadableEnumList<>(context, "/db/PSTN/box/options", this, "options", PSTNOption.class, true);
		this.outgoingReversalPattern = new LoadableEnum<>(context, "/db/PSTN/box/outgoingReversalPattern", this, "outgoingReversalPattern", PSTNReversalPattern.class);
		this.reversalEnabled = new LoadableBoolean(context, "/db/PSTN/box/reversalEnabled", this, "reversalEnabled");
	}

	/**
	 * Reads the box index the context holds for the "/db/PSTN/box" path; -1 marks a context-less
	 * instance.
	 */
	public int getBoxId() {
		if(context == null){
			return -1;
		}
		return context.getContext("/db/PSTN/box");
	}

	public int getPstnId() {
		if(context == null){
			return -1;
		}
		return context.getContext("/db/PSTN");
	}

	/**
	 * Linear search of the database's boxes for the one whose id equals getBoxId; null if none
	 * matches.
	 */
	public Box getBox() {
		if(context == null){
			return null;
		}
		int boxId = getBoxId();
		for (Box box : context.getDb().getBox()) {
			if (boxId == box.getBoxId()) {
				return box;
			}
		}
		return null;
	}

	/**
	 * Supported means the position number is at most the box's analog trunk count. For example,
	 * pstnId 3 on a box with 4 trunks gives true, and pstnId 5 gives false. getIsConnected and
	 * reloadIsConnected wrap this call, so any exception thrown here becomes false or a skipped
	 * reload.
	 */
	public boolean isSupported() {
		if(context == null){
			return false;
		}
		Box box = getBox();
		int analogExts = box.getAnalogTrunks();
		return getPstnId() <= analogExts;
	}

	public PSTNCalibrateGain getCalibrateGain() {
		return calibrateGain.getValue();
	}

	public void setCalibrateGain(PSTNCalibrateGain calibrateGain) {
		this.calibrateGain.setValue(calibrateGain);
	}

	public Integer getCalibrateImpedance() {
		return calibrateImpedance.getValue();
	}

	public void setCalibrateImpedance(Integer calibrateImpedance) {
		this.calibrateImpedance.setValue(calibrateImpedance);
	}

	public Integer getCarrierIndex() {
		return carrierIndex.getValue();
	}

	public void setCarrierIndex(Integer carrierIndex) {
		this.carrierIndex.setValue(carrierIndex);
	}

	public List<Dist> getDist() {
		return dist;
	}

	public PSTNReversalPattern getIncomingReversalPattern() {
		return incomingReversalPattern.getValue();
	}

	public void setIncomingReversalPattern(PSTNReversalPattern incomingReversalPattern) {
		this.incomingReversalPattern.setValue(incomingReversalPattern);
	}

	/**
	 * Never throws. It returns false for an unsupported position or when any exception occurs, and
	 * otherwise returns the holder's value.
	 */
	public Boolean getIsConnected() {
		try {
			if (isSupported()) {
				return isConnected.getValue();
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public void setIsConnected(Boolean isConnected) {
		this.isConnected.setValue(isConnected);
	}

	/**
	 * Reloads only for supported positions; any exception during the check or the reload is
	 * swallowed.
	 */
	public void reloadIsConnected() {
		try {
			if (isSupported()) {
				this.isConnected.reloadValue();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the command on every call with no caching. Any result other than "1", a
	 * TSDataAccessException, or a non-live system gives false.
	 */
	public Boolean getIsCalibrated() {
    	if(context.isLiveSystem()){
			String path = context.applyContext(CALIBRATED_CMD_PATH);
			CommandEntry entry = new CommandEntry(path);
			try {
				context.getDataManager().execute(entry);
				return "1".equals(entry.getValue());
			} catch (TSDataAccessException tsae) {
					// Silently eat, return false.
			}
		}
		return false;
	}

	public List<PSTNOption> getOptions() {
		return options.getValue();
	}

	public void setOptions(List<PSTNOption> options) {
		this.options.setValue(options);
	}

	public PSTNReversalPattern getOutgoingReversalPattern() {
		return outgoingReversalPattern.getValue();
	}

	public void setOutgoingReversalPattern(PSTNReversalPattern outgoingReversalPattern) {
		this.outgoingReversalPattern.setValue(outgoingReversalPattern);
	}

	public Boolean getReversalEnabled() {
		return reversalEnabled.getValue();
	}

	public void setReversalEnabled(Boolean reversalEnabled) {
		this.reversalEnabled.setValue(reversalEnabled);
	}

	/**
	 * Builds the key from the context's box and position indexes; box 2, position 3 gives
	 * "CO_BOX2_POS3".
	 */
	@Override
	public String getTargetKey(){
		Integer boxId = context.getContext("/db/PSTN/box");
		Integer pstnId = context.getContext("/db/PSTN");
		return "CO_BOX"+boxId+"_POS"+pstnId;
	}

	/**
	 * Needs at least one Dist entry, since get(0) on an empty list throws
	 * IndexOutOfBoundsException. The first entry must be active and the position supported.
	 */
	@Override
	public boolean isTargetActive() {
		return this.getDist().get(0).getActive() && isSupported();
	}

	/**
	 * Message arguments and codes come from the first Dist entry, so this resolves like that
	 * entry; getDefaultMessage falls back to the target key.
	 */
	public Object[] getArguments() {
		return this.getDist().get(0).getArguments();
	}

	public String[] getCodes() {
		return this.getDist().get(0).getCodes();
	}

	@Override
	public String getDefaultMessage() {
		return getTargetKey();
	}

}
