/*
 * Holds the system-wide digital-line settings: active channels, D-channel, line coding, build-out
 * and framing. The no-argument constructor keeps each setting in an in-memory value. The Context
 * constructor binds each setting to its database path as a LoadableEnum of the matching enum type.
 * Getters and setters only forward to the chosen holder, so callers see the same API either way.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class DigitalLinesSystem {
	
	//path: 	/db/digitalLines/System/activeChannels
	private final ValueHolder<DigitalLinesActiveChannels> activeChannels;
	
	//path: 	/db/digitalLines/System/DChannel
	private final ValueHolder<DigitalLinesDChannel> DChannel;
	
	//path: 	/db/digitalLines/System/lineCoding
	private final ValueHolder<DigitalLinesCoding> lineCoding;
	
	//path: 	/db/digitalLines/System/lineBuildOut
	private final ValueHolder<DigitalLinesBuildOut> lineBuildOut;
	
	//path: 	/db/digitalLines/System/lineFraming
	private final ValueHolder<DigitalLinesFraming> lineFraming;
	
	/**
	 * Every holder starts without a value.
	 */
	public DigitalLinesSystem() {
		this.activeChannels = new StaticValue<DigitalLinesActiveChannels>();
		this.DChannel = new StaticValue<DigitalLinesDChannel>();
		this.lineCoding = new StaticValue<DigitalLinesCoding>();
		this.lineBuildOut = new StaticValue<DigitalLinesBuildOut>();
		this.lineFraming = new StaticValue<DigitalLinesFraming>();
	}
	
	/**
	 * Unlike DigitalLine, these holders are created without a change-support owner or property
	 * name, and each path is paired with the enum class its stored value is read as.
	 */
	public DigitalLinesSystem(Context context) {
		this.activeChannels = new LoadableEnum<DigitalLinesActiveChannels>(context, "/db/digitalLines/System/activeChannels",
				DigitalLinesActiveChannels.class);
		this.DChannel = new LoadableEnum<DigitalLinesDChannel>(context, "/db/digitalLines/System/DChannel",
				DigitalLinesDChannel.class);
		this.lineCoding = new LoadableEnum<DigitalLinesCoding>(context, "/db/digitalLines/System/lineCoding",
				DigitalLinesCoding.class);
		this.lineBuildOut = new LoadableEnum<DigitalLinesBuildOut>(context, "/db/digitalLines/System/lineBuildOut",
				DigitalLinesBuildOut.class);
		this.lineFraming = new LoadableEnum<DigitalLinesFraming>(context, "/db/digitalLines/System/lineFraming",
				DigitalLinesFraming.class);		
	}
	
	public DigitalLinesActiveChannels getActiveChannels() {
		return activeChannels.getValue();
	}

	public void setActiveChannels(DigitalLinesActiveChannels activeChannels) {
		this.activeChannels.setValue(activeChannels);
	}

	/**
	 * By JavaBeans naming, getDChannel maps to a property named DChannel, since names with two
	 * leading capitals are not lowercased.
	 */
	public DigitalLinesDChannel getDChannel() {
		return DChannel.getValue();
	}

	public void setDChannel(DigitalLinesDChannel dChannel) {
		this.DChannel.setValue(dChannel);
	}

	public DigitalLinesCoding getLineCoding() {
		return lineCoding.getValue();
	}

	public void setLineCoding(DigitalLinesCoding lineCoding) {
		this.lineCoding.setValue(lineCoding);
	}

	public DigitalLinesBuildOut getLineBuildOut() {
		return lineBuildOut.getValue();
	}

	public void setLineBuildOut(DigitalLinesBuildOut lineBuildOut) {
		this.lineBuildOut.setValue(lineBuildOut);
	}

	public DigitalLinesFraming getLineFraming() {
		return lineFraming.getValue();
	}

	public void setLineFraming(DigitalLinesFraming lineFraming) {
		this.lineFraming.setValue(lineFraming);
	}
}
