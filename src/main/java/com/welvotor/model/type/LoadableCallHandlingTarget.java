/*
 * Converts between stored routing keys and CallHandlingTarget pairs of a type and a target.
 * Parsing picks the type from the key's prefix, then searches the current context's configuration
 * for the target whose key equals the whole stored text; writing asks the type for its target's
 * key. setContext updates the kept context so lookups use the new configuration.
 */
package com.welvotor.model.type;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Context;
import com.welvotor.model.Targetable;
import com.welvotor.model.Voicemail;
import com.welvotor.model.WeakChangeSupport;
import com.welvotor.model.util.ModelHelper;

public class LoadableCallHandlingTarget extends LoadableValue<CallHandlingTarget> {

	private Context context;
	
	public LoadableCallHandlingTarget(Context context, String path) {
		super(context, path);
		this.context = context;
	}

	public LoadableCallHandlingTarget(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
		this.context = context;
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
		super.setContext(context);
	}
	
	@Override
	public String buildDbValue(CallHandlingTarget modelValue) {
		// A null value or a value with no type is written as empty text, which reads back as
		// NOTHING.
		if (modelValue != null && modelValue.getType() != null) {
			CallHandlingTargetType type = modelValue.getType();
			Targetable targetable = modelValue.getTarget();
			return type.getTargetKey(targetable);
		} else {
			return "";
		}
	}

	@Override
	public CallHandlingTarget parseModelValue(String dbValue) {
		CallHandlingTargetType type;
		
		// Prefixes are tested in this order; text matching none must be the exact name of a
		// constant, so stored "ANN" parses to ANN and anything else throws
		// IllegalArgumentException.
		if (null == dbValue || dbValue.length() == 0) {
			type = CallHandlingTargetType.NOTHING;
		} else if (dbValue.startsWith("LVM") || dbValue.startsWith("GVM") || dbValue.startsWith("RVM")) {
			type = CallHandlingTargetType.VM;
		} else if (dbValue.startsWith("LEXT")) {
			type = CallHandlingTargetType.LEXT;
		} else if (dbValue.startsWith("REXT")) {
			type = CallHandlingTargetType.REXT;
		} else if (dbValue.startsWith("AA_POS")) {
			type = CallHandlingTargetType.AA;
		} else if (dbValue.startsWith("RG_")) {
			type = CallHandlingTargetType.RG;
		} else if (dbValue.startsWith("VOIPLOC_")) {
			type = CallHandlingTargetType.VOIPLOC;
		} else if (dbValue.startsWith("QUEUE-EXT_")) {
			type = CallHandlingTargetType.QUEUE_EXT;
		} else if (dbValue.startsWith("QUEUE-RG")) {
			type = CallHandlingTargetType.QUEUE_RG;
		} else {
			try {
				type = CallHandlingTargetType.valueOf(dbValue);
			} catch (Exception e) {
				throw new IllegalArgumentException("Could not parse call handling target from " + dbValue);
			}
		}
		
		Targetable target;
		if (!type.hasTarget()) {
			target = null;
		} else {
			target = findTargetWithKey(type, dbValue);
		}
		
		// A voicemail marked announcement-only is reported as ANN, though its stored key has one
		// of the VM prefixes.
		if (type == CallHandlingTargetType.VM && target != null 
				&& target instanceof Voicemail && ((Voicemail)target).isAnnouncementOnly()) {
			type = CallHandlingTargetType.ANN;
		}
		
		return new CallHandlingTarget(type, target);
	}

	public Targetable findTargetWithKey(CallHandlingTargetType type, String targetKey) {
		// Linear search of the cascade targets for the type; with no context or no match, the
		// result is null and the target is left empty.
		if (context != null) {
			ConfigurationDb db = context.getDb();
			for (Targetable targetable : ModelHelper.getCallCascadeTargetList(db, type)) {
				String checkKey = type.getTargetKey(targetable);
				if (targetKey.equals(checkKey)) {
					return targetable;
				}
			}
		}
		return null;
	}
}
