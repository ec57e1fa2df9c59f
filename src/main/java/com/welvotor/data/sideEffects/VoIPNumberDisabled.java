/*
 * Clears references to a VoIP number when its enabled flag in a box is set to any value other than
 * "1", null included. The three reset actions are handed to processResetActions from SideEffect.
 * The first two target local-extension caller IDs and line appearance key values that match
 * "VOIPNUM_BOX<b>_POS<n>". The third targets auto-callback entries of the same box whose trigger
 * line is "VOIPNUM_POS<n>" and sets their active flag to "0".
 */
package com.welvotor.data.sideEffects;

import java.text.MessageFormat;
import java.util.Map;

public class VoIPNumberDisabled extends SideEffect {

	private static final String VOIP_NUM_IDENT = "VOIPNUM_BOX{0}_POS{1}";
	private static final String VOIP_NUM_TRIGGER_IDENT = "VOIPNUM_POS{0}";
	
	private ResetValueAction resetActions[] = new ResetValueAction[] {
		new ResetValueAction("/db/localExt/box/callerId","VoIPCallerID_DEFAULT") {
			
			@Override
			public String[] getSearchValues(Map<String,Integer> ctx) {
				// The box index fills the first slot and the number index the second, so number 3
				// in box 1 gives "VOIPNUM_BOX1_POS3".
				Integer numId = ctx.get("/db/VoIP/number");
				Integer boxId = ctx.get("/db/VoIP/number/box");
				
				return new String[] {MessageFormat.format(VOIP_NUM_IDENT,boxId,numId)};
			}
		},
		new ResetValueAction("/db/localExt/box/lineAppearanceKey/value","") {
			
			@Override
			public String[] getSearchValues(Map<String,Integer> ctx) {
				Integer numId = ctx.get("/db/VoIP/number");
				Integer boxId = ctx.get("/db/VoIP/number/box");
				
				return new String[] {MessageFormat.format(VOIP_NUM_IDENT,boxId,numId)};
			}
		},
		new ResetValueAction("/db/callback/auto/box[{0}]/triggerLine","/db/callback/auto/box/active", "0"){
			
			@Override
			public String getSearchPath(Map<String, Integer> ctx) {
				// Unboxing to int throws NullPointerException if the context lacks the box key.
				int box = ctx.get("/db/VoIP/number/box");
				
				return MessageFormat.format(super.getSearchPath(ctx), box);
			}
			
			@Override
			public String[] getSearchValues(Map<String,Integer> ctx) {
				Integer numId = ctx.get("/db/VoIP/number");
				
				return new String[] {MessageFormat.format(VOIP_NUM_TRIGGER_IDENT,numId)};
			}
		}
	};
	
	@Override
	public String getDependantPath() {
		return "/db/VoIP/number/box/enabled";
	}

	@Override
	public void onChange(Map<String, Integer> context, String value) {
		if(!"1".equals(value)) {
			processResetActions(context, resetActions);
		}
	}
}
