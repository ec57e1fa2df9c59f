/*
 * Models one analog trunk line, identified by box and line position, with an active flag and an
 * optional number. toString builds a message key from the two ids. getDisplayValue resolves that
 * key through the shared Spring message source and appends the number when one is set.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

class CoLine implements DisplayValueProvider {
    /**
     * Fetched once when the class is initialised, so the application services must already be
     * available before CoLine is first used.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
    private static final MessageFormat TO_STRING = new MessageFormat("CO_BOX{0}_POS{1}");
    private static final MessageFormat DISPLAY_FMT = new MessageFormat("{0} - {1}");

    public int getBoxId() {
        return boxId;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    private int boxId = 0;
    private int lineId = 0;
    private boolean active = false;
    private String number = "";

    public String toString() {
        return TO_STRING.format( new Object[] { boxId, lineId } );
    }

    public String getDisplayValue() {
        String message = messageSource.getMessage(this.toString());
        if ( null == number || number.length() == 0 ) {
            return message;
        } else {
            return DISPLAY_FMT.format( new Object[] { message, number } );
        }
    }
}
