/*
 * Model of one ARS entry, holding an action, a carrier list and a runAlways flag. The action's
 * target and leading digits are stored together as one string. The context constructor binds
 * everything to database paths, while the no-argument form keeps values in memory. Both action
 * setters copy the current ArsEntryAction, change one part of the copy and store it with setValue,
 * so the held action is never changed in place.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableValue;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;

public class ArsEntry {

	private final Context context;
	private final ValueHolder<ArsEntryAction> action;
	private final List<ArsEntryCarrier> carrier;
	private final ValueHolder<Boolean> runAlways;
	
	public ArsEntry() {
		this.context = null;
		this.action = new StaticValue<ArsEntryAction>(new ArsEntryAction());
		this.carrier = ModelHelper.createList("/db/ars/entry/carrier",ArsEntryCarrier.class);
		this.runAlways = new StaticValue<Boolean>();
	}
	
	public ArsEntry(Context context) {
		this.context = context;
		this.action = new LoadableAction(context, "/db/ars/entry/action");
		this.carrier = ModelHelper.createList(context, "/db/ars/entry/carrier", ArsEntryCarrier.class);
		// Both directions negate, so a value set and read back is unchanged; a null model value
		// would throw on unboxing.
		this.runAlways = new LoadableBoolean(context,"/db/ars/entry/runAlways") {
			
			// the stored flag is the inverse of the model value
			@Override
			public String buildDbValue(Boolean modelValue) {
				return super.buildDbValue(!modelValue);
			}
			
			@Override
			public Boolean parseModelValue(String dbValue) {
				return !super.parseModelValue(dbValue);
			}
		};
	}
	
	private class LoadableAction extends LoadableValue<ArsEntryAction> {

		/**
		 * Formats and parses strings such as "ACTION_K_DIGITS81", whose tokens are the target key
		 * "K" and the digits "81".
		 */
		private final MessageFormat FORMAT = new MessageFormat("ACTION_{0}_DIGITS{1}");
		
		public LoadableAction(Context context, String contextPath) {
			super(context, contextPath);
		}

		@Override
		public ArsEntryAction parseModelValue(String dbValue) {
			ArsEntryAction ent = null;
			try {
				// Uses the outer entry's context, so this holder works only for entries built with
				// a context.
				ConfigurationDb db = ArsEntry.this.context.getDb();
				Object[] tokens = FORMAT.parse(dbValue);
				String tgtAction = (String) tokens[0];
				Targetable tgt = ArsEntryAction.BLOCKCALLS_TARGET;
				String digits = (String) tokens[1];
				
				List<HuntGroup> huntGroups = db.getHuntGroups().getHuntGroup();
				for (HuntGroup hg : huntGroups) {
					if (hg.getTargetKey().equals(tgtAction)) {
						tgt = hg;
						break;
					}
				}
				
				ent = new ArsEntryAction(digits,tgt);
			} catch (ParseException e) {
				ent = new ArsEntryAction();
			}
			return ent;
		}

		@Override
		public String buildDbValue(ArsEntryAction modelValue) {
			String dbValue = "";
			String digits = modelValue.getLeadingDigits();
			Targetable tgt = modelValue.getAction();
			// An action with no target or with empty digits is stored as "", which parseModelValue
			// turns back into an empty action.
			if (tgt == null || digits == null || digits.length() == 0) {
				return dbValue;
			}
			
			Object[] tokens = new Object[] {
				modelValue.getAction().getTargetKey(),
				modelValue.getLeadingDigits()
			};
			
			return FORMAT.format(tokens);
		}
	}
	
	/**
	 * Returns -1 for the in-memory form, and otherwise the entry index from the context.
	 */
	public int getId() {
		if(context == null) {
			return -1;
		}
		return context.getContext("/db/ars/entry");
	}
	
	public Targetable getAction() {
		return action.getValue().getAction();
	}
	
	public void setAction(Targetable newAction) {
		try {
			// Works on a copy, so the current action stays unchanged until setValue stores the new
			// one.
			ArsEntryAction newVal = action.getValue().clone();
			newVal.setAction(newAction);
			action.setValue(newVal);
		} catch (CloneNotSupportedException e) {
			// Nothing to do.  Should never occur
		}
	}
	
	public String getLeadingDigits() {
		return action.getValue().getLeadingDigits();
	}
	
	public void setLeadingDigits(String leadingDigits) {
		try {
			// Same copy-then-store pattern as setAction; clone as written never throws, so the
			// catch block is not reached.
			ArsEntryAction newVal = action.getValue().clone();
			newVal.setLeadingDigits(leadingDigits);
			action.setValue(newVal);
		} catch (CloneNotSupportedException e) {
			// Nothing to do.  Should never occur
		}
	}
	
	public List<ArsEntryCarrier> getCarrier() {
		return carrier;
	}
	
	public Boolean getRunAlways() {
		return runAlways.getValue();
	}
	
	public void setRunAlways(Boolean runAlways) {
		this.runAlways.setValue(runAlways);
	}
}
