package com.welvotor.phoenix.autocallback;

import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a VoIP Number. Since we store a list of these "trigger lines"
 * each with their own DB String, we can really look at VoIP Numbers
 * as multiple call triggers for a single VoIP Account
 */
public class VoIPTriggerLine extends TriggerLine {
    private static Log logger = LogFactory.getLog(PSTNTriggerLine.class);

    /**
     * Stored form of a VoIP number trigger; voipId 5 gives "VOIPNUM_POS5".
     */
    private static final MessageFormat DB_FORMAT = new MessageFormat("VOIPNUM_POS{0}");

    private int voipId;
    private String digits;

    public VoIPTriggerLine(int voipId, int boxId) {
        setBoxId(boxId);
        this.voipId = voipId;
    }

    public int getVoipId() {
        return voipId;
    }

    public String getDigits() {
        return digits;
    }

    public void setDigits(String digits) {
        this.digits = digits;
    }

    /**
     * May return null when no digits have been set.
     */
    public String getDisplayValue() {
        return digits;
    }

    public String constructDBString() {
        return DB_FORMAT.format(new Object[] {voipId });
    }

    /**
     * The box id is not in the string and comes back as 0. Returns null when the text does not
     * match the prefix.
     */
    public static TriggerLine parseDBString(String dbString) {
        try {
            Object[] obj = DB_FORMAT.parse(dbString);
            int voipId = Integer.parseInt(obj[0].toString());
            return new VoIPTriggerLine(voipId, 0);
        } catch (ParseException e) {
            logger.error("Failed to parse PSTNTriggerLine from " + dbString, e);
            return null;
        }
    }

    /**
     * Equal only when the VoIP id and box id both match. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VoIPTriggerLine) {
            VoIPTriggerLine other = (VoIPTriggerLine) obj;
            return voipId == other.voipId && getBoxId() == other.getBoxId();
        }
        return super.equals(obj);
    }
}
