/*
 * Models a remote extension on a box. It adds a hunt group, a number, a same-line-connect flag and
 * a class of service to what Ext provides, and attaches a RemoteVM as its voicemail. The box and
 * extension positions come from the Context; they are copied to the remote voicemail keys before
 * the RemoteVM is built, and they also form the target key. isSupported checks the box's remote
 * extension limit, and the MessageSourceResolvable methods render a label without message codes.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableClassOfService;
import com.welvotor.model.type.LoadableHuntGroup;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import org.springframework.context.MessageSourceResolvable;

public class RemoteExt extends Ext implements MessageSourceResolvable, DialPlanNumber {

	private final ValueHolder<HuntGroup> huntGroup;
	private final ValueHolder<String> number;
	private final ValueHolder<Boolean> sameLineConnect;
	private final ValueHolder<ClassOfServiceEntry> classOfService;
	private final Context context;
	
	public RemoteExt() {
		super("/db/remoteExt/box");
		// Without a Context, every holder is a StaticValue, and sameLineConnect starts as false.
		this.context = null;
		setVoicemail(new RemoteVM());
		this.huntGroup = new StaticValue<HuntGroup>();
		this.number = new StaticValue<String>();
		this.sameLineConnect = new StaticValue<Boolean>(false);
		this.classOfService = new StaticValue<ClassOfServiceEntry>();
	}
	
	public RemoteExt(Context context, Box box) {
		super("/db/remoteExt/box",box, context);
		this.context = context;
		Integer boxId = context.getContext("/db/remoteExt/box");
		Integer extId = context.getContext("/db/remoteExt");
		// These copies must come before RemoteVM is built so that it reads the same box and
		// position. For example, box 2 and extension 5 give the voicemail key RVM_BOX2_POS5.
		context.addContext("/db/remoteVM/box", boxId);
		context.addContext("/db/remoteVM", extId);
		setVoicemail(new RemoteVM(context, box));
		this.huntGroup = new LoadableHuntGroup(context, "/db/remoteExt/box/huntGroup", this, "huntGroup");
		this.number = new LoadableString(context, "/db/remoteExt/box/number", this, "number");
		this.sameLineConnect = new LoadableBoolean(context, "/db/remoteExt/box/sameLineConnect", this, "sameLineConnect");
		this.classOfService = new LoadableClassOfService(context, "/db/remoteExt/box/classOfService", this, "classOfService", "NO_COS_SELECTED");
	}
	

    public int getBoxId() {
    	return context.getContext("/db/remoteExt/box");
    }
    
    public int getExtId() {
    	return context.getContext("/db/remoteExt");
    }
    
	public boolean isSupported() {
		Box box = getBox();
		// How many remote extensions are supported
		int rmtExtCnt = box.getRemoteExtensions();
		// How many other active remote extensions are there?
		int activeCnt = 0;
		// Counts active remote extensions on this box other than this one, so this extension's own
		// state never matters. With a limit of 2, one other active extension gives true and two
		// give false.
		for(RemoteExt rmtExt : box.getRemoteExt()) {
			if (rmtExt.isActive()) {
				if (!this.equals(rmtExt)) {
					activeCnt++;
				}
			}
		}
		return activeCnt < rmtExtCnt;
	}
	
	@Override
	public DialPlanNumberType getDisplayNameType() {
		return DialPlanNumberType.REXT;
	}

	/**
	 * @return the huntGroup
	 */
	public HuntGroup getHuntGroup() {
		return huntGroup.getValue();
	}

	/**
	 * @param huntGroup the huntGroup to set
	 */
	public void setHuntGroup(HuntGroup huntGroup) {
		this.huntGroup.setValue(huntGroup);
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number.getValue();
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number.setValue(number);
	}

	/**
	 * @return the sameLineConnect
	 */
	public boolean isSameLineConnect() {
		return sameLineConnect.getValue();
	}

	public void setSameLineConnect(boolean sameLineConnect) {
		this.sameLineConnect.setValue(sameLineConnect);
	}

	public ClassOfServiceEntry getClassOfService() {
		return classOfService.getValue();
	}

	public void setClassOfService(ClassOfServiceEntry classOfService) {
		this.classOfService.setValue(classOfService);
	}
	
	@Override
	public void applyDefaults() {
		// The Ext defaults are applied first, then the defaults for the four fields added here.
		super.applyDefaults();
		huntGroup.defaultValue();
		number.defaultValue();
		sameLineConnect.defaultValue();
		classOfService.defaultValue();
	}

	@Override
	public Object[] getArguments() {
		return null;
	}

	@Override
	public String[] getCodes() {
		// With no codes, a Spring MessageSource can only fall back to getDefaultMessage.
		return null;
	}

	@Override
	public String getDefaultMessage() {
		String dn = getDisplayName();
		// For example, display name 201 with first name Ann and an empty last name gives "201 -
		// Ann". A null display name with the same names gives " - Ann", and with no names the
		// result is just the display name.
		StringBuilder sb = new StringBuilder(null == dn ? "" : dn);
		String fn = getFirstName();
		boolean fnSet = ( null != fn && fn.length() > 0 );
		String ln = getLastName();
		boolean lnSet = ( null != ln && ln.length() > 0 );
		if ( fnSet || lnSet ) {
			sb.append(" -");			
		}
		if ( fnSet ) {
			sb.append(" ").append(fn);			
		}
		if ( lnSet ) {
			sb.append(" ").append(ln);			
		}
		return sb.toString();
	}

	public String getTargetKey() {
		// Box 1 and extension 3 give REXT_BOX1_POS3.
		return "REXT_BOX" + getBoxId() + "_POS" + getExtId();
	}
}
