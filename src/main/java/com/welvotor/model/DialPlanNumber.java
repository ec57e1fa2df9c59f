/*
 * Contract for model items that expose a dial plan number and its type.
 */
package com.welvotor.model;

public interface DialPlanNumber {
    String getDisplayName();

    DialPlanNumberType getDisplayNameType();
}
