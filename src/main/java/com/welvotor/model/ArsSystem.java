/*
 * System-wide ARS settings, each bound to a path under /db/ars/system: IDT as milliseconds, an
 * enabled flag, the hg80EnforceRules flag and the list of hunt groups allowed access. Getters and
 * setters go through the holders, which convert between stored strings and model values. There is
 * only a context constructor, so a context is always required.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableHuntGroupList;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

public class ArsSystem {

	/**
	 * Kept as a Long, with conversion to and from the stored form done by LoadableMilliseconds.
	 */
	private final ValueHolder<Long> IDT;
	private final ValueHolder<Boolean> enabled;
	private final ValueHolder<Boolean> hg80EnforceRules;
	private final ValueHolder<List<HuntGroup>> huntGroupAccess;
	
	public ArsSystem(Context context) {
		this.IDT = new LoadableMilliseconds(context, "/db/ars/system/IDT");
		this.enabled = new LoadableBoolean(context, "/db/ars/system/enabled");
		this.hg80EnforceRules = new LoadableBoolean(context, "/db/ars/system/hg80EnforceRules");
		this.huntGroupAccess = new LoadableHuntGroupList(context, "/db/ars/system/huntGroupAccess");
	}

	public Long getIDT() {
		return IDT.getValue();
	}

	public void setIDT(Long IDT) {
		this.IDT.setValue(IDT);
	}

	public Boolean getEnabled() {
		return enabled.getValue();
	}

	public void setEnabled(Boolean enabled) {
		this.enabled.setValue(enabled);
	}

	public Boolean getHg80EnforceRules() {
		return hg80EnforceRules.getValue();
	}

	public void setHg80EnforceRules(Boolean hg80EnforceRules) {
		this.hg80EnforceRules.setValue(hg80EnforceRules);
	}

	public List<HuntGroup> getHuntGroupAccess() {
		return huntGroupAccess.getValue();
	}

	public void setHuntGroupAccess(List<HuntGroup> huntGroupAccess) {
		this.huntGroupAccess.setValue(huntGroupAccess);
	}
	
}
