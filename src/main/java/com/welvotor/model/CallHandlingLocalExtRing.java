/*
 * Pairs a local extension with a ring count as a plain mutable holder; neither value is checked,
 * so either one may be null.
 */
package com.welvotor.model;

public class CallHandlingLocalExtRing {
	private LocalExt localExt;
	private Integer rings;
	
	public CallHandlingLocalExtRing(LocalExt localExt, Integer rings) {
		this.localExt = localExt;
		this.rings = rings;
	}

	public LocalExt getLocalExt() {
		return localExt;
	}
	public void setLocalExt(LocalExt localExt) {
		this.localExt = localExt;
	}
	public Integer getRings() {
		return rings;
	}
	public void setRings(Integer rings) {
		this.rings = rings;
	}
}
