/*
 * Holds one PSTN trigger line, keyed by pstnId and distId plus the box id kept in TriggerLine, and
 * converts it to and from a database key through one shared MessageFormat. A line built by
 * parseDBString has box id 0 and no number, so callers set those afterwards.
 */
package com.welvotor.phoenix.autocallback;

import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * Represents a CO line or DR Position. Since we store a list of these "trigger lines"
 * each with their own DB String, we can really look at DR Positions as multiple
 * call triggers for a single CO line
 */
public class PSTNTriggerLine extends TriggerLine {
    private static Log logger = LogFactory.getLog(PSTNTriggerLine.class);

    /**
     * Used both to format and to parse the key; for example, pstnId 3 and distId 2 give
     * "CO_POS3_DR2".
     */
    private static final MessageFormat DB_FORMAT = new MessageFormat("CO_POS{0}_DR{1}");

    /**
     * Looked up once when the class loads, so the application services must already be available
     * when this class is first used.
     */
    private static final MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
            .services().getService(MessageSourceAccessor.class);

    private int pstnId;
    private int distId;
    private String number;

    public PSTNTriggerLine(int pstnId, int boxId, int distId) {
        setBoxId(boxId);
        this.pstnId = pstnId;
        this.distId = distId;
    }

    public int getPstnId() {
        return pstnId;
    }

    public int getDistId() {
        return distId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * A null number shows as nothing, and a non-empty number gets a "- " prefix. The DRx label,
     * which also receives distId, is used only when distId is above 1. For example, box 1, pstnId
     * 3, distId 2 and number "555" pass {1, 3, 2, "- 555"}.
     */
    public String getDisplayValue() {
        String number = this.number;
        if (number == null) {
            number = "";
        } else if (number.length() > 0) {
            number = "- " + number;
        }
        if (distId > 1) {
            return messageSource.getMessage("PSTNTriggerLine.DRx.label", new Object[] {getBoxId(), pstnId, distId, number });
        }
        return messageSource.getMessage("PSTNTriggerLine.label", new Object[] {getBoxId(), pstnId, number });
    }

    public String constructDBString() {
        return DB_FORMAT.format(new Object[] {pstnId, distId });
    }

    public static TriggerLine parseDBString(String dbString) {
        try {
            // Arguments without a format type come back as text, so toString and parseInt turn
            // them into ints. Text that does not match the pattern raises ParseException, which
            // yields null.
            Object[] obj = DB_FORMAT.parse(dbString);
            int pstnId = Integer.parseInt(obj[0].toString());
            int distId = Integer.parseInt(obj[1].toString());
            return new PSTNTriggerLine(pstnId, 0, distId);
        } catch (ParseException e) {
            logger.error("Failed to parse PSTNTriggerLine from " + dbString, e);
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PSTNTriggerLine) {
            PSTNTriggerLine other = (PSTNTriggerLine) obj;
            // The number and the active flag are not compared.
            return pstnId == other.pstnId && distId == other.distId && getBoxId() == other.getBoxId();
        }
        return super.equals(obj);
    }
}
