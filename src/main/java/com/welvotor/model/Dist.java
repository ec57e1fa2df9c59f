/*
 * Models one dist line of a PSTN box. One constructor uses static values: no context, never
 * active, and a number that starts unset. The other loads each value from a path under
 * /db/PSTN/box/dist. The box, PSTN and dist indices come from the context and feed both the target
 * key and the message codes and arguments used to show the line. It counts as an active target
 * only when its own flag is set and the parent PSTN reports support.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class Dist implements Targetable,MessageSourceResolvable {

	private final Context context;
	private final ValueHolder<Boolean> active;
	private final CallHandlingWithMode3 callHandling;
	private final ValueHolder<String> number;
	private final PSTN pstn;

	/**
	 * With no context, getBoxId, getPstnId and getDistId return -1, and the call handling is built
	 * from its path alone.
	 */
	public Dist(PSTN pstn) {
		this.pstn = pstn;
		this.context = null;
		this.active = new StaticValue<>(false);
		this.callHandling = new CallHandlingWithMode3(
				"/db/PSTN/box/dist/callHandling");
		this.number = new StaticValue<>();
	}

	public Dist(Context context, PSTN pstn) {
		this.pstn = pstn;
		this.context = context;
		this.active = new LoadableBoolean(context, "/db/PSTN/box/dist/active");
		this.callHandling = new CallHandlingWithMode3(context,
				"/db/PSTN/box/dist/callHandling");
		this.number = new LoadableString(context, "/db/PSTN/box/dist/number");
	}

	/**
	 * -1 stands for "no context"; otherwise this is the box index the context holds for
	 * /db/PSTN/box.
	 */
	public int getBoxId() {
		if (this.context == null) {
			return -1;
		}
		return this.context.getContext("/db/PSTN/box");
	}

	public int getPstnId() {
		if (this.context == null) {
			return -1;
		}
		return this.context.getContext("/db/PSTN");
	}

	public int getDistId() {
		if (this.context == null) {
			return -1;
		}
		return this.context.getContext("/db/PSTN/box/dist");
	}

	public Boolean getActive() {
		return active.getValue();
	}

	public void setActive(Boolean active) {
		this.active.setValue(active);
	}

	public CallHandlingWithMode3 getCallHandling() {
		return callHandling;
	}

	public String getNumber() {
		return number.getValue();
	}

	public void setNumber(String number) {
		this.number.setValue(number);
	}

	@Override
	public String getTargetKey() {
		// The key joins the three indices, e.g. box 2, PSTN 1, dist 3 gives "CO_BOX2_POS1_DR3".
		Integer boxId = context.getContext("/db/PSTN/box");
		Integer pstnId = context.getContext("/db/PSTN");
		Integer distId = context.getContext("/db/PSTN/box/dist");
		String pstnDisplayKey = "CO_BOX" + boxId + "_POS" + pstnId + "_DR"
				+ distId;
		return pstnDisplayKey;
	}
	
	@Override
	public boolean isTargetActive() {
		// Both conditions must hold: the dist's own active flag and the parent PSTN's support.
		return getActive()&&pstn.isSupported();
	}
	
	@Override
	public Object[] getArguments() {
		// The dist index is added only above 1, e.g. box 2, PSTN 1, dist 1 gives {2, 1, number},
		// while dist 2 gives {2, 1, 2, number}. This matches the code chosen in getCodes.
		if(getDistId()>1){
			return new Object[]{getBoxId(),getPstnId(),getDistId(),getNumber()};
		}else{
			return new Object[]{getBoxId(),getPstnId(),getNumber()};
		}
	}

	@Override
	public String[] getCodes() {
		String label=getNumber();
		String key;
		if(getDistId()>1){
			key="CO_BOX_POS_DR";
		}else{
			key="CO_BOX_POS";
		}
		// A non-empty number selects the "_LABEL" variant, e.g. "CO_BOX_POS_DR_LABEL"; a null or
		// empty number keeps the plain key.
		if (label!=null&&label.length()>0)
			return new String[]{key+"_LABEL"};
		return new String[]{key};
	}

	@Override
	public String getDefaultMessage() {
		return getTargetKey();
	}

}
