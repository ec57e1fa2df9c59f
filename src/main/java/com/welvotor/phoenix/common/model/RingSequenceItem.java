/*
 * Represents one light extension in a ring sequence, with its ring count and a selected flag that
 * publishes change events. An item is built either from a LightExtension (sequence 1, unselected)
 * or by parsing a stored string (selected, no extension attached), and equality rests only on
 * lextKey.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.text.ParseException;

import org.springframework.binding.value.support.AbstractPropertyChangePublisher;

public class RingSequenceItem  extends AbstractPropertyChangePublisher  implements DisplayValueProvider {
	
	private final static MessageFormat EXT_RINGS_FMT = new MessageFormat("LEXT_BOX{0}_POS{1}_RINGS{2}");
	private final static MessageFormat LEXT_FMT = new MessageFormat("LEXT_BOX{0}_POS{1}");
	
	private final static MessageFormat TO_STRING_FMT = new MessageFormat("{0}_RINGS{1}");
	
	private boolean selected;
	private final String lextKey;
	private int sequence;
	private LightExtension lightExtension;
	
	public RingSequenceItem(LightExtension lightExtension) {
		this.lightExtension = lightExtension;
		this.sequence = 1;
		this.lextKey = lightExtension.toString();
		this.selected = false;
	}
	
	/**
	 * Example: LEXT_BOX2_POS5_RINGS3 yields sequence 3 and lextKey LEXT_BOX2_POS5. A string that
	 * does not match throws ParseException, and a non-numeric ring count throws
	 * NumberFormatException.
	 */
	public RingSequenceItem(String dbValue) throws ParseException {
		Object[] parts = EXT_RINGS_FMT.parse(dbValue);
		sequence = Integer.parseInt(parts[2].toString());
		lextKey = LEXT_FMT.format(parts);
		selected = true;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Sequence and selection are ignored, matching hashCode, so items are found in sets and
		// lists by key alone.
		if( obj instanceof RingSequenceItem) {
			RingSequenceItem that = (RingSequenceItem) obj;
			return this.lextKey.equals(that.lextKey);
		}
		
		return false;
	}
	
	public String getDisplayValue()	{
		if( null == lightExtension) {
			return "EMPTY";
		}
		return lightExtension.getDisplayValue();
	}
	
	public final LightExtension getLightExtension() {
		return lightExtension;
	}
	
	public final int getSequence() {
		return sequence;
	}
	
	@Override
	public int hashCode() {
		return lextKey.hashCode();
	}
	
	public final boolean isSelected() {
		return selected;
	}

	public final String lextKey() {
		return lextKey;
	}
	
	public final void setSelected(boolean selected) {
		boolean oldValue = this.selected;
		this.selected = selected;
		// Only selection publishes an event; sequence and extension changes do not.
		firePropertyChange("selected", oldValue, selected);
	}

	public final void setLightExtension(LightExtension lightExtension) {
		this.lightExtension = lightExtension;
	}
	
	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}	
	
	@Override
	public String toString() {
		// A parsed item returns its key; otherwise ring count 3 gives the extension's string plus
		// _RINGS3.
		if( null == lightExtension) {
			return lextKey;
		}
		
		return TO_STRING_FMT.format(new Object[]{lightExtension.toString(), sequence});
	}
}
