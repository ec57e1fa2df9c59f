/*
 * Pairs leading digits with a routing target for an ARS entry, defaulting to "" and a null target.
 * clone makes a new pair holding the same target reference. BLOCKCALLS_TARGET is one shared target
 * with key "BLOCKCALLS" that is always active.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public class ArsEntryAction implements Cloneable {

	public static final Targetable BLOCKCALLS_TARGET = new BlockCallsTarget();
	
	private String leadingDigits;
	private Targetable action;
	
	public ArsEntryAction() {
		this.leadingDigits = "";
		this.action = null;
	}
	
	public ArsEntryAction(String leadingDigits, Targetable action) {
		this.leadingDigits = leadingDigits;
		this.action = action;
	}

	public String getLeadingDigits() {
		return leadingDigits;
	}

	public void setLeadingDigits(String leadingDigits) {
		this.leadingDigits = leadingDigits;
	}
	
	public Targetable getAction() {
		return action;
	}
	
	public void setAction(Targetable action) {
		this.action = action;
	}

	@Override
	protected ArsEntryAction clone() throws CloneNotSupportedException {
		return new ArsEntryAction(leadingDigits,action);
	}

	/**
	 * Labels itself only through the message code "ARS_Action_BlockedCalls", since its arguments
	 * and default message are null.
	 */
	private static class BlockCallsTarget implements Targetable, MessageSourceResolvable {

		@Override
		public boolean isTargetActive() {
			return true;
		}

		@Override
		public String getTargetKey() {
			return "BLOCKCALLS";
		}

		@Override
		public String[] getCodes() {
			return new String[] {"ARS_Action_BlockedCalls"};
		}

		@Override
		public Object[] getArguments() {
			return null;
		}

		@Override
		public String getDefaultMessage() {
			return null;
		}

	}
}
