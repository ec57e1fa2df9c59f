/*
 * Defines a fixed set of activation combinations, each an owner (LEXT, REXT or GENERAL) plus three
 * flags, and maps their names to shared constant instances. valueOf looks up a name and returns a
 * clone of the matching constant. Null or unknown names fall back to the disabled LEXT
 * combination. Because callers get clones, they can change the flags through the setters without
 * touching the constants. toString rebuilds the name from the owner and flags, and hashCode hashes
 * that name.
 */
package com.welvotor.phoenix.lext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ActivationType implements Cloneable {
	
	private static final Log LOG = LogFactory.getLog(ActivationType.class);
	
	/**
	 * Private, so owners can only come from the constants below.
	 */
	private enum Owner {
		LEXT, REXT, GENERAL
	}
	
	/**
	 * Constructor arguments run vmEnabled, ownerEnabled, annType, owner, which is a different
	 * order from the words in the constant names.
	 */
	public static final ActivationType LEXT_DISABLED_VMTYPE_DISABLED = new ActivationType(false, false, false, Owner.LEXT);
	public static final ActivationType LEXT_ENABLED_VMTYPE_DISABLED = new ActivationType(false, true, false, Owner.LEXT);
	public static final ActivationType LEXT_ENABLED_VMTYPE_VM = new ActivationType(true, true, false, Owner.LEXT);
	public static final ActivationType LEXT_ENABLED_VMTYPE_ANN = new ActivationType(true, true, true, Owner.LEXT);
	
	public static final ActivationType REXT_DISABLED_VMTYPE_DISABLED = new ActivationType(false, false, false, Owner.REXT);
	public static final ActivationType REXT_ENABLED_VMTYPE_DISABLED = new ActivationType(false, true, false, Owner.REXT);
	public static final ActivationType REXT_ENABLED_VMTYPE_VM = new ActivationType(true, true, false, Owner.REXT);
	public static final ActivationType REXT_ENABLED_VMTYPE_ANN = new ActivationType(true, true, true, Owner.REXT);

	public static final ActivationType VMTYPE_INACTIVE = new ActivationType(false, false, false, Owner.GENERAL);
	public static final ActivationType VMTYPE_VM = new ActivationType(true, false, false, Owner.GENERAL);
	public static final ActivationType VMTYPE_ANN = new ActivationType(true, false, true, Owner.GENERAL);

	/**
	 * Keys are the same strings toString produces for each constant. For example,
	 * "REXT_ENABLED_VMTYPE_VM" maps to owner REXT, owner enabled, VM enabled and annType false.
	 */
	private static final Map<String, ActivationType> VALUES = new HashMap<String, ActivationType>();
	
	static {
		VALUES.put("LEXT_DISABLED_VMTYPE_DISABLED", LEXT_DISABLED_VMTYPE_DISABLED);
		VALUES.put("LEXT_ENABLED_VMTYPE_DISABLED", LEXT_ENABLED_VMTYPE_DISABLED);
		VALUES.put("LEXT_ENABLED_VMTYPE_VM", LEXT_ENABLED_VMTYPE_VM);
		VALUES.put("LEXT_ENABLED_VMTYPE_ANN", LEXT_ENABLED_VMTYPE_ANN);
		
		VALUES.put("REXT_DISABLED_VMTYPE_DISABLED", REXT_DISABLED_VMTYPE_DISABLED);
		VALUES.put("REXT_ENABLED_VMTYPE_DISABLED", REXT_ENABLED_VMTYPE_DISABLED);
		VALUES.put("REXT_ENABLED_VMTYPE_VM", REXT_ENABLED_VMTYPE_VM);
		VALUES.put("REXT_ENABLED_VMTYPE_ANN", REXT_ENABLED_VMTYPE_ANN);
		
		VALUES.put("VMTYPE_INACTIVE", VMTYPE_INACTIVE);
		VALUES.put("VMTYPE_VM", VMTYPE_VM);
		VALUES.put("VMTYPE_ANN", VMTYPE_ANN);
	}

	/**
	 * Only the owner is final; the three flags can change after cloning.
	 */
	private final Owner vmOwner;
	private boolean vmEnabled;
	private boolean ownerEnabled;
	private boolean annType;
	
	private ActivationType(boolean vmEnabled, boolean ownerEnabled, boolean annType, Owner vmOwner) {
		this.vmEnabled = vmEnabled;
		this.ownerEnabled = ownerEnabled;
		this.annType = annType;
		this.vmOwner = vmOwner;
	}
	
	public static final ActivationType valueOf(String value) {
		if(LOG.isDebugEnabled()) {
			LOG.debug("valueOf() - start");
		}

		try {
			if (null == value) {
				// Returns a clone rather than the constant itself, because instances are mutable
				// through the setters.
				ActivationType returnActivationType = (ActivationType)LEXT_DISABLED_VMTYPE_DISABLED.clone();
				if(LOG.isDebugEnabled()) {
					LOG.debug("valueOf() - end");
				}
				return returnActivationType;
			}
			
			ActivationType type = VALUES.get(value);
			if (null == type) {
				ActivationType returnActivationType = (ActivationType)LEXT_DISABLED_VMTYPE_DISABLED.clone();
				if(LOG.isDebugEnabled()) {
					LOG.debug("valueOf() - end");
				}
				return returnActivationType;
			}
			
			ActivationType returnActivationType = (ActivationType)type.clone();
			if(LOG.isDebugEnabled()) {
				LOG.debug("valueOf() - end");
			}
			return returnActivationType;
		} catch (CloneNotSupportedException e) {
			LOG.error("valueOf(String)", e); //$NON-NLS-1$
			
			throw new RuntimeException(e);
		}
	}
	
	public boolean isAnnType() {
		return annType;
	}
	public boolean isOwnerEnabled() {
		return ownerEnabled;
	}
	public boolean isVmEnabled() {
		return vmEnabled;
	}
	/**
	 * Simply the inverse of annType, so every instance is either a VM type or an announcement
	 * type.
	 */
	public boolean isVmType() {
		return (annType == false);
	}
	public void setAnnType(boolean annType) {
		this.annType = annType;
	}
	public void setOwnerEnabled(boolean ownerEnabled) {
		this.ownerEnabled = ownerEnabled;
	}
	public void setVmEnabled(boolean vmEnabled) {
		this.vmEnabled = vmEnabled;
	}
	/**
	 * Stores the inverse: setVmType(true) sets annType to false.
	 */
	public void setVmType(boolean vm) {
		this.annType = (vm == false);
	}

	/**
	 * Compares the owner and all three flags, so two GENERAL instances that differ only in
	 * ownerEnabled are unequal even though toString prints the same name for both.
	 */
	public boolean equals(Object o) {
		if(o instanceof ActivationType) {
			ActivationType that = (ActivationType) o;
			return 	this.vmOwner == that.vmOwner &&
					this.vmEnabled == that.vmEnabled && 
					this.annType == that.annType &&
					this.ownerEnabled == that.ownerEnabled;
		}
		return false;
	}
	
	/**
	 * Consistent with equals because equal instances always produce the same name; unequal
	 * instances may still share a hash, such as GENERAL instances that differ only in
	 * ownerEnabled.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	@Override
	public String toString() {
		// GENERAL names ignore ownerEnabled, and when vmEnabled is false they also ignore annType.
		if(Owner.GENERAL == vmOwner) {
			if(!vmEnabled) {
				return "VMTYPE_INACTIVE";
			} else {
				return (annType ? "VMTYPE_ANN" : "VMTYPE_VM");
			}
		} else /* 'real' types */{
			StringBuffer output = new StringBuffer(vmOwner.toString());
			// A disabled owner hides the VM flags: LEXT with ownerEnabled false and vmEnabled true
			// still prints "LEXT_DISABLED_VMTYPE_DISABLED".
			if(!ownerEnabled) {
				output.append("_DISABLED_VMTYPE_DISABLED");
			} else {
				output.append("_ENABLED_");
				if(vmEnabled) {
					output.append(annType ? "VMTYPE_ANN" : "VMTYPE_VM");
				} else {
					output.append("VMTYPE_DISABLED");
				}
			}
			return output.toString();
		}
	}
}
