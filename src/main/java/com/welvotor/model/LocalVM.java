package com.welvotor.model;

/**
 * Voicemail for a local extension. Its box and position come from the /db/localVM keys that
 * LocalExt fills in from its own keys.
 */
public class LocalVM extends Voicemail {
	
	/** <strong>Not part of the model.</strong> This only stores context information for lazy loading. */
	private final Context context;

	public LocalVM() {
		super();
		this.context = null;
	}
	
	public LocalVM(final Context context, Box box) {
		// The second path names the owning extension's box key, which is read alongside this
		// mailbox's own key.
		super("/db/localVM/box", "/db/localExt/box", context, box);
		this.context = context;
	}
	
	/** {@inheritDoc} */
	@Override
	public int getBoxId() {
		// Returns -1 when there is no context, as with the no-argument constructor.
		if (context == null) {
			return -1;
		}
		return context.getContext("/db/localVM/box");
	}
	
	/** {@inheritDoc} */
	@Override
	public int getVMId() {
		if (context == null) {
			return -1;
		}
		return context.getContext("/db/localVM");
	}
	
	/** {@inheritDoc} */
	@Override
	public String getTargetKey() {
		// For example, box 1 and position 5 give "LVM_BOX1_POS5".
		return "LVM_BOX" + getBoxId() + "_POS" + getVMId();
	}

}
