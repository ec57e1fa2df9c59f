/*
 * Converts prompt language slot values in both directions and maps a missing or empty value to the
 * `PROMPT_EMPTY` marker, which the administration form filters out of its language lists.
 */
package com.welvotor.phoenix.administration;

import com.welvotor.phoenix.data.DataAccessType;

public class LanguageSlotDataAccessType extends DataAccessType<String> {
  private static final LanguageSlotDataAccessType INSTANCE = new LanguageSlotDataAccessType();
  public static final String EMPTY_SLOT = "PROMPT_EMPTY";

  private LanguageSlotDataAccessType() { }

  public static LanguageSlotDataAccessType getInstance() {
    return INSTANCE;
  }

  @Override
  public String translateValueForDB(String path, String value) {
    // Null or "" is stored as the marker; any other value passes through unchanged.
    if (null == value || value.length() == 0) {
      return EMPTY_SLOT;
    }
    else {
      return value;
    }
  }

  @Override
  public String translateValueForModel(String path, String value) {
    if (null == value || value.length() == 0) {
      return EMPTY_SLOT;
    }
    else {
      return value;
    }
  }

}
